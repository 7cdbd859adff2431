/*
 * Robolectric tests of the unlock pattern flow. HomeActivity starts pattern setting or checking
 * for a result, drawPattern drives the pattern screens with touches, and PatternManager's rules
 * are also checked directly. A pattern is a list of cell indexes from 0 to 8, row by row.
 * savePattern draws the same list twice on a fresh PatternManager so that it is stored in
 * PatternPrefs, which AppTestCase clears before each test.
 */
package com.cyberex.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyberex.offline.activity.CreateWalletActivity;
import com.cyberex.offline.activity.HomeActivity;
import com.cyberex.offline.activity.ImportWalletActivity;
import com.cyberex.offline.activity.PatternCheckingActivity;
import com.cyberex.offline.activity.PatternSettingActivity;
import com.cyberex.offline.activity.WalletActivity;
import com.cyberex.offline.util.PatternManager;
import com.cyberex.offline.util.PrefsUtils;
import com.cyberex.offline.util.WalletManager;
import com.cyberex.offlinetest.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** Home's buttons, setting the unlock pattern and checking it. */
public class PatternTest extends AppTestCase {
    @Test
    public void createWalletSetsPatternThenOpensCreateWallet() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With no pattern saved, creating a wallet first starts PatternSettingActivity with
        // request code 1001.
        clickText(home, R.string.wallet_create);
        IntentForResult setting = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PatternSettingActivity.class.getName(), setting.intent.getComponent().getClassName());
        assertEquals(1001, setting.requestCode);

        Activity screen = Robolectric.buildActivity(PatternSettingActivity.class, setting.intent).setup().get();
        // The first drawing is only remembered, so the screen stays open; the equal second drawing
        // saves it and finishes with RESULT_OK.
        drawPattern(screen.findViewById(R.id.patternLockerView), 0, 1, 2, 5);
        assertFalse(screen.isFinishing());
        drawPattern(screen.findViewById(R.id.patternLockerView), 0, 1, 2, 5);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Passing RESULT_OK back for request 1001 turns key_pwd_enabled on and moves on to
        // CreateWalletActivity.
        shadowOf(home).receiveResult(setting.intent, Activity.RESULT_OK, null);
        assertTrue(PrefsUtils.getBoolean(home, "key_pwd_enabled", false));
        assertEquals(CreateWalletActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void differentSecondDrawingIsRefused() {
        Activity screen = Robolectric.buildActivity(PatternSettingActivity.class).setup().get();
        drawPattern(screen.findViewById(R.id.patternLockerView), 0, 1, 2, 5);
        // The cells 0,3,6,7 differ from 0,1,2,5, so PatternManager forgets the first drawing and
        // stores nothing.
        drawPattern(screen.findViewById(R.id.patternLockerView), 0, 3, 6, 7);
        assertEquals("与上次绘制的不一致，请重新设置解锁图案", textMsg(screen));
        assertFalse(screen.isFinishing());
        assertFalse(PatternManager.instance.hasPattern());
    }

    @Test
    public void checkingAcceptsOnlyTheSavedPattern() {
        savePattern(0, 1, 2, 5);
        Activity screen = Robolectric.buildActivity(PatternCheckingActivity.class).setup().get();
        // One wrong try uses one of the five: 5 - 1 = 4 tries left, as the message states.
        drawPattern(screen.findViewById(R.id.patternLockerView), 0, 3, 6, 7);
        assertEquals("解锁图案错误，还剩4次机会", textMsg(screen));
        assertFalse(screen.isFinishing());
        // The saved pattern still unlocks straight after a wrong try, finishing with RESULT_OK.
        drawPattern(screen.findViewById(R.id.patternLockerView), 0, 1, 2, 5);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void patternRules() {
        // Fresh instances start with no first drawing and no wrong tries, while the shared
        // instance keeps both between calls.
        PatternManager manager = new PatternManager();
        // Three cells are below the four-cell minimum, so the drawing is not ok, setting does not
        // finish, and nothing is stored.
        manager.setPattern(Arrays.asList(0, 1, 2));
        assertFalse(manager.isPatternOk());
        assertFalse(manager.shouldFinish());
        assertFalse(PatternManager.instance.hasPattern());

        savePattern(0, 1, 2, 5);
        PatternManager checker = new PatternManager();
        // The cells 8,7,6,3 never match 0125, so wrongTries counts 1 to 5 and shouldFinish turns
        // true only when it reaches MAX_TRIES = 5.
        for (int i = 1; i <= 5; i++) {
            assertFalse(checker.shouldFinish());
            checker.checkPattern(Arrays.asList(8, 7, 6, 3));
            assertFalse(checker.isPatternOk());
        }
        assertTrue(checker.shouldFinish());
    }

    @Test
    public void savedWalletAsksForPatternThenOpensWallet() {
        // With a wallet stored, HomeActivity asks for the pattern at setup with request code 1101,
        // without any click.
        WalletManager.createWallet(MNEMONIC, "", 0);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        IntentForResult check = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PatternCheckingActivity.class.getName(), check.intent.getComponent().getClassName());
        assertEquals(1101, check.requestCode);

        // RESULT_OK from the pattern check opens WalletActivity.
        shadowOf(home).receiveResult(check.intent, Activity.RESULT_OK, null);
        assertEquals(WalletActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void importWithPatternOpensSheetAndMnemonicImport() {
        // With key_pwd_enabled set, the import button opens a bottom sheet with two import
        // options.
        PrefsUtils.putBoolean(RuntimeEnvironment.getApplication(), "key_pwd_enabled", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        clickText(home, R.string.wallet_import);
        // Lets the work posted by the click run before the sheet is looked up.
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog);
        RecyclerView options = sheet.findViewById(R.id.sheet_list);
        assertEquals(2, options.getAdapter().getItemCount());

        // The first option starts ImportWalletActivity with key_import_type 1.
        options.getChildAt(0).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ImportWalletActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("key_import_type", 0));
    }

    /**
     * Two equal drawings store the pattern through setPattern, the same as on the setting screen.
     */
    private static void savePattern(Integer... cells) {
        PatternManager setting = new PatternManager();
        setting.setPattern(Arrays.asList(cells));
        setting.setPattern(Arrays.asList(cells));
    }

    private static String textMsg(Activity screen) {
        return ((TextView) screen.findViewById(R.id.textMsg)).getText().toString();
    }

    /**
     * FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case; the first
     * match is clicked.
     */
    private static void clickText(Activity activity, int textId) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView()
                .findViewsWithText(views, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }
}
