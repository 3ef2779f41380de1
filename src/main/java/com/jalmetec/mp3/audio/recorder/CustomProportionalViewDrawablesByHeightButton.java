/*
 * Button that rescales its compound drawables on every measure pass so their height matches the
 * height from the measure spec, keeping each drawable's width-to-height ratio. onMeasure runs the
 * resize before the normal button measurement.
 */
package com.jalmetec.mp3.audio.recorder;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class CustomProportionalViewDrawablesByHeightButton extends Button {
    public CustomProportionalViewDrawablesByHeightButton(Context context) {
        super(context);
    }

    public CustomProportionalViewDrawablesByHeightButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomProportionalViewDrawablesByHeightButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomProportionalViewDrawablesByHeightButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void resizeDrawables(int widthMeasureSpec, int heightMeasureSpec) {
        View.MeasureSpec.getSize(widthMeasureSpec);
        int hSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
        final Drawable[] drawables = getCompoundDrawables();
        for(Drawable drawable : drawables) {
            if (drawable == null)
                continue;
            final Rect bounds = drawable.getBounds();
            // The ratio comes from the bounds the drawable had before this pass; for example,
            // 20x10 bounds with a 48px height spec give ratio 2, so right = left + 96 and bottom =
            // top + 48.
            final float ratio = (float)bounds.width()/bounds.height();
            // scale each drawable to the height, keeping its aspect ratio
            bounds.right = bounds.left + Math.round(ratio*hSpecSize);
            bounds.bottom = bounds.top + Math.round(hSpecSize);
            drawable.setBounds(bounds);
        }
        // Setting the array back in left, top, right, bottom order makes the button pick up the
        // new bounds.
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        resizeDrawables(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
