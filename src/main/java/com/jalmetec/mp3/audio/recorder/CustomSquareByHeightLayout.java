/*
 * LinearLayout that measures itself as a square sized from the height constraint.
 */
package com.jalmetec.mp3.audio.recorder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomSquareByHeightLayout extends LinearLayout {
    public CustomSquareByHeightLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the height spec as the width spec too gives both sides the same constraint, so
        // an exact 200px height yields a 200x200 layout.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }

    public CustomSquareByHeightLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomSquareByHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
