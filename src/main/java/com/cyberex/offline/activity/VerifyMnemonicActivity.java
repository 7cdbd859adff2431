/*
 * Checks that the user can type back a stored mnemonic before a wallet is built from it. The
 * phrase is read from PrefsUtils.getUserToken, split into AccountRecord entries and shown in a
 * two-column grid whose cells take input through a MnemonicListener keyboard. The next button
 * compares the cells with the stored words. On a match it calls WalletManager.createWallet, clears
 * the stored phrase and opens WalletActivity. initTitle uses recyclerView and keyboard, which
 * initViews assigns, so both must exist before it runs.
 */
package com.cyberex.offline.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyberex.offline.base.BaseActivity;
import com.cyberex.offline.model.AccountRecord;
import com.cyberex.offline.util.PrefsUtils;
import com.cyberex.offline.util.ToastUtils;
import com.cyberex.offline.util.ViewUtils;
import com.cyberex.offline.util.WalletManager;
import com.cyberex.offline.view.MnemonicAdapter;
import com.cyberex.offline.view.MnemonicListener;
import com.cyberex.offlinetest.R;

import java.util.ArrayList;
import java.util.List;

public class VerifyMnemonicActivity extends BaseActivity implements View.OnClickListener {


    private RecyclerView recyclerView;
    private Button nextButton;
    private MnemonicAdapter mnemonicAdapter;
    private GridLayoutManager gridLayoutManager;


    /**
     * Stays null when no phrase is stored, and isMnemonicCorrect then always returns false.
     */
    private List<AccountRecord> mnemonicWords;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_verify_mnemonic;
    }


    @Override
    protected void initTitle() {
        setTitleRes(R.string.wallet_create);
        // Must run before the adapter is built, because the adapter receives whatever
        // mnemonicWords holds at that moment; an empty phrase leaves it null.
        setMnemonic(PrefsUtils.getUserToken());
        mnemonicAdapter = new MnemonicAdapter(this, mnemonicWords,keyboard);
        gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(mnemonicAdapter);

    }


    @Override
    protected void initToolbar() {
        if (toolbar == null) return;
        toolbar.setNavigationOnClickListener(this::onBackClicked);
    }

    private void onBackClicked(View v) {
        finish();
    }


    @Override
    protected void initViews() {
        recyclerView = findViewById(R.id.rv_mnemonic);
        nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        View rootView = findViewById(R.id.verify_mnemonic_root);
        View walletScroll = findViewById(R.id.sv_wallet);
        LinearLayout keyboardPlace = findViewById(R.id.keyboardPlace);
        // Kept in the keyboard field so onBackPressed can close it first and onDestroy can release
        // it.
        keyboard = new MnemonicListener(
                getApplicationContext(),
                keyboardPlace,
                R.layout.layout_keyboard_containor,
                R.id.safeKeyboardLetter,
                rootView,
                walletScroll
        );
    }

    @Override
    protected boolean allowScreenshot() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Close the on-screen keyboard first if it is open
        if (keyboard != null && keyboard.isKeyboardShown(false)) {
            keyboard.hideKeyboard();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Temporarily disables the tapped view through ViewUtils so a quick double tap cannot
        // start wallet creation twice.
        ViewUtils.disableTemporarily(v, 1000);
        if (v.getId() == R.id.btn_next) {
            int errorText = 0;

            if (isMnemonicCorrect()) {
                // An empty or null address counts as failure and falls through to the
                // create-failed toast.
                String address = WalletManager.createWallet(PrefsUtils.getUserToken(), "", 0);

                if (!TextUtils.isEmpty(address)) {
                    // The stored phrase is cleared only after creation succeeds; after a failure
                    // it stays, so the user can retry.
                    PrefsUtils.setUserToken(null);
                    startActivityClearTop(WalletActivity.class);

                    return;
                }
                errorText = R.string.err_create_wallet_failed;
            } else {
                errorText = R.string.err_mnemonic_verify_failed;
            }
            ToastUtils.showResToast(this, errorText);
        }
    }


    /**
     * Reads the typed text straight from the laid-out grid cells by adapter position. A cell that
     * findViewByPosition cannot return, such as one scrolled off screen, counts as a mismatch.
     * Only the first 12 positions are checked, so in a 24-word phrase words 13 to 24 are ignored,
     * while an 11-word phrase fails at once.
     */
    private boolean isMnemonicCorrect() {
        if (mnemonicWords == null || mnemonicWords.size() < 12) {
            return false;
        }

        // Compare each of the first 12 entered words with the stored mnemonic
        for (int i = 0; i < 12; i++) {
            View view = gridLayoutManager.findViewByPosition(i);
            if (!(view instanceof LinearLayout)) {
                return false;
            }
            EditText editText = view.findViewWithTag("TV_CONTENT_TAG");
            if (editText == null) {
                return false;
            }
            String inputWord = editText.getText().toString().trim();
            // The input is trimmed but the stored label is not, and the comparison is
            // case-sensitive: "Apple" does not match "apple".
            if (!inputWord.equals(mnemonicWords.get(i).getLabel())) {
                return false;
            }
        }
        return true;
    }


    private MnemonicListener keyboard;


    private void setMnemonic(String words) {
        if (TextUtils.isEmpty(words)) {
            ToastUtils.showResToast(this, R.string.err_mnemonic_failed);
        } else {
            mnemonicWords = new ArrayList<>(16);
            // Splits on single spaces, so two spaces in a row give an empty entry that shifts
            // every later word by one position.
            String[] wordArray = words.split(" ");
            for (int i = 0; i < wordArray.length; i++) {
                // Each word's index in the phrase becomes its AccountRecord position.
                AccountRecord word = new AccountRecord(i, wordArray[i]);
                word.setActive(false);
                mnemonicWords.add(word);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (keyboard != null) {
            keyboard.release();
            keyboard = null;
        }
        super.onDestroy();
    }
}
