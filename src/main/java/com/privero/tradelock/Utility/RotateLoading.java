/*
 * Custom view that draws a 270 degree arc and turns it while started. start sets the flag and
 * invalidates; each onDraw then draws the arc, moves its start angle and asks for the next
 * animation frame. The loop runs until stop makes onDraw return early.
 */
package com.privero.tradelock.Utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

// a spinning arc shown while waiting
public class RotateLoading extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean isStart = false;
    private float angle = 0;

    public RotateLoading(Context context) {
        super(context);
        init();
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 6 dp converted to pixels, e.g. 12 px at density 2.
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFFFFFFFF);
    }

    public void setLoadingColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void start() {
        isStart = true;
        invalidate();
    }

    public void stop() {
        isStart = false;
        invalidate();
    }

    public boolean isStart() {
        return isStart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isStart)
            return;
        // Insets the arc by half the stroke so its edge is not clipped. With a 12 px stroke on a
        // 100 px view, the oval spans 6 to 94.
        float half = paint.getStrokeWidth() / 2;
        rect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(rect, angle, 270, false, paint);
        // Turns 6 degrees per frame, so a full turn takes 60 frames.
        angle = (angle + 6) % 360;
        postInvalidateOnAnimation();
    }
}
