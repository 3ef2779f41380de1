/*
 * Draws one icon glyph over a standard button: a triangle, circle, pair of bars, rounded square or
 * play triangle, optionally inside a stroked ring. shapeType picks the glyph in onDraw. The
 * attributes read in applyAttributes give a default color for each type, and an explicit
 * shapeColor overrides it. The paints and rectangles are created only in applyAttributes, so a
 * view made with the one-argument constructor draws just the button. All sizes are fractions of
 * the current width and height, so the glyph scales with the view, and the setters update the
 * paints and call invalidate to redraw.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomAAVRShapeButton extends Button
{
	private Paint shapePaint = null;
	private Paint pathPaint = null;
	private Paint ringPaint = null;
	/**
	 * Scratch bounds reused by drawRing and by every single-shape case. Each draw sets all four
	 * edges, so nothing carries over between draws.
	 */
	private RectF leftBarBounds = null;
	private RectF rightBarBounds = null;
	
	private int shapeType = 1;
	private int shapeColor = 0xFFFF0000;
	private int ringColor = 0xFFFFFFFF;
	
	public CustomAAVRShapeButton(Context context)
	{
		super(context);
	}
	
	public CustomAAVRShapeButton(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		applyAttributes(context, attrs);
	}
	
	public CustomAAVRShapeButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context,attrs,defStyle);
        applyAttributes(context, attrs);
	}
	
	public void applyAttributes(Context context, AttributeSet attrs)
	{
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CustomAAVRShapeButton);
		
		// The type chooses the fallback color, and an explicit shapeColor attribute wins over it.
		// Example: type 5 with no shapeColor gets 0xFFFE3A3A, while types 9 and 10 get white.
		shapeType = a.getInteger(R.styleable.CustomAAVRShapeButton_shapeType, 1);
		switch (shapeType) {
			case 0: case 1: case 2: case 3: case 4: case 11: case 12: shapeColor = 0xFF496DFF; break;
			case 5: case 6: case 13: case 14: shapeColor = 0xFFFE3A3A; break;
			case 7: case 8: case 15: case 16: shapeColor = 0xFF3D61FC; break;
			case 9: case 10: shapeColor = 0xFFFFFFFF; break;
			default: shapeColor = 0xFFFF0000;
		}
		shapeColor = a.getColor(R.styleable.CustomAAVRShapeButton_shapeColor, shapeColor);
		ringColor = a.getColor(R.styleable.CustomAAVRShapeButton_ringColor, 0xFFFFFFFF);
		a.recycle();
		
		if(shapePaint == null)
		{
			shapePaint = new Paint();
		}
		this.shapePaint.setColor(this.shapeColor);
		shapePaint.setAntiAlias(true);
		
		if(pathPaint == null)
		{
			pathPaint = new Paint();
		}
		this.pathPaint.setColor(this.shapeColor);
		pathPaint.setAntiAlias(true);
		
		if(ringPaint == null)
		{
			ringPaint = new Paint();
		}
		this.ringPaint.setColor(this.ringColor);
		ringPaint.setAntiAlias(true);
		
		// Only the ring is stroked; the shape and path paints fill.
		ringPaint.setStyle(Paint.Style.STROKE);
		leftBarBounds = new RectF();
		rightBarBounds = new RectF();
	}
	
	public int getRingColor()
	{
		return this.ringColor;
	}
	
	public int getShapeColor()
	{
		return this.shapeColor;
	}
	
	public int getShapeType()
	{
		return this.shapeType;
	}
	
	@Override
	protected void onDraw(android.graphics.Canvas canvas)
	{
		super.onDraw(canvas);
		if(this.shapePaint == null || this.pathPaint == null || this.ringPaint == null)
		{
			return;
		}
		int width = this.getWidth();
		int height = this.getHeight();
		
		switch(this.shapeType)
		{
			// Type 0 and any unlisted type draw only the underlying button.
			default: break;
			
			case 1: // triangle pointing up
			case 2: // triangle pointing down
			case 3: // triangle pointing left
			case 4: // triangle pointing right
			{
				// The triangle's vertices sit a quarter of the width and height in from the edges,
				// and its corners are rounded by 2% of the shorter side. Example: a 200x100 view
				// gives xMid 50, yMid 25 and a 2px corner radius.
				float xMid = width/4.0f;
				float yMid = height/4.0f;
				float cornerRadius = 0f;
				if(width < height)
				{
					cornerRadius = 20f/1000f * (float)width;
				}
				else
				{
					cornerRadius = 20f/1000f * (float)height;
				}
				CornerPathEffect cpeffect = new CornerPathEffect(cornerRadius);
				this.pathPaint.setPathEffect(cpeffect);
				Path playPath = new Path();
				if(this.shapeType == 1)
				{
					playPath.moveTo(xMid,height-yMid);
					playPath.lineTo(width-xMid,height-yMid);
					playPath.lineTo(width/2,yMid);
					playPath.lineTo(xMid,height-yMid);
				}
				else if(this.shapeType == 2)
				{
					playPath.moveTo(xMid,yMid);
					playPath.lineTo(width-xMid,yMid);
					playPath.lineTo(width/2,height-yMid);
					playPath.lineTo(xMid,yMid);
				}
				else if(this.shapeType == 3)
				{
					playPath.moveTo(width-xMid,height-yMid);
					playPath.lineTo(xMid,height/2);
					playPath.lineTo(width-xMid,yMid);
					playPath.lineTo(width-xMid,height-yMid);
				}
				else
				{
					playPath.moveTo(xMid,height-yMid);
					playPath.lineTo(width-xMid,height/2);
					playPath.lineTo(xMid,yMid);
					playPath.lineTo(xMid,height-yMid);
				}
				playPath.close();
				canvas.drawPath(playPath, pathPaint);
			}
			break;
			
			case 5: // circle in shape color, with ring on 5
			case 6:
			{
				if(this.shapeType == 5)
				{
					this.drawRing(canvas,width,height);
				}
				// The oval spans 51.2% of each side, centered, with offset = side*(1-0.512)/2.
				// Example: width 200 gives leftOff 48.8, so the oval runs from 48.8 to 151.2; on a
				// non-square view it is an ellipse.
				float leftOff = width*(1.0f-512f/1000f)/2f;
				float topOff = height*(1.0f-512f/1000f)/2f;
				this.leftBarBounds.left = leftOff;
				this.leftBarBounds.top = topOff;
				this.leftBarBounds.right = width-leftOff;
				this.leftBarBounds.bottom = height-topOff;
				canvas.drawOval(this.leftBarBounds, this.shapePaint);
			}
			break;
			
			case 13: // circle in fixed red, with ring on 13
			case 14:
			{
				if(this.shapeType == 13)
				{
					this.drawRing(canvas,width,height);
				}
				// A fixed red is used whatever shapeColor is, so setShapeColor has no effect on
				// types 13 and 14.
				Paint redStopPaint = new Paint();
				redStopPaint.setColor(0xFFFE3A3A);
				redStopPaint.setAntiAlias(true);
				float leftOff = width*(1.0f-512f/1000f)/2f;
				float topOff = height*(1.0f-512f/1000f)/2f;
				this.leftBarBounds.left = leftOff;
				this.leftBarBounds.top = topOff;
				this.leftBarBounds.right = width-leftOff;
				this.leftBarBounds.bottom = height-topOff;
				canvas.drawOval(this.leftBarBounds, redStopPaint);
			}
			break;
			
			case 7: // two bars in shape color, with ring on 7
			case 8:
			{
				if(this.shapeType == 7)
				{
					this.drawRing(canvas,width,height);
				}
				// Each bar is 16% of the width and 51.4% of the height, centered and then shifted
				// left and right by 17.5% of the width, with corner radii of 3% of each side.
				// Example: width 200 gives leftOff 84 and barGap 35, so the bars span 49 to 81 and
				// 119 to 151.
				float leftOff = width*(1.0f-160f/1000f)/2f;
				float topOff = height*(1.0f-514f/1000f)/2f;
				float recRadius = 30f/1000f * (float)width;
				float recRadiusY = 30f/1000f * (float)height;
				float barGap = 175f/1000f * (float)width;
				this.leftBarBounds.left = leftOff - barGap;
				this.leftBarBounds.top = topOff;
				this.leftBarBounds.right = width-leftOff - barGap;
				this.leftBarBounds.bottom = height-topOff;
				this.rightBarBounds.left = leftOff + barGap;
				this.rightBarBounds.top = topOff;
				this.rightBarBounds.right = width-leftOff + barGap;
				this.rightBarBounds.bottom = height-topOff;
				canvas.drawRoundRect(this.leftBarBounds, recRadius, recRadiusY, this.shapePaint);
				canvas.drawRoundRect(this.rightBarBounds, recRadius, recRadiusY, this.shapePaint);
			}
			break;
			
			case 15: // two bars in fixed blue, with ring on 15
			case 16:
			{
				if(this.shapeType == 15)
				{
					this.drawRing(canvas,width,height);
				}
				Paint barPaint = new Paint();
				// A fixed blue is used, so setShapeColor has no effect on types 15 and 16.
				barPaint.setColor(0xFF3D61FC);
				barPaint.setAntiAlias(true);
				float leftOff = width*(1.0f-160f/1000f)/2f;
				float topOff = height*(1.0f-514f/1000f)/2f;
				float recRadius = 30f/1000f * (float)width;
				float recRadiusY = 30f/1000f * (float)height;
				float barGap = 175f/1000f * (float)width;
				this.leftBarBounds.left = leftOff - barGap;
				this.leftBarBounds.top = topOff;
				this.leftBarBounds.right = width-leftOff - barGap;
				this.leftBarBounds.bottom = height-topOff;
				this.rightBarBounds.left = leftOff + barGap;
				this.rightBarBounds.top = topOff;
				this.rightBarBounds.right = width-leftOff + barGap;
				this.rightBarBounds.bottom = height-topOff;
				canvas.drawRoundRect(this.leftBarBounds, recRadius, recRadiusY, barPaint);
				canvas.drawRoundRect(this.rightBarBounds, recRadius, recRadiusY, barPaint);
			}
			break;
			
			case 9: // rounded square, with ring on 9
			case 10:
			{
				if(this.shapeType == 9)
				{
					this.drawRing(canvas,width,height);
				}
				// The square covers 50.8% of each side, centered, with corners rounded by 3.3% of
				// the width and height.
				float leftOff = width*(1.0f-508f/1000f)/2f;
				float topOff = height*(1.0f-508f/1000f)/2f;
				float recRadius = 33f/1000f * (float)width;
				float recRadiusY = 33f/1000f * (float)height;
				this.leftBarBounds.left = leftOff;
				this.leftBarBounds.top = topOff;
				this.leftBarBounds.right = width-leftOff;
				this.leftBarBounds.bottom = height-topOff;
				canvas.drawRoundRect(this.leftBarBounds, recRadius, recRadiusY, this.shapePaint);
			}
			break;
			
			case 11: // play triangle, with ring on 11
			case 12:
			{
				if(this.shapeType == 11)
				{
					this.drawRing(canvas,width,height);
				}
				// Fixed fractions: the left edge at 36% of the width runs from 25.4% to 74.6% of
				// the height, and the tip sits at 78.5% of the width on the midline. It is drawn
				// with shapePaint, so it gets no corner rounding.
				float leftOff = width * .360f;
				float topOff = height * .254f;
				float bottomOff = height * .746f;
				float rightOff = width * .785f;
				float yMid = height * .5f;
				Path playPath = new Path();
				playPath.moveTo(leftOff,topOff);
				playPath.lineTo(leftOff,bottomOff);
				playPath.lineTo(rightOff,yMid);
				playPath.lineTo(leftOff,topOff);
				playPath.close();
				canvas.drawPath(playPath, shapePaint);
			}
			break;
			
			case 0:
			{
				// nothing to draw
			}
		}
	}
	
	/**
	 * If applyAttributes never ran, only the field changes and nothing is drawn. The stroke width
	 * is recomputed from the width on every drawRing call.
	 */
	public void setRingColor(int newColor)
	{
		this.ringColor = newColor;
		if(this.ringPaint != null)
		{
			this.ringPaint.setColor(this.ringColor);
		}
		this.invalidate();
	}
	
	/**
	 * Updates both fill and path paints, so triangles and the other glyphs change together.
	 */
	public void setShapeColor(int newColor)
	{
		this.shapeColor = newColor;
		if(this.shapePaint != null)
		{
			this.shapePaint.setColor(this.shapeColor);
		}
		if(this.pathPaint != null)
		{
			this.pathPaint.setColor(this.shapeColor);
		}
		this.invalidate();
	}
	
	/**
	 * The value is not range-checked, so an unlisted type draws nothing. The per-type default
	 * color from applyAttributes is not reapplied.
	 */
	public void setShapeType(int newShapeType)
	{
		this.shapeType = newShapeType;
		this.invalidate();
	}
	
	/**
	 * The stroke is 5.5% of the width. The inset averages 6.8% and 17.4% of each side and then
	 * halves the result, giving 6.05% per edge. Example: width 200 gives leftOff 12.1 and a stroke
	 * of 11, so the oval runs from 12.1 to 187.9.
	 */
	private void drawRing(android.graphics.Canvas canvas, int width, int height)
	{
	  if(this.ringPaint == null)
		  {
		  	return;
		  }
	  this.ringPaint.setStrokeWidth(55f/1000f * (float)width);
	  float insetPercW = 1.0f - 932f/1000f;
	  float insetPercH = 1.0f - 826f/1000f;
	  float leftOff = (float)width*insetPercW * 1f/2f + (float)width*insetPercH * 1f/2f;
	  float topOff = (float)height*insetPercW * 1f/2f + (float)height*insetPercH * 1f/2f;
	  leftOff = leftOff*.50f;
	  topOff = topOff*.50f;
	  this.leftBarBounds.left = leftOff;
	  this.leftBarBounds.top = topOff;
	  this.leftBarBounds.right = width-leftOff;
	  this.leftBarBounds.bottom = height-topOff;

	  canvas.drawOval(this.leftBarBounds, this.ringPaint);
	}

}
