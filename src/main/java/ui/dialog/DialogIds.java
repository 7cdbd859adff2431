/*
 * Constants for the view ids inside the dialog layouts, which dialog code and tests look up after
 * a dialog is shown. The alert layout and the input layout each have their own positive and
 * negative buttons.
 */
package ui.dialog;

import com.cyberex.offlinetest.R;

/** View ids inside the dialog layouts. */
public class DialogIds {

    public static final int TITLE = R.id.dialog_title;
    public static final int MESSAGE = R.id.dialog_message;
    public static final int ICON = R.id.dialog_icon;
    public static final int POSITIVE_BUTTON = R.id.dialog_positive;
    public static final int NEGATIVE_BUTTON = R.id.dialog_negative;
    /**
     * DialogTest clicks POSITIVE_BUTTON_INPUT on an InputDialog and POSITIVE_BUTTON on an
     * AlertDialog.
     */
    public static final int POSITIVE_BUTTON_INPUT = R.id.dialog_positive_input;
    public static final int NEGATIVE_BUTTON_INPUT = R.id.dialog_negative_input;
    public static final int INPUT_FIELD = R.id.dialog_input_field;
    public static final int SCROLL_VIEW = R.id.dialog_scroll;
    public static final int ITEM_CONTAINER = R.id.dialog_item_container;
    public static final int CANCEL = R.id.dialog_cancel;
}
