/*
 * Offers wallet creation and import, but requires an unlock pattern first. Both buttons check the
 * key_pwd_enabled preference. When it is false, they launch PatternSettingActivity with request
 * 1001 or 1002. onActivityResult then sets the flag and resumes the chosen action once
 * PatternManager reports a pattern. Import shows a bottom sheet whose row position selects the
 * import type passed to ImportWalletActivity. On each resume, if a stored current_wallet has an
 * address and no pattern result has come back OK yet, PatternCheckingActivity is launched with
 * request 1101; success opens WalletActivity.
 */
package com.cyberex.offline.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyberex.offline.base.BaseActivity;
import com.cyberex.offline.model.StatusRecord;
import com.cyberex.offline.model.WalletInfo;
import com.cyberex.offline.util.LogUtil;
import com.cyberex.offline.util.PatternManager;
import com.cyberex.offline.util.PrefsUtils;
import com.cyberex.offline.util.ViewUtils;
import com.cyberex.offline.view.SheetDialogAdapter;
import com.cyberex.offlinetest.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity {
    /**
     * Set by any OK result from the pattern screens and never cleared in this instance. Because
     * onActivityResult runs before onResume, a successful check is already recorded when onResume
     * tests it, so the user is not prompted again.
     */
    private boolean passwordVerified = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initToolbar() {
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(view -> onBackClicked(view));
        }
    }

    @Override
    protected void initTitle() {
    }

    @Override
    protected void initViews() {
    }

    private void onBackClicked(View v) {
        finish();
    }

    public void onCreateWalletClick(View v) {
        ViewUtils.disableTemporarily(v, 1000);
        // An unset key reads as false, so on a first run both buttons go through pattern setup.
        if (!PrefsUtils.getBoolean(this, "key_pwd_enabled", false)) {
            Intent intent = new Intent();
            intent.setClass(this, PatternSettingActivity.class);
            startActivityForResult(intent, 1001);
        } else {
            startActivityNormal(CreateWalletActivity.class);
        }
    }

    public void onImportWalletClick(View v) {
        ViewUtils.disableTemporarily(v, 1000);
        if (!PrefsUtils.getBoolean(this, "key_pwd_enabled", false)) {
            Intent intent = new Intent();
            intent.setClass(this, PatternSettingActivity.class);
            startActivityForResult(intent, 1002);
        } else {
            showImportOptions();
        }
    }

    /**
     * Holds the most recently built sheet; each showImportOptions call replaces it, and the close
     * icon cancels only that one.
     */
    BottomSheetDialog bottomSheetDialog = null;

    private void showImportOptions() {
        bottomSheetDialog = new BottomSheetDialog(this);
        View bottomSheetContentView = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_dialog, null);

        ImageView close = bottomSheetContentView.findViewById(R.id.close);
        close.setOnClickListener(view -> onSheetCloseClicked(view));

        RecyclerView sheetList = bottomSheetContentView.findViewById(R.id.sheet_list);
        sheetList.setLayoutManager(new LinearLayoutManager(this));
        SheetDialogAdapter sheetAdapter = new SheetDialogAdapter(this, null);
        sheetList.setAdapter(sheetAdapter);
        // Row positions follow the order of buildOptionItems: 0 is mnemonic, 1 is private key.
        sheetAdapter.setOnItemClickListener((view, position) -> openImportWallet(view, position));

        DividerItemDecoration itemDecoration = new
                DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getDrawable(R.drawable.divide_gray_color));
        sheetList.addItemDecoration(itemDecoration);

        sheetAdapter.setItems(buildOptionItems());

        bottomSheetDialog.setContentView(bottomSheetContentView);
        bottomSheetDialog.show();
    }

    private void onSheetCloseClicked(View v) {
        bottomSheetDialog.cancel();
    }



    private void openImportWallet(View v, int position) {
        Intent intent = new Intent();
        // Shifts the position by one, so row 0 sends 1 (mnemonic) and row 1 sends 2 (private key),
        // the two values ImportWalletActivity handles.
        intent.putExtra("key_import_type", position + 1);
        intent.setClass(this, ImportWalletActivity.class);
        startActivity(intent);
    }

    private List<StatusRecord> buildOptionItems() {
        List<StatusRecord> items = new ArrayList<>();

        // The three arrays are parallel and must stay the same length. codes holds drawable ids
        // stored as each record's code, names holds the title strings and values holds the action
        // strings.
        int[] codes = new int[]{R.drawable.ic_note, R.drawable.ic_private_key};
        int[] names = new int[]{R.string.mnemonic, R.string.private_key};
        int[] values = new int[]{R.string.action_import_mnemonic, R.string.action_import_private_key};
        for (int i = 0; i < codes.length; i++) {
            StatusRecord item = new StatusRecord();
            item.setCode(codes[i]);
            item.setName(getString(names[i]));
            item.setValue(getString(values[i]));

            items.add(item);
        }

        return items;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                // Marked verified even if no pattern ends up stored. In that case key_pwd_enabled
                // stays false, and the next tap opens setup again.
                passwordVerified = true;
                if (!PatternManager.instance.hasPattern()) {
                    return;
                }
                PrefsUtils.putBoolean(this, "key_pwd_enabled", true);

                startActivityNormal(CreateWalletActivity.class);
            }
        } else if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                passwordVerified = true;
                if (!PatternManager.instance.hasPattern()) {
                    return;
                }
                PrefsUtils.putBoolean(this, "key_pwd_enabled", true);
                // Re-enters the click handler with no view. Since key_pwd_enabled was just set, it
                // goes straight to the import sheet.
                onImportWalletClick(null);
            }
        }else if(requestCode == 1101){
            // A cancelled check leaves passwordVerified false, so the following onResume launches
            // PatternCheckingActivity again.
            if (resultCode == Activity.RESULT_OK) {
                passwordVerified = true;
                startActivityClearTop(WalletActivity.class);

            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        WalletInfo walletInfo = PrefsUtils.getObject(this, "current_wallet", WalletInfo.class);
        // A missing wallet object or an empty address skips the check, so a user with no wallet
        // reaches the create and import buttons without a pattern prompt.
        if (!passwordVerified&&walletInfo!=null&&!TextUtils.isEmpty(walletInfo.getAddress())) {
            LogUtil.logInfo("onResume startActivityForResult REQUEST_CODE_PATTERN_CHECKING_1");

            Intent intent = new Intent();
            intent.setClass(this, PatternCheckingActivity.class);
            startActivityForResult(intent, 1101);
        }
    }
}
