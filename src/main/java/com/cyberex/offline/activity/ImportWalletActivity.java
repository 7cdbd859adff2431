/*
 * Imports wallets from either a mnemonic of 12 space-separated words or a private key, chosen by
 * the key_import_type extra (1 or 2). initViews binds the views and, on Lollipop and later,
 * attaches a MnemonicListener keyboard to both inputs. initTitle then reads the type and adjusts
 * the tips, hiding the count fields for private keys. Next validates the input and creates one or
 * more wallets through WalletManager. It then opens WalletActivity for a single wallet or
 * WalletListActivity for several. Back first hides the custom keyboard, and onDestroy releases it.
 */
package com.cyberex.offline.activity;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyberex.offline.base.BaseActivity;
import com.cyberex.offline.util.ToastUtils;
import com.cyberex.offline.util.ViewUtils;
import com.cyberex.offline.util.WalletManager;
import com.cyberex.offline.view.MnemonicListener;
import com.cyberex.offlinetest.R;

public class ImportWalletActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Null below Lollipop, so each use checks for null first.
     */
    private MnemonicListener safeKeyboard;
    private EditText inputEdit;
    private EditText countInput;
    private TextView topTip;
    private TextView bottomTip;
    private LinearLayout countTipLayout;
    private TextView walletCountTip;
    private Button nextButton;
    /**
     * 1 for mnemonic, 2 for private key. It stays 0 when there is no intent, and then neither
     * initTitle nor onClick acts on it.
     */
    private int importType;
    @Override
    protected boolean allowScreenshot() {
        return false;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_import_wallet;
    }

    @Override
    protected void initToolbar() {
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(view -> onBackClicked(view));

        }
    }

    @Override
    protected void initTitle() {
        // Uses topTip, bottomTip and the count views, so initViews must already have assigned
        // them.
        readImportType();
        setTitleRes(R.string.wallet_import);
        if (importType==1){
            topTip.setText(R.string.input_mnemonic);
        }else if (importType==2){
            topTip.setText(R.string.input_private_key);
            bottomTip.setVisibility(View.GONE);
            countTipLayout.setVisibility(View.GONE);
            walletCountTip.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        inputEdit = findViewById(R.id.et_input);
        nextButton = findViewById(R.id.btn_next);
        topTip = findViewById(R.id.tv_top_tip);
        bottomTip = findViewById(R.id.tv_bottom_tip);
        countTipLayout = findViewById(R.id.LL_count_tip);
        walletCountTip = findViewById(R.id.wallet_count_tip);
        countInput = findViewById(R.id.count_input);
        nextButton.setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final View llRoot = findViewById(R.id.import_wallet_root);
            final View llScroll = findViewById(R.id.LL_Scroll);
            LinearLayout keyboardPlace= findViewById(R.id.keyboardPlace);
            safeKeyboard=new MnemonicListener(this.getApplicationContext(),keyboardPlace, R.layout.layout_keyboard_containor,R.id.safeKeyboardLetter,llRoot,llScroll);
            // Only inputEdit is registered by id, while both inputEdit and countInput are
            // attached.
            safeKeyboard.registerInput(inputEdit.getId(), inputEdit);
            safeKeyboard.attachEditText(inputEdit);
            safeKeyboard.attachEditText(countInput);
        }
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void readImportType(){
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // Defaults to 1, so a launch without the extra behaves as a mnemonic import.
        importType= intent.getIntExtra("key_import_type", 1);
    }

    @Override
    public void onBackPressed() {

        // While the custom keyboard is showing, back only hides it; a second back leaves the
        // activity.
        if (safeKeyboard != null&&safeKeyboard.isKeyboardShown(false)) {
            safeKeyboard.hideKeyboard();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        ViewUtils.disableTemporarily(v,1000);
        if (v.getId()==R.id.btn_next){
            String inputResult = inputEdit.getText().toString().trim();
            if (importType == 1) {//导入助记词
                if (TextUtils.isEmpty(inputResult)){
                    ToastUtils.showResToast(this,R.string.err_mnemonic_format_ailed);
                    return;
                }
                // Words must be separated by single spaces. A double space yields an empty element
                // and changes the count, so "a  b" splits into three parts and twelve words with
                // one doubled gap give 13.
                String[] split = inputResult.split(" ");
                if (split.length!=12){
                    ToastUtils.showResToast(this,R.string.err_mnemonic_format_ailed);
                    return;
                }
                // An empty count reads as 0 and one of more than 9 digits as 11, so the checks
                // below reject both.
                String countText=countInput.getText().toString();
                int count=countText.isEmpty()?0:countText.length()>9?11:Integer.parseInt(countText);
                if (count>10){
                    ToastUtils.showResToast(this,R.string.err_mnemonic_wallet_max_count);
                    return;
                }else if (count<1){
                    ToastUtils.showResToast(this,R.string.err_mnemonic_wallet_min_count);
                    return;
                }
                showLoading(R.string.load_creating);
                // Wallet index 0 is created on the UI thread. An empty address stops here, before
                // any further index is tried.
                String address = WalletManager.createWallet(inputResult, "",0);
                if (TextUtils.isEmpty(address)){
                    dismissLoading();
                    ToastUtils.showResToast(this,R.string.err_import_wallet_failed);
                }else {
                    if (count>1){
                        // Indexes 1 to count-1 are created off the UI thread so the loading dialog
                        // can keep updating. With count 3, the messages show 2 then 3 while
                        // indexes 1 and 2 are created.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                boolean created=true;
                                for (int i=1;i<count;i++){
                                    // Copied because the posted Runnable needs an effectively
                                    // final value, and i keeps changing.
                                    int currentIndex=i;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String text=String.format(getString(R.string.create_wallet_toast_msg),currentIndex+1);
                                            updateLoadingMessage(text);
                                        }
                                    });
                                    // Failures are accumulated rather than ending the loop, so
                                    // every index up to count-1 is attempted.
                                    created&=!TextUtils.isEmpty(WalletManager.createWallet(inputResult, "",i));
                                }
                                final boolean allCreated=created;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                        // A partial failure only adds a toast; the wallet list
                                        // still opens.
                                        if (!allCreated){
                                            ToastUtils.showResToast(ImportWalletActivity.this,R.string.err_import_wallet_failed);
                                        }
                                        startActivityClearTop(WalletListActivity.class);
                                    }
                                });

                            }
                        }).start();
                    }else {
                        // With count 1 only index 0 exists, so the single-wallet screen opens.
                        dismissLoading();
                        startActivityClearTop(WalletActivity.class);
                    }

                }
            }else if (importType == 2) {//导入自定义秘钥
                // The private key is checked here only for being non-empty; an empty address from
                // importPrivateKey is treated as failure.
                if (!TextUtils.isEmpty(inputResult)){
                    String address = WalletManager.importPrivateKey(inputResult);
                    if (TextUtils.isEmpty(address)){
                        ToastUtils.showResToast(this,R.string.err_import_wallet_failed);
                    }else {
                        startActivityClearTop(WalletActivity.class);
                    }
                }else {
                    ToastUtils.showResToast(this,R.string.err_private_key_format_ailed);
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the keyboard before super.onDestroy and clears the field so no later call
        // reaches the released instance.
        if (safeKeyboard != null) {
            safeKeyboard.release();
            safeKeyboard = null;
        }
        super.onDestroy();
    }
}
