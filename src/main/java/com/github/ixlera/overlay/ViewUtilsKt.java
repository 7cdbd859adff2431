package com.github.ixlera.overlay;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.TypedValue;

public final class ViewUtilsKt {
    public static final boolean isPortrait(Context context) {
        Configuration configuration = null;
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                configuration = resources.getConfiguration();
            }
        }
        // ORIENTATION_PORTRAIT is 1. A null context or configuration counts as not portrait.
        return configuration != null && configuration.orientation == 1;
    }

    public static final int dpToPx(float dp) {
        // Unit 1 is COMPLEX_UNIT_DIP, using system metrics. The result is truncated: 10dp at
        // density 2.625 gives 26.25, so 26.
        return (int) TypedValue.applyDimension(1, dp, Resources.getSystem().getDisplayMetrics());
    }
}
