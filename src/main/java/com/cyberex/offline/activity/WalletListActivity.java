/*
 * Lists the stored wallets and lets the user pick, rename, delete, import or create one. Tapping a
 * row stores that entry as "current_wallet" and returns to WalletActivity; the row's handle opens
 * a ListDialog with rename and delete. Both dialogs write typed text into the shared confirmText
 * field: rename uses it as the new name, and delete requires it to equal "confirm", ignoring case.
 * Positions from the adapter are looked up again in a fresh read of preferences. After a change,
 * the adapter is given a newly read list.
 */
package com.cyberex.offline.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyberex.offline.MyApplication;
import com.cyberex.offline.base.BaseActivity;
import com.cyberex.offline.model.WalletInfo;
import com.cyberex.offline.util.LogUtil;
import com.cyberex.offline.util.PrefsUtils;
import com.cyberex.offline.util.ToastUtils;
import com.cyberex.offline.view.WalletAdapter;
import com.cyberex.offlinetest.R;

import ui.dialog.InputDialog;
import ui.dialog.ListDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WalletListActivity extends BaseActivity implements WalletAdapter.WalletClickListener {
    private RecyclerView walletList;
    WalletAdapter walletAdapter;
    /**
     * Shared by the rename and delete dialogs; each resets it to "" when it opens, so text from
     * one cannot carry into the other.
     */
    String confirmText;

    /**
     * Filled once in initTitle; after a rename or delete the adapter receives a new list from
     * preferences instead, so this list is not updated.
     */
    private List<WalletInfo> wallets = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wallet_list;
    }

    @Override
    protected void initTitle() {
        setTitleRes(R.string.title_select_wallet);
        List<WalletInfo> list = PrefsUtils.getWalletList(this);
        if (list.size() > 0) {
            wallets.addAll(list);
        }
        walletAdapter = new WalletAdapter(this, wallets);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        walletList.setLayoutManager(mLayoutManager);
        walletList.setAdapter(walletAdapter);

        // Passes the same list the constructor received, then registers this activity for row and
        // handle clicks.
        walletAdapter.setWallets(wallets);
        walletAdapter.setListener(this);
    }

    @Override
    protected void initToolbar() {
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(this::onBackClicked);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    showAddMenu();
                    return true;
                }
            });
        }

    }

    private void onBackClicked(View v) {
        finish();
    }

    @Override
    protected void initViews() {
        TextView versionText = findViewById(R.id.version_text);
        // The version shown is the fixed string "2.0.0", placed into the version_number format
        // resource.
        String versionStr = String.format(getString(R.string.version_number), "2.0.0");
        if (versionText != null) {
            versionText.setText(versionStr);
        }
        walletList = findViewById(R.id.rv_wallet_list);
        inflateMenu(R.menu.choose_wallet_menu);
    }


    @Override
    public void onItemClick(View view, int position) {
        List<WalletInfo> list = PrefsUtils.getWalletList(this);
        // A position beyond the stored list leaves the current wallet unchanged, but
        // WalletActivity still opens.
        if (list.size() > position) {
            PrefsUtils.putObject(this, "current_wallet", list.get(position));
        }
        startActivityClearTop(WalletActivity.class);
    }

    @Override
    public void onHandleClick(View view, int position) {
        ListDialog dialog = new ListDialog(this);
        dialog.setTitle(getString(R.string.action_default), getResources().getColor(R.color.hintGray), 16, true);
        dialog.addItem(getString(R.string.action_update_wallet), getResources().getColor(R.color.appColor),
            new UpdateWalletAction(this, position));
        dialog.addItem(getString(R.string.action_delete_wallet), getResources().getColor(R.color.appColor), new ListDialog.ItemClickListener() {
            @Override
            public void onItemClick(int itemId) {
                confirmText = "";
                // The wallet is read again when delete is chosen; if the stored list has shrunk
                // past this position, no dialog is shown.
                WalletInfo walletInfo = getWalletAt(position);
                if (walletInfo == null) {
                    return;
                }

                // Deletion only proceeds after the user types "confirm"
                InputDialog dialog = new InputDialog(WalletListActivity.this);
                dialog.setCancelable(false);
                dialog.setTitle(getString(R.string.dialog_msg_delete));
                dialog.setMessage(walletInfo.getAddress() + "\n请输入confirm后，确定删除");
                dialog.setNegativeButton(getString(R.string.btn_cancel), null);
                dialog.setPositiveButton(getString(R.string.btn_ok), new View.OnClickListener() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onClick(View v) {
                        boolean isDeleted;
                        // Compared ignoring case, so "Confirm" passes, but there is no trim, so "
                        // confirm" with a space fails; anything else only shows the failure toast
                        // and keeps the wallet.
                        if (confirmText.equalsIgnoreCase("confirm")) {
                            isDeleted = true;
                            deleteWallet(walletInfo);
                            // The list is re-read from preferences after deleting, so the adapter
                            // shows what was saved.
                            walletAdapter.setWallets(PrefsUtils.getWalletList(MyApplication.getAppContext()));
                            walletAdapter.notifyDataSetChanged();
                        } else {
                            isDeleted = false;
                        }
                        int resultText = isDeleted ? R.string.toasts_msg_delete_success : R.string.toasts_msg_delete_fail;
                        ToastUtils.showResToast(WalletListActivity.this, resultText);
                    }
                });
                dialog.setTextListener(new InputDialog.TextChangeListener() {
                    @Override
                    public void onTextChanged(String msg) {
                        confirmText = msg;
                    }
                });
                dialog.show();
            }
        });
        dialog.setCancelText(getString(R.string.btn_cancel));
        dialog.show();
    }

    private void showAddMenu() {
        ListDialog dialog = new ListDialog(this);
        dialog.setTitle(getString(R.string.action_default), getResources().getColor(R.color.hintGray), 16, true);
        dialog.addItem(getString(R.string.action_import_mnemonic), getResources().getColor(R.color.appColor), new ListDialog.ItemClickListener() {
            @Override
            public void onItemClick(int itemId) {
                Intent intent = new Intent();
                // The mnemonic item sends 1 and the private-key item sends 2 under key_import_type
                // to the same ImportWalletActivity.
                intent.putExtra("key_import_type", 1);
                intent.setClass(WalletListActivity.this, ImportWalletActivity.class);
                WalletListActivity.this.startActivity(intent);
            }
        });
        dialog.addItem(getString(R.string.action_import_private_key), getResources().getColor(R.color.appColor), new ListDialog.ItemClickListener() {
            @Override
            public void onItemClick(int itemId) {
                Intent intent = new Intent();
                intent.putExtra("key_import_type", 2);
                intent.setClass(WalletListActivity.this, ImportWalletActivity.class);
                WalletListActivity.this.startActivity(intent);
            }
        });
        dialog.addItem(getString(R.string.wallet_create), getResources().getColor(R.color.appColor), new ListDialog.ItemClickListener() {
            @Override
            public void onItemClick(int itemId) {
                startActivityNormal(CreateWalletActivity.class);
            }
        });
        dialog.setCancelText(getString(R.string.btn_cancel));
        dialog.show();
    }


    /**
     * Returns null when the position is at or past the end of the stored list, e.g. position 3
     * with three wallets.
     */
    private WalletInfo getWalletAt(int position) {
        LogUtil.logInfo("getPosWallet" + position);
        List<WalletInfo> list = PrefsUtils.getWalletList(this);
        if (list.size() <= position) {
            return null;
        }
        return list.get(position);
    }


    /**
     * Removes the first stored wallet whose address matches. If it was the current wallet, or no
     * current wallet was stored, current_wallet becomes the first remaining entry. For example,
     * with A, B and C stored and B current, deleting B leaves A and C with A current; deleting A
     * instead leaves B current.
     */
    private void deleteWallet(WalletInfo info) {
        WalletInfo currentInfo = PrefsUtils.getObject(this, "current_wallet", WalletInfo.class);
        List<WalletInfo> list = PrefsUtils.getWalletList(this);
        Iterator<WalletInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            WalletInfo item = iterator.next();
            if (item.getAddress().equals(info.getAddress())) {
                iterator.remove();
                if (currentInfo != null && item.getAddress().equals(currentInfo.getAddress())) {
                    currentInfo = null;
                }
                break;
            }
        }
        PrefsUtils.saveWalletList(this, list);
        if (currentInfo != null) {
            return;
        }
        // No current wallet left: fall back to the first remaining one
        PrefsUtils.putObject(this, "current_wallet", list.isEmpty() ? "" : list.get(0));
    }



    /**
     * Looks the position up in a fresh read of preferences and renames the first wallet with that
     * entry's address. current_wallet is updated only when it holds the same address. The list is
     * then saved; a position past the end returns without saving anything.
     */
    final void renameWallet(int position, String name) {
        WalletInfo currentInfo = PrefsUtils.getObject(this, "current_wallet", WalletInfo.class);
        List<WalletInfo> list = PrefsUtils.getWalletList(this);
        if (list.size() <= position) {
            return;
        }
        WalletInfo renameInfo = list.get(position);
        for (WalletInfo item : list) {
            if (!item.getAddress().equals(renameInfo.getAddress())) {
                continue;
            }
            item.setWalletName(name);
            if (currentInfo == null || !item.getAddress().equals(currentInfo.getAddress())) {
                break;
            }
            PrefsUtils.putObject(this, "current_wallet", item);
            break;
        }
        PrefsUtils.saveWalletList(this, list);
    }

    /**
     * Carries the activity and row position into the rename dialog; its nested listeners reach
     * both through the action field.
     */
    private class UpdateWalletAction implements ListDialog.ItemClickListener {

        final int position;

        final WalletListActivity activity;

        UpdateWalletAction(WalletListActivity walletListActivity, int position) {
            this.activity = walletListActivity;
            this.position = position;
        }

        @Override
        public void onItemClick(int itemId) {
            activity.confirmText = "";

            InputDialog dialog = new InputDialog(activity);
            dialog.setCancelable(false);
            dialog.setTitle(activity.getString(R.string.dialog_title_update_wallet));
            dialog.setNegativeButton(activity.getString(R.string.btn_cancel), null);
            dialog.setPositiveButton(activity.getString(R.string.btn_ok), new ApplyRenameListener(this));
            dialog.setTextListener(new NameInputListener(this));
            dialog.show();
        }

        private class NameInputListener implements InputDialog.TextChangeListener {

            final UpdateWalletAction action;

            NameInputListener(UpdateWalletAction action) {
                this.action = action;
            }

            @Override
            public void onTextChanged(String msg) {
                // Each edit overwrites the shared confirmText, which ApplyRenameListener then
                // reads as the new name.
                action.activity.confirmText = msg;
            }
        }

        private class ApplyRenameListener implements View.OnClickListener {

            final UpdateWalletAction action;

            ApplyRenameListener(UpdateWalletAction action) {
                this.action = action;
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View v) {
                // An empty name is ignored. The text is not trimmed, so a name made only of spaces
                // is accepted.
                if (!TextUtils.isEmpty(action.activity.confirmText)) {
                    action.activity.renameWallet(action.position, action.activity.confirmText);
                    action.activity.walletAdapter.setWallets(PrefsUtils.getWalletList(MyApplication.getAppContext()));
                    action.activity.walletAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
