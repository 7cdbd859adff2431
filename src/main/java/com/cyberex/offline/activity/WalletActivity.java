/*
 * Shows the current wallet's name and address and the list of messages saved for that address, and
 * links to signing, the address QR screen, the wallet manager and the wallet list. The current
 * wallet is read from preferences under "current_wallet". Because onResume calls initTitle again,
 * changes made on other screens show up on return. With no stored wallet or an empty address, the
 * screen opens HomeActivity and closes itself. Long-pressing the name opens an input dialog; its
 * text collects in pendingName and is written both to the stored wallet list and to the
 * current-wallet entry.
 */
package com.cyberex.offline.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyberex.offline.base.BaseActivity;
import com.cyberex.offline.model.TimestampedName;
import com.cyberex.offline.model.WalletInfo;
import com.cyberex.offline.util.ActivityStack;
import com.cyberex.offline.util.PrefsUtils;
import com.cyberex.offline.util.ToastUtils;
import com.cyberex.offline.util.ViewUtils;
import com.cyberex.offline.view.MessageAdapter;
import com.cyberex.offlinetest.R;

import ui.dialog.AlertDialog;
import ui.dialog.InputDialog;

import java.util.Collections;
import java.util.List;

public class WalletActivity extends BaseActivity implements View.OnClickListener {

    private TextView nameText;
    private TextView addressText;
    private ImageView copyIcon;
    private Button signButton;
    private Button detailButton;
    private RecyclerView messageList;

    private String currentAddress;
    /**
     * Holds the text from the rename dialog as it is typed, and is reset to null each time the
     * dialog opens.
     */
    private String pendingName;

    /**
     * Replaced with a fresh, sorted list on every initTitle call, so item clicks always read the
     * latest list.
     */
    private List<TimestampedName> messages;
    private MessageAdapter messageAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wallet;
    }


    @Override
    protected void initTitle() {
        setTitleRes(R.string.title_wallet);
        WalletInfo currentWallet = PrefsUtils.getObject(this, "current_wallet", WalletInfo.class);
        if (currentWallet == null || TextUtils.isEmpty(currentWallet.getAddress())) {
            // Without a usable current wallet, the screen hands over to HomeActivity, drops itself
            // from ActivityStack and finishes before any view is filled.
            startActivityNormal(HomeActivity.class);
            ActivityStack.remove(this);
            finish();
            return;
        } else {
            currentAddress = currentWallet.getAddress();
        }
        addressText.setText(currentAddress);
        nameText.setText(currentWallet.getWalletName());
        messages = PrefsUtils.searchMessages(this, currentAddress);
        // Sorted in place by TimestampedName's natural ordering before it reaches the adapter.
        Collections.sort(messages);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        messageList.setLayoutManager(mLayoutManager);
        messageAdapter = new MessageAdapter(this, messages);
        messageList.setAdapter(messageAdapter);
        messageAdapter.notifyDataSetChanged();
        // A new adapter is built on every initTitle call, so the click listener is registered
        // again each time.
        messageAdapter.setOnItemClickListener(new MessageAdapter.OnMessageClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                ViewUtils.disableTemporarily(view, 1000);


                // Reads the field rather than a captured list, so the position refers to the list
                // most recently loaded.
                if (messages == null || messages.get(position) == null){
                    return;
                }
                AlertDialog dialog=new AlertDialog(WalletActivity.this);
                dialog.setCancelable(true);
                // Puts a line break after every comma, e.g. "a,b,c" is shown as "a,", "b,", "c" on
                // three lines.
                dialog.setMessage(messages.get(position).getName().replaceAll(",",",\n"));
                dialog.setPositiveButton(getString(R.string.btn_ok),null);
                dialog.show();
            }
        });
    }


    @Override
    protected void initToolbar() {
        if (toolbar == null) return;
        toolbar.setNavigationOnClickListener(this::openWalletManager);
        toolbar.setOnMenuItemClickListener(this::onWalletListMenuSelected);
    }

    private void openWalletManager(View v) {
        startActivityNormal(WalletManagerActivity.class);
    }

    private boolean onWalletListMenuSelected(MenuItem item) {
        startActivityNormal(WalletListActivity.class);

        return true;
    }

    @Override
    protected void initViews() {
        nameText = findViewById(R.id.tv_wallet_name);
        addressText = findViewById(R.id.tv_address);
        copyIcon = findViewById(R.id.iv_copy);
        signButton = findViewById(R.id.btn_msg_sign);
        detailButton = findViewById(R.id.btn_address_detail);
        messageList = findViewById(R.id.rv_msg_list);

        copyIcon.setOnClickListener(this);
        signButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        nameText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Cleared so that text typed in an earlier, cancelled dialog is not applied.
                pendingName = null;
                InputDialog dialog = new InputDialog(WalletActivity.this);
                dialog.setCancelable(false);
                dialog.setTitle(getString(R.string.dialog_title_update_wallet));
                dialog.setNegativeButton(getString(R.string.btn_cancel), null);
                dialog.setPositiveButton(getString(R.string.btn_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pressing OK without typing, or after erasing the text, changes nothing.
                        if (!TextUtils.isEmpty(pendingName)) {
                            saveWalletName(pendingName);
                            nameText.setText(pendingName);
                        }
                    }
                });
                dialog.setTextListener(new InputDialog.TextChangeListener() {
                    @Override
                    public void onTextChanged(String msg) {
                        pendingName = msg;
                    }
                });
                dialog.show();
                return true;
            }
        });

        // The navigation icon opens WalletManagerActivity and the menu opens WalletListActivity,
        // as wired in initToolbar.
        setNavigationIconRes(R.drawable.outline_widgets_24);
        inflateMenu(R.menu.wallet_list_menu);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.iv_copy) {
            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // Copies the full current address as plain text, and shows the toast only when the
            // clipboard service exists.
            ClipData mClipData = ClipData.newPlainText("fit address", currentAddress);
            if (cm != null) {
                cm.setPrimaryClip(mClipData);
                ToastUtils.showResToast(this, R.string.action_copy);
            }
        } else if (v.getId() == R.id.btn_msg_sign) {
            startActivityNormal(MessageSignActivity.class);
        } else if (v.getId() == R.id.btn_address_detail) {
            Intent intent = new Intent();
            // SignResult receives its title and the address to encode through these two extras.
            intent.putExtra("key_title_name", getString(R.string.title_address_detail));
            intent.putExtra("key_qr_content", currentAddress);
            intent.setClass(this, SignResult.class);
            startActivity(intent);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the wallet, name and messages every time the screen returns to the front.
        initTitle();
    }


    /**
     * Finds the stored wallet by address, renames it, and stores that same entry as the current
     * wallet. The list is saved even when no address matches; in that case the current wallet's
     * name in preferences is left as it was.
     */
    private void saveWalletName(String newName) {
        WalletInfo info = PrefsUtils.getObject(this, "current_wallet", WalletInfo.class);
        if (info != null) {
            List<WalletInfo> list = PrefsUtils.getWalletList(this);
            for (WalletInfo item : list) {
                if (item.getAddress().equals(info.getAddress())) {
                    item.setWalletName(newName);
                    PrefsUtils.putObject(this, "current_wallet", item);
                    break;
                }
            }
            PrefsUtils.saveWalletList(this, list);
        }
    }
}
