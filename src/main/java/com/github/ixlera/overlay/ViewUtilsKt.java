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
        // A null context or configuration counts as not portrait.
        return configuration != null && configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static final int dpToPx(float dp) {
        // Uses system metrics. The result is truncated: 10dp at density 2.625 gives 26.25, so 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }
}
