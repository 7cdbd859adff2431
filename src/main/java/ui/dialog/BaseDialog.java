package ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Shared state of the app's dialogs. Subclasses inflate contentView and create dialog in their
 * constructors.
 */
public class BaseDialog {

    protected Context context;
    protected Dialog dialog;
    protected View contentView;

    public BaseDialog(Context context) {
        this.context = context;
    }

    /**
     * Sets the dialog window's width to ratio times the screen width. Call after dialog is created.
     */
    protected void applyWidthRatio(double ratio) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (getScreenWidth() * ratio);
        window.setAttributes(lp);
    }

    protected int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    protected int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Converts dp to pixels, rounded. */
    protected int dp(int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
