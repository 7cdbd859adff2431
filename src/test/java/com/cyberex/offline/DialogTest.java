/*
 * Robolectric tests that start the settings screen before each test and use it as the host for the
 * alert, input and list dialogs. After show(), each test finds the dialog through
 * ShadowDialog.getLatestDialog(), looks up its views by the dialog layout ids, and drives them
 * with performClick or setText.
 */
package com.cyberex.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyberex.offline.activity.SettingActivity;
import com.cyberex.offlinetest.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ui.dialog.AlertDialog;
import ui.dialog.InputDialog;
import ui.dialog.ListDialog;

/** The settings screen and the ui.dialog pieces, shown on it. */
public class DialogTest extends AppTestCase {
    private Activity screen;

    @Before
    public void startSettings() {
        // setup() takes the activity through create, start and resume, so it has a window that
        // dialogs can attach to.
        screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void settingsOpensWithItsLayout() {
        assertNotNull(screen.findViewById(R.id.toolbar));
        ArrayList<View> views = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(views,
                screen.getString(R.string.title_setting), View.FIND_VIEWS_WITH_TEXT);
        assertFalse(views.isEmpty());
    }

    @Test
    public void listDialogReportsOneBasedIndexAndDismisses() {
        List<Integer> clicked = new ArrayList<>();
        ListDialog list = new ListDialog(screen);
        // addItem returns the dialog, so items chain; both rows report into the same list, which
        // records the position each click passed.
        list.addItem("a", -1, clicked::add).addItem("b", -1, clicked::add);
        list.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup rows = dialog.findViewById(R.id.dialog_item_container);
        assertEquals("b", ((TextView) rows.getChildAt(1)).getText().toString());

        rows.getChildAt(1).performClick();
        // The second row reports 2, not 1, so ListDialog numbers its rows from one, and a click on
        // a row also dismisses the dialog.
        assertEquals(List.of(2), clicked);
        assertFalse(dialog.isShowing());
        // Showing the dialog again must not add the rows a second time: the container still holds
        // two children.
        list.show();
        assertEquals(2, rows.getChildCount());
    }

    @Test
    public void inputDialogPassesTextAndRunsOkBeforeDismiss() {
        List<String> typed = new ArrayList<>();
        List<Boolean> showingAtOk = new ArrayList<>();
        InputDialog input = new InputDialog(screen);
        input.setTextListener(typed::add);
        // The OK listener records whether the dialog is still showing when it runs, which proves
        // it runs before the dismiss.
        input.setPositiveButton("OK", v -> showingAtOk.add(ShadowDialog.getLatestDialog().isShowing()));
        input.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_input_field)).setText("confirm");
        // Only the last value the text listener received is compared.
        assertEquals("confirm", typed.get(typed.size() - 1));

        dialog.findViewById(R.id.dialog_positive_input).performClick();
        assertEquals(List.of(true), showingAtOk);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void alertDialogWithoutButtonsGetsDismissingOk() {
        // No button is set, so AlertDialog shows its own OK button, which dismisses the dialog,
        // and hides the negative button.
        new AlertDialog(screen).setTitle("t").show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView ok = dialog.findViewById(R.id.dialog_positive);
        assertEquals(View.VISIBLE, ok.getVisibility());
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_negative).getVisibility());
    }
}
