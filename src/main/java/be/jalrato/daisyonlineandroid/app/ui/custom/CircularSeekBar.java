/*
 * Draws a ring-shaped seek bar and turns touches into progress values. The constructor sets up
 * three paints with sizes scaled by screen density. onDraw maps the progress to an arc and a
 * pointer dot, while onTouchEvent routes down, move and up events to moveTo. moveTo turns the
 * touch angle into a progress value and hands it to the private setProgress. Every progress
 * change, by touch or by code, redraws the view and reaches the listener.
 */
package be.jalrato.daisyonlineandroid.app.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import be.jalrato.daisyonlineandroid.R;

/**
 * A seek bar drawn as a ring, like a clock face: the progress runs clockwise from the top, and one
 * full turn is MAX (60, the minutes of an hour). Dragging anywhere on the view moves the pointer to
 * the angle of the touch.
 */
public class CircularSeekBar extends View {

    /**
     * Callbacks for a drag: start on touch down, progress on each change, and stop on up or
     * cancel.
     */
    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser);

        void onStopTrackingTouch(CircularSeekBar seekBar);

        void onStartTrackingTouch(CircularSeekBar seekBar);
    }

    private static final float MAX = 60f;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    /**
     * Pointer dot radius in pixels, also used as the inset from the view edge so the dot is not
     * clipped.
     */
    private float pointerRadius;

    private float progress;
    private OnCircularSeekBarChangeListener listener;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        float density = getResources().getDisplayMetrics().density;
        // 12 dp converted to pixels, e.g. 36 px at density 3.
        pointerRadius = 12 * density;

        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(8 * density);
        circlePaint.setColor(Color.LTGRAY);

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(8 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));

        pointerPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Values outside 0..MAX are drawn at the nearest end.
     */
    public void setProgress(float progress) {
        setProgress(progress, false);
    }

    public float getProgress() {
        return progress;
    }

    public void setPointerColor(int color) {
        pointerPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The ring radius leaves room for the pointer, e.g. a 300 by 200 px view with a 36 px
        // pointer gives 100 - 36 = 64 px.
        float radius = Math.min(getWidth(), getHeight()) / 2f - pointerRadius;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        ring.set(cx - radius, cy - radius, cx + radius, cy + radius);

        // Clamped sweep in degrees, e.g. progress 15 gives 90 and progress 75 gives 360.
        float sweep = 360f * Math.min(Math.max(progress, 0f), MAX) / MAX;
        canvas.drawOval(ring, circlePaint);
        // Canvas angles run clockwise from three o'clock, so -90 starts the arc at the top.
        canvas.drawArc(ring, -90f, sweep, false, progressPaint);

        // The pointer sits at the end of the arc; at sweep 90 the angle is 0, which places it
        // right of center.
        double angle = Math.toRadians(sweep - 90f);
        canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), pointerRadius, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar consumes no touch and changes no progress.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a surrounding scroll view from taking the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // Not treated as a drag, so a touch jumps straight to its angle with no guard
                // against crossing the top.
                moveTo(event.getX(), event.getY(), false);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX(), event.getY(), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The angle of the touch, clockwise from the top, gives the progress. A drag across the top
     * stops at the end it came from instead of jumping to the other end.
     */
    private void moveTo(float x, float y, boolean dragging) {
        // atan2 of the offsets from center gives degrees clockwise from the top: a touch right of
        // center gives 90, below gives 180, and left gives -90, which becomes 270.
        double degrees = Math.toDegrees(Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y));
        if (degrees < 0) {
            degrees += 360;
        }
        float value = (float) (degrees / 360 * MAX);
        // A jump of more than half a turn means the drag crossed the top: from 58, a touch at 1 is
        // 57 away, so the value stops at 60.
        if (dragging && Math.abs(value - progress) > MAX / 2) {
            value = progress > MAX / 2 ? MAX : 0f;
        }
        setProgress(value, true);
    }

    /**
     * Stores the value unclamped and notifies the listener even when the value has not changed.
     */
    private void setProgress(float progress, boolean fromUser) {
        this.progress = progress;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }
}
