/*
 * Generates a mnemonic through WalletManager, splits it into indexed AccountRecord entries and
 * shows them in a two-column grid backed by MnemonicAdapter. initViews wires the views and leaves
 * Next disabled. initTitle then loads the first phrase, and the refresh link replaces it with a
 * new one. Each successful load passes the phrase to PrefsUtils.setUserToken and enables Next,
 * which opens VerifyMnemonicActivity.
 */
package com.cyberex.offline.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyberex.offline.base.BaseActivity;
import com.cyberex.offline.model.AccountRecord;
import com.cyberex.offline.util.PrefsUtils;
import com.cyberex.offline.util.ToastUtils;
import com.cyberex.offline.util.ViewUtils;
import com.cyberex.offline.util.WalletManager;
import com.cyberex.offline.view.MnemonicAdapter;
import com.cyberex.offlinetest.R;

import java.util.ArrayList;
import java.util.List;

public class CreateWalletActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout tipsLayout;
    private RecyclerView mnemonicList;
    private Button tipsButton;
    private Button nextButton;
    private TextView refreshText;
    private MnemonicAdapter mnemonicAdapter;
    /**
     * Indexed words of the phrase currently shown. A successful load replaces this with a new
     * list; a null phrase leaves it unchanged.
     */
    private List<AccountRecord> mnemonicWords;

    @Override
    protected boolean allowScreenshot() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_wallet;
    }

    @Override
    protected void initToolbar() {
        if (toolbar!=null){
            toolbar.setNavigationOnClickListener(view -> onBackClicked(view));
        }
    }

    @Override
    protected void initTitle() {
        setTitleRes(R.string.wallet_create);

        // Through loadMnemonic and the lines below, this reads mnemonicList and nextButton, so
        // initViews must already have assigned them.
        String mnemonic=WalletManager.generateMnemonic();
        loadMnemonic(mnemonic);

        mnemonicAdapter = new MnemonicAdapter(this,mnemonicWords,null);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        mnemonicList.setLayoutManager(gridLayoutManager);
        mnemonicList.setAdapter(mnemonicAdapter);
    }

    @Override
    protected void initViews() {
        tipsLayout = findViewById(R.id.rl_tips);
        tipsButton = findViewById(R.id.btn_tips);
        refreshText = findViewById(R.id.tv_refresh);
        mnemonicList=findViewById(R.id.rv_mnemonic);
        nextButton=findViewById(R.id.btn_next);

        tipsButton.setOnClickListener(this);
        refreshText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Stays disabled until loadMnemonic succeeds, so Next cannot open verification before a
        // phrase exists.
        nextButton.setEnabled(false);
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void loadMnemonic(String mnemonic){
        if (mnemonic==null){
            ToastUtils.showResToast(this,R.string.err_mnemonic_failed);
        }else {
            // 16 is only the starting capacity; the list grows to however many words the split
            // yields. Word i becomes AccountRecord(i, word), so a phrase "a b c" gives indexes 0,
            // 1 and 2.
            mnemonicWords=new ArrayList<>(16);
            String[] split = mnemonic.split(" ");
            for (int i=0;i<split.length;i++ ){
                AccountRecord accountRecord=new AccountRecord(i,split[i]);
                mnemonicWords.add(accountRecord);
            }
            PrefsUtils.setUserToken(mnemonic);
            nextButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Throttles the tapped view with a 1000 value before dispatching on its id.
        ViewUtils.disableTemporarily(v,1000);
        if (v.getId()==R.id.btn_tips){
            tipsLayout.setVisibility(View.GONE);
        }else if (v.getId()==R.id.tv_refresh){
            // If generation returns null, loadMnemonic only shows a toast, so the adapter is reset
            // to the previous list and the previously stored phrase stays in effect.
            String mnemonic=WalletManager.generateMnemonic();
            loadMnemonic(mnemonic);
            mnemonicAdapter.setItems(mnemonicWords);
            mnemonicAdapter.notifyDataSetChanged();
        }else if (v.getId()==R.id.btn_next){
            startActivityNormal(VerifyMnemonicActivity.class);
        }
    }
}
