package com.github.ixlera.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.r;

import camera.f_2;

public final class FlashBtn extends r {

    public FlashBtn(Context context, AttributeSet attrs) {
        // Defaults to the image button style when inflated from XML.
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public FlashBtn(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setImageResource(f_2.b);

        // Replaces whatever background that style supplies.
        setBackgroundColor(android.graphics.Color.TRANSPARENT);
    }

}
