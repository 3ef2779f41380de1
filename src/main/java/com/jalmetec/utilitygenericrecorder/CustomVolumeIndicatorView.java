/*
 * Shows a level by painting an opaque black rectangle from the top of the button downward,
 * covering the part above the current percentage. The percent comes from XML or set_VolumePercent
 * and is clamped to 0 through 100 both ways; onDraw scales the rectangle to it. The paint is
 * created only in applyAttributes, so a view made with the one-argument constructor draws just the
 * button.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomVolumeIndicatorView extends Button {
	private int volumePercent = 0;
	private Paint fillPaint = null;
	private RectF fillBounds = null;
	
	public CustomVolumeIndicatorView(Context context)
	{
		super(context);
	}
	
	public CustomVolumeIndicatorView(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		applyAttributes(context, attrs);
	}
	
	public CustomVolumeIndicatorView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context,attrs,defStyle);
        applyAttributes(context, attrs);
	}
	
	public void applyAttributes(Context context, AttributeSet attrs)
	{
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CustomVolumeIndicatorView);
		
		this.volumePercent = a.getInteger(R.styleable.CustomVolumeIndicatorView_volumePercent, 0);
		this.volumePercent = clampPercent(this.volumePercent);
		a.recycle();

		if(this.fillPaint == null)
		{
			this.fillPaint = new Paint();
		}

		this.fillPaint.setColor(0xFF000000);
		this.fillPaint.setAntiAlias(true);
		this.fillBounds = new RectF();
	}

	public int get_VolumePercent()
	{
		return this.volumePercent;
	}

	@Override
	protected void onDraw(android.graphics.Canvas canvas)
	{
		super.onDraw(canvas);
		if(this.fillPaint == null)
		{
			return;
		}

		int width = this.getWidth();
		int height = this.getHeight();
		// Example: 30 percent on a 200px-tall view gives a bottom of 0.7*200 = 140, so the top
		// 140px are covered. 100 covers nothing and 0 covers the whole view.
		float fillLevelPercent = 1f - ((float)this.volumePercent / 100f);
		this.fillBounds.left = 0f;
		this.fillBounds.top = 0f;
		this.fillBounds.right = width;
		this.fillBounds.bottom = height * fillLevelPercent;
		canvas.drawRect(this.fillBounds, this.fillPaint);
	}

	public void set_VolumePercent(int newVolumePercent)
	{
		this.volumePercent = clampPercent(newVolumePercent);
		this.invalidate();
	}

	/**
	 * Keeps the value within 0 to 100, so the fill fraction in onDraw stays between 0 and 1.
	 */
	private int clampPercent(int value)
	{
		if(value < 0)
		{
			value = 0;
		}
		if(value > 100)
		{
			value = 100;
		}
		return value;
	}
}
