/*
 * Full-size gesture pad. Touch and hover events pass through handleMotion to handleTouch, which
 * draws the stroke into an offscreen alpha-only bitmap that onDraw copies to the screen. When a
 * stroke ends, its displacement is classified as up, down, left or right and sent to MainService
 * as record, stop, pause-or-record or play, and the drawing is erased. ensureBitmap builds the
 * bitmap from onSizeChanged and onWindowFocusChanged, and the bitmap is dropped on detach; until
 * it exists, events are swallowed without drawing.
 */
package com.jalmetec.mp3.audio.recorder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.jalmetec.utilitygenericrecorder.MainService;

public class DrawView extends View {
    private Context context = null;

    private android.graphics.Canvas canvas = null;
    private Bitmap bitmap = null;
    /**
     * Size of the current bitmap; handleTouch uses these values as its bounds, and zero means
     * there is no bitmap and so no drawing.
     */
    int bitmapWidth = 0;
    int bitmapHeight = 0;
    private Paint paint  = null;

    /**
     * Stroke state: lastX/lastY hold the point the next segment starts from, and downX/downY hold
     * where the stroke began, for the gesture direction.
     */
    boolean drawing = false;
    float lastX = 0;
    float lastY = 0;
    float downX = 0;
    float downY = 0;

    public DrawView(Context context) {
        this(context, null, 0);
    }

    /**
     * Drops focus now and requests it again 500 ms later. The Handler binds to the calling
     * thread's Looper, so this must run on a thread that has one, and the activity's layout must
     * contain R.id.drawView.
     */
    public static void refocusView(Activity activity) {
        final View view = activity.findViewById(R.id.drawView);
        view.clearFocus();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
            }
        };
        Handler handler = new Handler();
        int delay = 500; // milliseconds
        handler.postDelayed(runnable, delay);
    }

    private static void sendGestureLeft(Context context) {
        // A left swipe while recording is paused does nothing.
        if (MainService.state != MainService.RecorderState.RECORDING_PAUSED)
            MainService.sendPauseOrRecord(context, false);
    }

    private static void sendGestureRight(Context context) {
        MainService.sendPlayWithParameters(context, false);
    }

    private static void sendGestureUp(Context context) {
        MainService.sendRecord(context, false);
    }

    private static void sendGestureDown(Context context) {
        MainService.sendStop(context, false);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        resetBitmap();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null)
            canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return true; // Stop the event from being dispatched back to a node.
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return handleMotion(event, false);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ensureBitmap(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleMotion(event, true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        ensureBitmap(getWidth(),getHeight());
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    public DrawView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Because the bitmap is ALPHA_8, strokes store only coverage and onDraw paints them in
        // this paint's white; the 32px width is why invalidation pads by 16px.
        paint = createPaint(Color.WHITE, 32);
        this.context = context;
    }

    private void resetStroke() {
        drawing = false;
        lastX = 0;
        lastY = 0;
        downX = 0;
        downY = 0;
    }

    private void resetBitmap() {
        canvas = null;
        bitmap = null;
        bitmapWidth = 0;
        bitmapHeight = 0;
    }

    /**
     * Screen area covered by the latest segment, reused across events to limit invalidation.
     */
    private final RectF dirtyRect = new RectF();

    /**
     * Resets the rect to the box spanned by the last point and the given point, before
     * extendDirtyRect grows it over the batched samples.
     */
    private void expandDirtyRect(float historicalX, float historicalY) {
        dirtyRect.left = Math.min(lastX, historicalX);
        dirtyRect.right = Math.max(lastX, historicalX);
        dirtyRect.top = Math.min(lastY, historicalY);
        dirtyRect.bottom = Math.max(lastY, historicalY);
    }

    /**
     * Rebuilds only when the bitmap is missing or the size has changed, and a rebuild discards
     * anything drawn; a zero or negative size drops the bitmap.
     */
    private void ensureBitmap(int bw, int bh) {
        if (bw > 0 && bh > 0) {
            if (canvas == null || bitmap == null || bitmapWidth != bw || bitmapHeight != bh) {
                bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ALPHA_8);
                canvas = new Canvas(bitmap);
                bitmapWidth = bw;
                bitmapHeight = bh;
                invalidate();
            }
        } else
            resetBitmap();
    }

    public boolean handleTouch(MotionEvent event, boolean realTouch) {
        final float x = event.getX(), y = event.getY();
        // Without a bitmap both values are zero, so the whole event is skipped, though it is still
        // reported as handled.
        final float w = bitmapWidth, h = bitmapHeight;
        if (w > 0 && h > 0) {
            // The first in-bounds point starts a stroke there; a point outside the bitmap ends
            // drawing, so a move or up outside neither draws nor triggers a gesture.
            if (x >= 0 && y >= 0 && x < w && y < h) {
                if (!drawing) {
                    lastX = x;
                    lastY = y;
                    drawing = true;
                }
            } else {
                drawing = false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_HOVER_ENTER:
                    // Refocusing happens only when the view was built with an Activity context.
                    if (context instanceof Activity)
                        refocusView((Activity)context);
                    // The canvas is non-null here because a bitmap size above zero is only ever
                    // set together with the canvas.
                    canvas.drawPoint(x, y, paint);
                    downX = x;
                    downY = y;
                    drawing = true;
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_HOVER_MOVE:
                    // Joins the last point to each batched historical sample in order, then to the
                    // current point, so fast moves still draw a continuous line.
                    if (drawing) {
                        expandDirtyRect(x, y);

                        final int historyLen = event.getHistorySize();
                        for (int i = 0; i < historyLen; i++) {
                            final float historicalX = event.getHistoricalX(i);
                            final float historicalY = event.getHistoricalY(i);
                            canvas.drawLine(lastX, lastY, historicalX, historicalY, paint);
                            extendDirtyRect(historicalX, historicalY);

                            lastX = historicalX;
                            lastY = historicalY;
                        }

                        canvas.drawLine(lastX, lastY, x, y, paint);
                        extendDirtyRect(x, y);
                    }
                    // Pads by 16px, half the stroke width, so round caps are repainted; a segment
                    // from (100,100) to (140,120) invalidates (84,84)-(156,136). When not drawing,
                    // the previous rect is invalidated again.
                    invalidate(
                            (int) (dirtyRect.left - 16.0f),
                            (int) (dirtyRect.top - 16.0f),
                            (int) (dirtyRect.right + 16.0f),
                            (int) (dirtyRect.bottom + 16.0f)
                    );
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                case MotionEvent.ACTION_UP:
                    if (drawing) {
                        expandDirtyRect(x, y);

                        final int historyLen = event.getHistorySize();
                        for (int i = 0; i < historyLen; i++) {
                            final float historicalX = event.getHistoricalX(i);
                            final float historicalY = event.getHistoricalY(i);
                            canvas.drawLine(lastX, lastY, historicalX, historicalY, paint);
                            extendDirtyRect(historicalX, historicalY);
                            lastX = historicalX;
                            lastY = historicalY;
                        }

                        canvas.drawLine(lastX, lastY, x, y, paint);
                        extendDirtyRect(x, y);

                        // lastX/lastY here are the last historical sample, or the previous event's
                        // point if there is none, not the final x and y.
                        final float dx = lastX - downX, dy = lastY - downY;
                        // Example: a stroke down at (100,500) with last point (110,100) in a
                        // 1000x800 view gives dx 10 and dy -400; the threshold is 240, and |dy| =
                        // 400 passes it.
                        final float idx = Math.abs(dx), idy = Math.abs(dy), wh = 0.3f * Math.min(w, h);
                        // strokes shorter than 30% of the smaller side are ignored
                        if (!(idx >= wh || idy >= wh)) {}
                        else {
                            // classify the stroke direction by the two diagonals
                            final boolean j = -dy >= dx, k = -dy >= -dx;
                            // Screen y grows downward, so -dy is upward travel. j and k both hold
                            // when upward travel beats sideways travel either way, as in the
                            // example (400 >= 10 and 400 >= -10), which gives up. Only j means
                            // leftward travel dominates, only k means rightward, and neither means
                            // downward.
                            if (j && k)
                                sendGestureUp(context);
                            else if (j && !k)
                                sendGestureLeft(context);
                            else if (!j && k)
                                sendGestureRight(context);
                            else
                                sendGestureDown(context);
                        }
                    }
                    // Each stroke is erased when it ends, so it shows only while being drawn;
                    // clear also resets the stroke state.
                    drawing = false;
                    clear(context);
                    break;
            }
            // Every handled action, including a down, records its point as the start of the next
            // segment.
            lastX = x;
            lastY = y;
        }
        return true;
    }

    /**
     * Round caps make the single point drawn on down appear as a dot of the given diameter.
     */
    private Paint createPaint(int argb, float diameter) {
        android.graphics.Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setAntiAlias(true);
        p.setColor(argb);
        p.setStrokeWidth(diameter);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeJoin(Paint.Join.ROUND);
        return p;
    }

    private void extendDirtyRect(float historicalX, float historicalY) {
        if (historicalX < dirtyRect.left) {
            dirtyRect.left = historicalX;
        } else if (historicalX > dirtyRect.right) {
            dirtyRect.right = historicalX;
        }
        if (historicalY < dirtyRect.top) {
            dirtyRect.top = historicalY;
        } else if (historicalY > dirtyRect.bottom) {
            dirtyRect.bottom = historicalY;
        }
    }

    public void clear(Context context) {
        resetStroke();
        if (canvas != null)
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();
    }

    public boolean handleMotion(final MotionEvent event, final boolean realTouch) {
        // short pause before handling each motion event
        try { Thread.sleep(10); } catch (InterruptedException e) {}
        return handleTouch(event, realTouch);
    }
}
