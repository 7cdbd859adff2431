/*
 * Dialog set up in its constructor to show no title, use the full-screen flag and have a
 * transparent background. Its window takes the display width and the display height minus the
 * status bar height. BaseActivity uses it as the loading dialog and sets its content after
 * construction.
 */
package com.cyberex.offline.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class FullScreenDialog extends Dialog {

    public FullScreenDialog(Context context) {
        super(context);
        // requestWindowFeature must come before any content is added, so the window is configured
        // here, before callers call setContentView.
        setupWindow(context);
    }

    /**
     * Makes the window full screen and transparent.
     */
    private void setupWindow(Context context) {
        // No default title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Full screen
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        // Transparent background
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        // Full width; full height less the status bar
        Window window = getWindow();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();

        // For example, a 2000 px tall display with a 60 px status bar gives 1940. If the status
        // bar height cannot be found it is 0, and the full display height is used.
        params.height = display.getHeight() - getStatusBarHeight(getContext());
        params.width = display.getWidth();

        window.setAttributes(params);
    }

    /**
     * Looks up the platform `status_bar_height` dimension by name. Returns 0 if the context is
     * null or both lookups fail.
     */
    public int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int result = 0;
        try {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Throwable e) {
            result = 0;
        }
        // Reached only when the public lookup found nothing or threw.
        if (result == 0) {
            // Fallback: reflection on the system's internal resources
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                // The field's value is a resource id, which is then converted to a pixel size.
                int x = Integer.parseInt(field.get(obj).toString());
                if (x > 0) {
                    result = context.getResources().getDimensionPixelSize(x);
                }
            } catch (Throwable e) {
                result = 0;
            }
        }
        return result;
    }
}
