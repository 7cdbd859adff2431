/*
 * Exercises the wallet key flows end to end. It creates a mnemonic and confirms it word by word on
 * the app's own keyboard, imports by mnemonic with a wallet count or by private key, exports after
 * the pattern check and derives the next index. Expected addresses are worked out independently
 * with web3j BIP32 derivation, secp256k1 public keys, BLAKE2b and Base32, then compared with what
 * PrefsUtils stores. importWallet fills and submits the import form, and typeInCell touches a cell
 * and then presses keys through the keyboard's listener. awaitNextStarted polls for screens that
 * are started from background work.
 */
package com.cyberex.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyberex.offline.activity.CreateWalletActivity;
import com.cyberex.offline.activity.ImportWalletActivity;
import com.cyberex.offline.activity.PatternCheckingActivity;
import com.cyberex.offline.activity.VerifyMnemonicActivity;
import com.cyberex.offline.activity.WalletActivity;
import com.cyberex.offline.activity.WalletListActivity;
import com.cyberex.offline.activity.WalletManagerActivity;
import com.cyberex.offline.model.WalletInfo;
import com.cyberex.offline.util.PrefsUtils;
import com.cyberex.offline.util.WalletManager;
import com.cyberex.offlinetest.R;

import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Base32;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.web3j.crypto.Bip32ECKeyPair;
import org.web3j.crypto.MnemonicUtils;
import org.web3j.crypto.Sign;
import org.web3j.utils.Numeric;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** Creating, verifying, importing, exporting and deriving wallets. */
public class WalletKeysTest extends AppTestCase {
    @Test
    @Config(qualifiers = "h1000dp") // room for all twelve cells on the create screen
    public void createShowsFreshWordsAndVerifyOnAppKeyboardMakesWallet() throws Exception {
        CreateWalletActivity create = Robolectric.buildActivity(CreateWalletActivity.class).setup().get();
        RecyclerView words = create.findViewById(R.id.rv_mnemonic);
        // The grid has two columns; the tall h1000dp screen lets all twelve positions be laid out,
        // which cellTexts needs.
        assertEquals(2, ((GridLayoutManager) words.getLayoutManager()).getSpanCount());
        // The grid must show, in order, the same words the create screen stored through
        // PrefsUtils.getUserToken.
        String first = PrefsUtils.getUserToken();
        assertEquals(first, cellTexts(words));
        // Refresh both replaces the stored words and re-binds the grid to the new ones, as the
        // next asserts check.
        create.findViewById(R.id.tv_refresh).performClick();
        idle();
        String mnemonic = PrefsUtils.getUserToken();
        assertNotEquals(first, mnemonic);
        assertEquals(mnemonic, cellTexts(words));
        create.findViewById(R.id.btn_next).performClick();

        // Verify is built from the intent the create screen started, so it works on the same
        // words.
        VerifyMnemonicActivity verify = Robolectric.buildActivity(VerifyMnemonicActivity.class,
                shadowOf(create).getNextStartedActivity()).setup().get();
        String[] parts = mnemonic.split(" ");
        // Only eleven of the twelve words are typed at first, so Next must refuse with the
        // verify-failed toast; typing the twelfth word then completes the check.
        for (int i = 0; i < 11; i++) {
            typeInCell(verify, i, parts[i]);
        }
        verify.findViewById(R.id.btn_next).performClick();
        assertEquals(verify.getString(R.string.err_mnemonic_verify_failed), latestToast());
        idle();
        typeInCell(verify, 11, parts[11]);
        verify.findViewById(R.id.btn_next).performClick();
        assertStarted(WalletActivity.class, shadowOf(verify).getNextStartedActivity());
        // A passed verification creates the index-0 wallet of the shown words and makes it
        // current.
        assertEquals(address(mnemonic, 0), currentWallet().getAddress());
    }

    @Test
    public void keyboardTypesIntoTouchedCellAndBackHidesItFirst() {
        Robolectric.buildActivity(CreateWalletActivity.class).setup(); // holds the words to verify
        VerifyMnemonicActivity verify = Robolectric.buildActivity(VerifyMnemonicActivity.class).setup().get();
        View keyboard = verify.findViewById(R.id.keyboardPlace);
        assertEquals(View.GONE, keyboard.getVisibility());
        // The trailing space is pressed as a key too; -5 is Keyboard.KEYCODE_DELETE and removes
        // it, leaving "ab1" in cell 3 while cell 2 stays empty.
        typeInCell(verify, 3, "ab1 ");
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        keys(verify).onKey(-5, new int[]{-5});
        assertEquals("ab1", cell(verify, 3).getText().toString());
        assertEquals("", cell(verify, 2).getText().toString());
        // The first back press only hides the open keyboard; the second, with the keyboard already
        // gone, finishes the screen.
        verify.onBackPressed();
        assertEquals(View.GONE, keyboard.getVisibility());
        assertFalse(verify.isFinishing());
        verify.onBackPressed();
        assertTrue(verify.isFinishing());
    }

    @Test
    public void importMnemonicGivesCountWalletsAtFixedAddresses() throws Exception {
        // Count 3 derives indexes 0, 1 and 2 and opens the wallet list; the start comes from
        // background work, hence awaitNextStarted.
        Activity three = importWallet(1, MNEMONIC, "3");
        assertStarted(WalletListActivity.class, awaitNextStarted(three));
        List<String> expected = List.of(address(MNEMONIC, 0), address(MNEMONIC, 1), address(MNEMONIC, 2));
        assertEquals(expected, walletAddresses());

        // Importing the same mnemonic again with count 1 adds no duplicate: the list still holds
        // exactly the three addresses, and index 0 becomes current.
        Activity one = importWallet(1, MNEMONIC, "1");
        assertStarted(WalletActivity.class, shadowOf(one).getNextStartedActivity());
        assertEquals(expected.get(0), currentWallet().getAddress());
        assertEquals(expected, walletAddresses());
    }

    @Test
    public void importRejectsBadWordsCountOrEmptyKey() {
        // Dropping the first word leaves eleven words, which gives the format error.
        String elevenWords = MNEMONIC.substring(MNEMONIC.indexOf(' ') + 1);
        importWallet(1, elevenWords, "1");
        assertEquals(text(R.string.err_mnemonic_format_ailed), latestToast());
        // A count of 0 or an empty count field gives the minimum error, and 11 gives the maximum
        // error.
        importWallet(1, MNEMONIC, "0");
        assertEquals(text(R.string.err_mnemonic_wallet_min_count), latestToast());
        importWallet(1, MNEMONIC, "");
        assertEquals(text(R.string.err_mnemonic_wallet_min_count), latestToast());
        importWallet(1, MNEMONIC, "11");
        assertEquals(text(R.string.err_mnemonic_wallet_max_count), latestToast());
        // Type 2 is the private-key form; an empty key gives the key-format error, and none of
        // these failed attempts stores a wallet.
        importWallet(2, "", null);
        assertEquals(text(R.string.err_private_key_format_ailed), latestToast());
        assertTrue(walletAddresses().isEmpty());
    }

    @Test
    public void importPrivateKeyAsExportedJsonOrBareBase64() {
        byte[] key = Numeric.hexStringToByteArray("8f3b1c2d4e5f60718293a4b5c6d7e8f90112233445566778899aabbccddeeff0");
        // The expected address comes from the key read as an unsigned big-endian number, without
        // the app's own parsing.
        String expected = address(new BigInteger(1, key));
        String base64 = Base64.getEncoder().encodeToString(key);
        // The key is accepted both wrapped by toKeyJson and as bare Base64; both give the same
        // address, and the second import adds no second entry.
        assertStarted(WalletActivity.class, shadowOf(importWallet(2, WalletManager.toKeyJson(base64), null))
                .getNextStartedActivity());
        assertEquals(expected, currentWallet().getAddress());
        assertStarted(WalletActivity.class, shadowOf(importWallet(2, base64, null)).getNextStartedActivity());
        assertEquals(List.of(expected), walletAddresses());
        // a wallet without mnemonic offers neither its export nor a derivation
        Activity manager = Robolectric.buildActivity(WalletManagerActivity.class).setup().get();
        assertEquals(View.GONE, manager.findViewById(R.id.list_item_export_mnemonic).getVisibility());
        assertEquals(View.GONE, manager.findViewById(R.id.list_item_derive_wallet).getVisibility());
        // the bare key is stored, and exported after the pattern check, as the key JSON
        manager.findViewById(R.id.list_item_export_private_key).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        ShadowActivity.IntentForResult check = shadowOf(manager).getNextStartedActivityForResult();
        // Exporting the private key asks for the pattern check with request code 1002; the
        // mnemonic export below uses 1001.
        assertEquals(1002, check.requestCode);
        shadowOf(manager).receiveResult(check.intent, Activity.RESULT_OK, null);
        assertEquals(WalletManager.toKeyJson(base64), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_message)).getText().toString());
    }

    @Test
    public void managerExportsMnemonicAfterPatternAndDerivesNextWallet() throws Exception {
        importWallet(1, MNEMONIC, "1");
        WalletManagerActivity manager = Robolectric.buildActivity(WalletManagerActivity.class).setup().get();
        manager.findViewById(R.id.list_item_export_mnemonic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        ShadowActivity.IntentForResult check = shadowOf(manager).getNextStartedActivityForResult();
        assertStarted(PatternCheckingActivity.class, check.intent);
        assertEquals(1001, check.requestCode);
        shadowOf(manager).receiveResult(check.intent, Activity.RESULT_OK, null);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals(MNEMONIC, ((TextView) shown.findViewById(R.id.dialog_message)).getText().toString());
        shown.findViewById(R.id.dialog_positive).performClick();
        ClipboardManager clipboard = manager.getSystemService(ClipboardManager.class);
        // Confirming the mnemonic dialog copies the words to the clipboard.
        assertEquals(MNEMONIC, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Earlier started intents, such as the pattern check, are cleared so that awaitNextStarted
        // returns the screen the derivation opens.
        shadowOf(manager).clearNextStartedActivities();
        manager.findViewById(R.id.list_item_derive_wallet).performClick();
        assertStarted(WalletActivity.class, awaitNextStarted(manager));
        // Derivation after a count-1 import adds index 1 and makes it current.
        assertEquals(List.of(address(MNEMONIC, 0), address(MNEMONIC, 1)), walletAddresses());
        assertEquals(address(MNEMONIC, 1), currentWallet().getAddress());
        // the next index is kept under the mnemonic's hash, not under the words themselves
        assertFalse(manager.getSharedPreferences("FilWallet", Context.MODE_PRIVATE).getAll().toString().contains(MNEMONIC));
    }

    /**
     * type 1 is the mnemonic form and 2 the private-key form; a null count leaves the count field
     * untouched, as the key form needs.
     */
    private static Activity importWallet(int type, String input, String count) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImportWalletActivity.class)
                .putExtra("key_import_type", type);
        Activity screen = Robolectric.buildActivity(ImportWalletActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_input)).setText(input);
        if (count != null) {
            ((EditText) screen.findViewById(R.id.count_input)).setText(count);
        }
        screen.findViewById(R.id.btn_next).performClick();
        return screen;
    }

    /** Waits for a screen started from a worker thread. */
    private static Intent awaitNextStarted(Activity activity) throws InterruptedException {
        // Up to 100 rounds with 50 ms sleeps, about 5 s, before failing; each round calls idle()
        // before it looks for a started intent.
        for (int i = 0; i < 100; i++) {
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no activity started");
    }

    private static void assertStarted(Class<?> screen, Intent intent) {
        // A null intent is compared as null, so a missing start fails as a mismatch rather than
        // with a NullPointerException.
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
    }

    private static String cellTexts(RecyclerView words) {
        // findViewByPosition returns null for cells that are not laid out, which is why the test
        // needs room for all twelve.
        assertEquals(12, words.getAdapter().getItemCount());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            texts.add(((TextView) words.getLayoutManager().findViewByPosition(i).findViewById(R.id.item_content)).getText().toString());
        }
        return String.join(" ", texts);
    }

    private static EditText cell(Activity verify, int position) {
        RecyclerView words = verify.findViewById(R.id.rv_mnemonic);
        // editable cells take their index as id; the screen finds them by tag
        return words.getLayoutManager().findViewByPosition(position).findViewWithTag("TV_CONTENT_TAG");
    }

    private static KeyboardView.OnKeyboardActionListener keys(Activity screen) {
        // Reflection reads the listener the screen set on its letter keyboard, so keys reach the
        // screen's own handling without touches on key positions.
        return ReflectionHelpers.callInstanceMethod(screen.findViewById(R.id.safeKeyboardLetter),
                "getOnKeyboardActionListener");
    }

    /** Touches the word cell to make it current, then presses the keys of the text. */
    private static void typeInCell(Activity verify, int position, String text) {
        EditText cell = cell(verify, position);
        long time = SystemClock.uptimeMillis();
        // A down and up pair at (1, 1) touches the cell, so it is current before any key is sent.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(time, time, action, 1, 1, 0);
            cell.dispatchTouchEvent(event);
            event.recycle();
        }
        for (char c : text.toCharArray()) {
            // Each character's code serves both as the primary code and as the single entry of the
            // codes array.
            keys(verify).onKey(c, new int[]{c});
        }
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static WalletInfo currentWallet() {
        return PrefsUtils.getObject(RuntimeEnvironment.getApplication(), "current_wallet", WalletInfo.class);
    }

    private static List<String> walletAddresses() {
        List<String> addresses = new ArrayList<>();
        for (WalletInfo wallet : PrefsUtils.getWalletList(RuntimeEnvironment.getApplication())) {
            addresses.add(wallet.getAddress());
        }
        return addresses;
    }

    /** The f1 address of key m/44'/461'/0'/0/index of the mnemonic, worked out here. */
    private static String address(String mnemonic, int index) {
        // HARDENED_BIT is OR-ed into the first three levels only, so index 1 gives {44|h, 461|h,
        // 0|h, 0, 1}.
        int h = Bip32ECKeyPair.HARDENED_BIT;
        // The seed is made with an empty passphrase.
        Bip32ECKeyPair master = Bip32ECKeyPair.generateKeyPair(MnemonicUtils.generateSeed(mnemonic, ""));
        return address(Bip32ECKeyPair.deriveKeyPair(master, new int[]{44 | h, 461 | h, h, 0, index}).getPrivateKey());
    }

    /** f1 + base32(BLAKE2b-160 of the uncompressed public key, BLAKE2b-32 of 0x01 || that). */
    private static String address(BigInteger privateKey) {
        // toBytesPadded keeps the public key at 64 bytes even when its leading bytes are zero, and
        // the 0x04 prefix makes it the uncompressed form.
        byte[] publicKey = Arrays.prepend(Numeric.toBytesPadded(Sign.publicKeyFromPrivate(privateKey), 64), (byte) 4);
        byte[] payload = blake2b(publicKey, 160);
        // The checksum covers protocol byte 1 followed by the payload.
        byte[] checksum = blake2b(Arrays.prepend(payload, (byte) 1), 32);
        // Payload (20 bytes) plus checksum (4 bytes) gives 24 bytes, which encode to 39 Base32
        // characters plus one '='; the padding is stripped and the rest is lower-cased after "f1".
        return "f1" + Base32.toBase32String(Arrays.concatenate(payload, checksum)).replace("=", "").toLowerCase();
    }
}
