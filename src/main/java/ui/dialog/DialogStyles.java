package ui.dialog;

import com.cyberex.offlinetest.R;

/** Window themes of the dialogs. */
public class DialogStyles {

    public static final int ALERT = R.style.DialogAlertStyle;
    public static final int LIST = R.style.DialogListStyle;
}
