/*
 * Checks the wallet screens against state written straight into PrefsUtils. WalletActivity with no
 * wallet starts HomeActivity; with one, it shows, copies and renames the current wallet, opens its
 * QR and lists only that wallet's messages, newest first. WalletListActivity switches, renames and
 * deletes wallets, deleting only after a typed confirmation word. WalletManagerActivity renames
 * the current wallet and hides the mnemonic actions for a wallet imported from a bare key. The
 * dialog helpers always act on ShadowDialog's latest dialog, so each typeAndConfirm applies to the
 * dialog opened just before it.
 */
package com.cyberex.offline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.cyberex.offline.activity.HomeActivity;
import com.cyberex.offline.activity.ImportWalletActivity;
import com.cyberex.offline.activity.SignResult;
import com.cyberex.offline.activity.WalletActivity;
import com.cyberex.offline.activity.WalletListActivity;
import com.cyberex.offline.activity.WalletManagerActivity;
import com.cyberex.offline.model.TimestampedName;
import com.cyberex.offline.model.WalletInfo;
import com.cyberex.offline.util.PrefsUtils;
import com.cyberex.offline.util.WalletManager;
import com.cyberex.offlinetest.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Base64;

public class WalletScreensTest extends AppTestCase {
    @Test
    public void walletScreen() {
        // With no wallet stored, the screen starts HomeActivity.
        assertStarted(Robolectric.setupActivity(WalletActivity.class), HomeActivity.class);

        String address = WalletManager.createWallet(MNEMONIC, "", 0);
        String mine = "From:" + address + ",Nonce:";
        // Timestamps are 1000, 3000, 2000 and 2000; the 3000 entry belongs to another sender and
        // must not be listed.
        PrefsUtils.saveMessageList(RuntimeEnvironment.getApplication(), Arrays.asList(
                new TimestampedName(mine + 1, "", 1000),
                new TimestampedName("From:f1other,Nonce:9", "", 3000),
                new TimestampedName(mine + 2, "", 2000),
                new TimestampedName(mine + 3, "", 2000)));
        WalletActivity screen = Robolectric.setupActivity(WalletActivity.class);
        TextView name = screen.findViewById(R.id.tv_wallet_name);
        assertEquals(address, text(screen.findViewById(R.id.tv_address)));
        // A new wallet is shown under the name FilWallet.
        assertEquals("FilWallet", text(name));

        screen.findViewById(R.id.iv_copy).performClick();
        ClipboardManager cm = screen.getSystemService(ClipboardManager.class);
        assertEquals(address, cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(screen.getString(R.string.action_copy), latestToast());

        // A long press on the name opens the input dialog; the rename must reach both the label
        // and the stored wallet list.
        name.performLongClick();
        typeAndConfirm("Main");
        assertEquals("Main", text(name));
        assertEquals("Main", PrefsUtils.getWalletList(screen).get(0).getWalletName());

        screen.findViewById(R.id.btn_address_detail).performClick();
        assertEquals(address, assertStarted(screen, SignResult.class).getStringExtra("key_qr_content"));

        RecyclerView history = screen.findViewById(R.id.rv_msg_list);
        idle();
        // Three of the four saved entries belong to this wallet, and row 0 holds the latest time.
        assertEquals(3, history.getAdapter().getItemCount());
        assertEquals(mine + 1, text(row(history, 2).findViewById(R.id.tv_records_title)));
        assertEquals(mine + 3, text(row(history, 1).findViewById(R.id.tv_records_title))); // same time: kept in order
        View newest = row(history, 0);
        assertEquals(mine + 2, text(newest.findViewById(R.id.tv_records_title)));
        newest.performClick();
        // The dialog shows the entry with a line break after each comma.
        assertEquals(mine.replace(",", ",\n") + 2,
                text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)));

        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // Clicks each ImageButton child of the toolbar, among them its navigation button, which
        // must open the manager.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertStarted(screen, WalletManagerActivity.class);
        toolbar.getMenu().performIdentifierAction(R.id.menu_wallet_list, 0);
        assertStarted(screen, WalletListActivity.class);
    }

    @Test
    public void walletList() {
        String[] addresses = new String[3];
        for (int i = 0; i < 3; i++) addresses[i] = WalletManager.createWallet(MNEMONIC, "", i);
        WalletListActivity screen = Robolectric.setupActivity(WalletListActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_wallet_list);
        assertEquals(3, list.getAdapter().getItemCount());

        row(list, 1).performClick();
        // Rows follow creation order, so tapping row 1 makes the index-1 wallet current.
        assertEquals(addresses[1], current().getAddress());
        assertStarted(screen, WalletActivity.class);

        row(list, 0).findViewById(R.id.iv_handle).performClick();
        listDialogRow(0).performClick();
        typeAndConfirm("Savings");
        idle();
        assertEquals("Savings", text(row(list, 0).findViewById(R.id.tv_wallet_name)));

        // "yes" is not accepted as the confirmation word: the toast reports failure and three
        // wallets remain.
        deleteRow(list, 1, "yes");
        assertEquals(screen.getString(R.string.toasts_msg_delete_fail), latestToast());
        assertEquals(3, PrefsUtils.getWalletList(screen).size());
        deleteRow(list, 1, "confirm");
        assertEquals(2, PrefsUtils.getWalletList(screen).size());
        assertEquals(screen.getString(R.string.toasts_msg_delete_success), latestToast());
        // Deleting the current wallet at row 1 makes the index-0 wallet current.
        assertEquals(addresses[0], current().getAddress());

        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_add_wallet, 0);
        // The add-wallet dialog lists create as its third row, and its second row opens the import
        // screen with type 2.
        assertEquals(screen.getString(R.string.wallet_create), text(listDialogRow(2)));
        listDialogRow(1).performClick();
        assertEquals(2, assertStarted(screen, ImportWalletActivity.class).getIntExtra("key_import_type", 0));
    }

    @Test
    public void walletManager() {
        WalletManager.createWallet(MNEMONIC, "", 0);
        WalletManagerActivity screen = Robolectric.setupActivity(WalletManagerActivity.class);
        screen.findViewById(R.id.list_item_update_wallet).performClick();
        typeAndConfirm("Cold");
        assertEquals("Cold", current().getWalletName());
        assertEquals("Cold", PrefsUtils.getWalletList(screen).get(0).getWalletName());

        byte[] key = new byte[32];
        Arrays.fill(key, (byte) 7);
        // After a bare-key import, the rebuilt manager must hide the mnemonic export and
        // derivation and keep the private-key export.
        WalletManager.importPrivateKey(WalletManager.toKeyJson(Base64.getEncoder().encodeToString(key)));
        screen = Robolectric.setupActivity(WalletManagerActivity.class);
        assertEquals(View.GONE, screen.findViewById(R.id.list_item_export_mnemonic).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.list_item_derive_wallet).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.list_item_export_private_key).getVisibility());
    }

    private static WalletInfo current() {
        return PrefsUtils.getObject(RuntimeEnvironment.getApplication(), "current_wallet", WalletInfo.class);
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not bound, so the
        // requested rows must be on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void deleteRow(RecyclerView list, int position, String word) {
        row(list, position).findViewById(R.id.iv_handle).performClick();
        listDialogRow(1).performClick();
        typeAndConfirm(word);
    }

    private static View listDialogRow(int index) {
        // The rows of a list dialog are the children of dialog_item_container, in display order.
        return ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item_container)).getChildAt(index);
    }

    private static void typeAndConfirm(String input) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.dialog_input_field)).setText(input);
        dialog.findViewById(R.id.dialog_positive_input).performClick();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static Intent assertStarted(Activity from, Class<?> target) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
