/*
 * Image button that starts with the torch-off icon on a transparent background; the two-argument
 * constructor, used for layout inflation, passes the platform image button style.
 */
package com.github.ixlera.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import camera.R;

public final class FlashBtn extends AppCompatImageButton {

    public FlashBtn(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public FlashBtn(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setImageResource(R.drawable.ic_torch_off);

        setBackgroundColor(android.graphics.Color.TRANSPARENT);
    }

}
