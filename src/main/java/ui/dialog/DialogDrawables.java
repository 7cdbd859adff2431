package ui.dialog;

import com.cyberex.offlinetest.R;

/** Backgrounds of the dialog buttons and list rows; each shows a pressed state. */
public class DialogDrawables {

    public static final int BUTTON = R.drawable.dialog_button;
    public static final int BUTTON_LEFT = R.drawable.dialog_button_left;
    public static final int BUTTON_RIGHT = R.drawable.dialog_button_right;
    public static final int TOP = R.drawable.dialog_item_top;
    public static final int MIDDLE = R.drawable.dialog_item_middle;
    public static final int BOTTOM = R.drawable.dialog_item_bottom;
    public static final int SINGLE = R.drawable.dialog_item_single;
}
