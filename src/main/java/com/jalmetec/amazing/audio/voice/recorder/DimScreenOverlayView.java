/*
 * A view that can swallow touch and hover input so that it never reaches the views beneath it, and
 * that adds nothing of its own to accessibility events. setTouchEnabled switches the input
 * handling at any time, while the accessibility handling is fixed.
 */
package com.jalmetec.amazing.audio.voice.recorder;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

public class DimScreenOverlayView extends View {
	private boolean touchEnabled = true;

	public DimScreenOverlayView(Context context) {

		this(context, null /* AttributeSet */, 0 /* Default Style */);
	}

	public DimScreenOverlayView(Context context, AttributeSet attrs) {
		this(context, attrs, 0 /* Default Style */);
	}

	public DimScreenOverlayView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {

	}

	public void setTouchEnabled(boolean enabled) {
		this.touchEnabled = enabled;
	}
	
	

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		// Returning true skips the default population step, so this view contributes no text to
		// accessibility events.
		return true;
	}

	@Override
	public boolean onHoverEvent(MotionEvent event) {
		// Hover events are handed on only from API 14 and only while touch is enabled; otherwise
		// returning true consumes them here.
		if (touchEnabled && Build.VERSION.SDK_INT >= 14)
			return super.onHoverEvent(event);
		else
			return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (touchEnabled)
			return super.onTouchEvent(event);
		else
			return true;
	}

}
