/*
 * LinearLayout that measures itself as a square sized from the width constraint.
 */
package com.jalmetec.mp3.audio.recorder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomSquareByWidthLayout extends LinearLayout {
    public CustomSquareByWidthLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec too gives both sides the same constraint, so
        // an exact 300px width yields a 300x300 layout.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public CustomSquareByWidthLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomSquareByWidthLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
