package com.jalmetec.amazing.audio.voice.recorder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLayoutByHeight extends LinearLayout {
    public SquareLayoutByHeight(Context context) {
        super(context);
    }

    public SquareLayoutByHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Width is made to match the measured height, for example a 120 px height gives a 120 px
     * width, whatever the parent offers for width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// use the height spec for both dimensions, so the layout is square by height
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
