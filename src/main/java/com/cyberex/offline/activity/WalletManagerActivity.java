/*
 * Wallet management screen that imports, exports, derives and renames wallets. Import opens
 * ImportWalletActivity with `key_import_type` set to 1 for the mnemonic item or 2 for the
 * private-key item. Export first shows a warning, then runs PatternCheckingActivity for request
 * code 1001 (mnemonic) or 1002 (private key). onActivityResult then shows the text that
 * WalletManager.readSecret returns, with a copy button. Derivation runs WalletManager.createWallet
 * on a worker thread and then restarts the task at WalletActivity. The current wallet is read
 * again from preferences under "current_wallet" at each step rather than kept in a field.
 */
package com.cyberex.offline.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.cyberex.offline.MyApplication;
import com.cyberex.offline.base.BaseActivity;
import com.cyberex.offline.model.WalletInfo;
import com.cyberex.offline.util.PrefsUtils;
import com.cyberex.offline.util.ToastUtils;
import com.cyberex.offline.util.ViewUtils;
import com.cyberex.offline.util.WalletManager;
import com.cyberex.offline.view.ListItemView;
import com.cyberex.offlinetest.R;

import ui.dialog.AlertDialog;
import ui.dialog.InputDialog;

import java.util.List;

/**
 * One onClick serves all six items and picks a branch by comparing the clicked view with the
 * stored item references.
 */
public class WalletManagerActivity extends BaseActivity implements View.OnClickListener {
    private ListItemView importMnemonicItem;
    private ListItemView importPrivateKeyItem;
    private ListItemView exportMnemonicItem;
    private ListItemView exportPrivateKeyItem;
    private ListItemView deriveWalletItem;
    private ListItemView updateWalletItem;

    /**
     * Holds the latest text from the rename dialog, set on every text change and read when OK is
     * pressed.
     */
    private String newWalletName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wallet_manager;
    }

    @Override
    protected void initTitle() {
        setTitleRes(R.string.wallet_Manager);
    }

    @Override
    protected void initToolbar() {
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(v -> onBackClick(v));
        }
    }

    @Override
    protected void initViews() {
        this.importMnemonicItem = findViewById(R.id.list_item_import_mnemonic);
        this.importPrivateKeyItem = findViewById(R.id.list_item_import_private_key);
        this.exportMnemonicItem = findViewById(R.id.list_item_export_mnemonic);
        this.exportPrivateKeyItem = findViewById(R.id.list_item_export_private_key);
        this.deriveWalletItem = findViewById(R.id.list_item_derive_wallet);
        this.updateWalletItem = findViewById(R.id.list_item_update_wallet);

        // When no wallet is stored, walletInfo is null and the else branch runs, so the mnemonic
        // export and derive items stay visible and clickable. Only a stored wallet with an empty
        // mnemonic hides them.
        WalletInfo walletInfo = PrefsUtils.getObject(this, "current_wallet", WalletInfo.class);
        if (walletInfo != null && TextUtils.isEmpty(walletInfo.getMnemonic())) {
            this.exportMnemonicItem.setVisibility(View.GONE);
            this.deriveWalletItem.setVisibility(View.GONE);
        } else {
            this.exportMnemonicItem.setOnClickListener(this);
            this.deriveWalletItem.setOnClickListener(this);
        }

        this.importMnemonicItem.setOnClickListener(this);
        this.importPrivateKeyItem.setOnClickListener(this);
        this.exportPrivateKeyItem.setOnClickListener(this);
        this.updateWalletItem.setOnClickListener(this);
    }

    /**
     * Returning false makes BaseActivity.onCreate add FLAG_SECURE, so this window's contents
     * cannot be captured in screenshots.
     */
    @Override
    protected boolean allowScreenshot() {
        return false;
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1001 comes only from the mnemonic export flow in onClick. Any result other than
        // RESULT_OK from the pattern check ends the export without a message.
        if (requestCode == 1001) {
            if (resultCode != RESULT_OK) {
                return;
            }
            WalletInfo walletInfo = PrefsUtils.getObject(this, "current_wallet", WalletInfo.class);
            if (walletInfo == null) {
                return;
            }

            // readSecret receives the stored mnemonic, type 1 and the wallet address. A null or
            // empty result counts as failure, and only the failure toast is shown.
            final String exportMsg = WalletManager.readSecret(walletInfo.getMnemonic(), 1, walletInfo.getAddress());
            if (TextUtils.isEmpty(exportMsg)) {
                ToastUtils.showResToast(this, R.string.err_export_wallet_failed);
                return;
            }
            AlertDialog dialog = new AlertDialog(this);
            // The dialog can be cancelled, and its Cancel handler does nothing itself. Only Copy
            // acts on the shown text.
            dialog.setCancelable(true);
            dialog.setTitle(getString(R.string.dialog_title_mnemonic));
            dialog.setMessage(exportMsg);
            dialog.setNegativeButton(getString(R.string.btn_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            dialog.setPositiveButton(getString(R.string.btn_copy), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If the clipboard service is unavailable, nothing is copied and no toast
                    // appears.
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("export_msg", exportMsg);
                    if (clipboardManager != null) {
                        clipboardManager.setPrimaryClip(clipData);
                        ToastUtils.showResToast(WalletManagerActivity.this, R.string.action_copy);
                    }

                }
            });
            dialog.show();
        } else if (requestCode == 1002) {
            if (resultCode != RESULT_OK) {
                return;
            }
            WalletInfo walletInfo = PrefsUtils.getObject(this, "current_wallet", WalletInfo.class);
            if (walletInfo == null) {
                return;
            }

            final String exportMsg = WalletManager.readSecret(walletInfo.getPrivateKey(), 2, walletInfo.getAddress());
            if (TextUtils.isEmpty(exportMsg)) {
                ToastUtils.showResToast(this, R.string.err_export_wallet_failed);
                return;
            }
            AlertDialog dialog = new AlertDialog(this);
            dialog.setCancelable(true);
            dialog.setTitle(getString(R.string.dialog_title_private_key));
            dialog.setMessage(exportMsg);
            dialog.setNegativeButton(getString(R.string.btn_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            dialog.setPositiveButton(getString(R.string.btn_copy), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("export_msg", exportMsg);
                    if (clipboardManager != null) {
                        clipboardManager.setPrimaryClip(clipData);
                        ToastUtils.showResToast(WalletManagerActivity.this, R.string.action_copy);
                    }

                }
            });
            dialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        // Runs before the dispatch, so every tapped item gets the 1000 value, including items
        // whose branch ends up doing nothing.
        ViewUtils.disableTemporarily(view, 1000);
        if (view == this.importMnemonicItem) {
            Intent intent = new Intent();
            // Type 1 goes with the mnemonic item and type 2 with the private-key item below.
            // ImportWalletActivity receives it under `key_import_type`.
            intent.putExtra("key_import_type", 1);
            intent.setClass(this, ImportWalletActivity.class);
            startActivity(intent);
        } else if (view == this.importPrivateKeyItem) {
            Intent intent = new Intent();
            intent.putExtra("key_import_type", 2);
            intent.setClass(this, ImportWalletActivity.class);
            startActivity(intent);
        } else if (view == this.exportMnemonicItem) {
            AlertDialog dialog = new AlertDialog(this);
            // The warning cannot be cancelled, so the user must choose OK or Cancel. Only OK
            // starts the pattern check, whose result returns to onActivityResult as 1001.
            dialog.setCancelable(false);
            dialog.setTitle(getString(R.string.dialog_title_export));
            dialog.setMessage(getString(R.string.dialog_msg_export));
            dialog.setPositiveButton(getString(R.string.btn_ok), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewUtils.disableTemporarily(view, 1000);
                    Intent intent = new Intent();
                    intent.setClass(WalletManagerActivity.this, PatternCheckingActivity.class);
                    // The positive button's own view is also passed to disableTemporarily before
                    // the pattern screen starts.
                    startActivityForResult(intent, 1001);
                }
            });
            dialog.setNegativeButton(getString(R.string.btn_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            dialog.show();
        } else if (view == this.exportPrivateKeyItem) {
            // Mirrors the mnemonic export branch but requests code 1002, so onActivityResult shows
            // the private key instead.
            AlertDialog dialog = new AlertDialog(this);
            dialog.setCancelable(false);
            dialog.setTitle(getString(R.string.dialog_title_export));
            dialog.setMessage(getString(R.string.dialog_msg_export));
            dialog.setPositiveButton(getString(R.string.btn_ok), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewUtils.disableTemporarily(view, 1000);
                    Intent intent = new Intent();
                    intent.setClass(WalletManagerActivity.this, PatternCheckingActivity.class);
                    startActivityForResult(intent, 1002);
                }
            });
            dialog.setNegativeButton(getString(R.string.btn_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            dialog.show();
        } else if (view == this.deriveWalletItem) {
            WalletInfo walletInfo = PrefsUtils.getObject(this, "current_wallet", WalletInfo.class);
            // Without a stored wallet the tap does nothing, and no loading dialog appears.
            if (walletInfo != null) {
                showLoading(R.string.load_creating);
                // readSecret runs here on the UI thread. Its result becomes both the input to
                // createWallet and the preferences key for the derivation index, which reads as 0
                // if never stored.
                final String mnemonic = WalletManager.readSecret(walletInfo.getMnemonic(), 1, walletInfo.getAddress());
                int derivedIndex = PrefsUtils.getInt(MyApplication.getAppContext(), mnemonic, 0);
                // createWallet runs off the UI thread. Its result is posted back through
                // runOnUiThread because dialogs and activity starts must happen on the main
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String address = WalletManager.createWallet(mnemonic, "", derivedIndex);
                        WalletManagerActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty address means failure. On success the task is cleared
                                // and WalletActivity becomes the only screen.
                                if (TextUtils.isEmpty(address)) {
                                    dismissLoading();
                                    ToastUtils.showResToast(WalletManagerActivity.this, R.string.err_create_wallet_failed);
                                } else {
                                    dismissLoading();
                                    startActivityClearTask(WalletActivity.class);
                                }
                            }
                        });
                    }
                }).start();
            }
        } else if (view == this.updateWalletItem) {
            // Cleared each time the dialog opens, so a name typed into an earlier, cancelled
            // dialog is not applied.
            newWalletName = null;
            InputDialog dialog = new InputDialog(this);
            dialog.setCancelable(false);
            dialog.setTitle(getString(R.string.dialog_title_update_wallet));
            dialog.setNegativeButton(getString(R.string.btn_cancel), null);
            dialog.setPositiveButton(getString(R.string.btn_ok), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If the field was left empty or never edited, OK keeps the old name.
                    if (!TextUtils.isEmpty(newWalletName)) {
                        updateWalletName(newWalletName);
                    }
                }
            });
            dialog.setTextListener(new InputDialog.TextChangeListener() {
                @Override
                public void onTextChanged(String text) {
                    newWalletName = text;
                }
            });
            dialog.show();
        }
    }

    /**
     * Finds the first list entry whose address equals the current wallet's address, renames it and
     * stores it back as the current wallet. If no entry matches, the current wallet keeps its old
     * name and the list is saved unchanged.
     */
    private void updateWalletName(String newWalletName) {
        WalletInfo currentWalletInfo = PrefsUtils.getObject(this, "current_wallet", WalletInfo.class);
        if (currentWalletInfo != null) {
            List<WalletInfo> walletInfos = PrefsUtils.getWalletList(this);
            for (WalletInfo walletInfo : walletInfos) {
                if (walletInfo.getAddress().equals(currentWalletInfo.getAddress())) {
                    walletInfo.setWalletName(newWalletName);
                    PrefsUtils.putObject(this, "current_wallet", walletInfo);
                    break;
                }
            }
            // The list is saved after the loop whether or not a match was found.
            PrefsUtils.saveWalletList(this, walletInfos);
        }
    }
}
