package ui.dialog;

import com.cyberex.offlinetest.R;

/** Default text colours of the dialogs. */
public class DialogColors {

    public static final int PRIMARY = R.color.dialog_primary;
    public static final int SECONDARY = R.color.dialog_secondary;
}
