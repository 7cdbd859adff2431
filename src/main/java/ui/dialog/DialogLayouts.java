/*
 * Resource ids of the three layouts the dialogs inflate: alert, text input and item list.
 */
package ui.dialog;

import com.cyberex.offlinetest.R;

/** Layouts inflated by the dialogs. */
public class DialogLayouts {

    public static final int ALERT = R.layout.dialog_alert;
    public static final int INPUT = R.layout.dialog_input;
    public static final int LIST = R.layout.dialog_list;
}
