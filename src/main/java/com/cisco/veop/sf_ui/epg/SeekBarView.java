package com.cisco.veop.sf_ui.epg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar: a track over a range of values, filled from the start of the range up to the value,
 * with an optional thumb at the value. A seekable bar follows touches within its seek range and
 * reports them to its listener. Horizontal bars run from left to right, vertical ones from bottom
 * to top; the padding is kept clear.
 */
public class SeekBarView extends View {

    /** keyCode is KeyEvent.KEYCODE_UNKNOWN for touches. */
    public interface SeekBarListener {
        void onSeekStarted(SeekBarView sender, long currentValue, int keyCode);

        void onSeekChanged(SeekBarView sender, long currentValue, int keyCode);

        void onSeekEnded(SeekBarView sender, long currentValue, int keyCode);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect rect = new Rect();
    private final RectF track = new RectF();

    private boolean seekable = true;
    private boolean horizontal = true;
    private long minValue = 0;
    private long minSeekValue = 0;
    private long maxValue = 0;
    private long maxSeekValue = 0;
    private long value = 0;
    private int backgroundColor = 0;
    private int color = 0;
    private int accentColor = 0;
    private int trackSize = 0;
    private int thumbSize = 0;
    private SeekBarListener listener = null;

    public SeekBarView(Context context) {
        super(context);
    }

    public void setSeekBarIsSeekable(boolean seekable) {
        this.seekable = seekable;
    }

    public void setSeekBarIsHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
        invalidate();
    }

    /** The bar spans minValue..maxValue; seeking stays within minSeekValue..maxSeekValue. */
    public void setRange(long minValue, long minSeekValue, long maxValue, long maxSeekValue) {
        this.minValue = minValue;
        this.minSeekValue = minSeekValue;
        this.maxValue = maxValue;
        this.maxSeekValue = maxSeekValue;
        setSeekBarValue(value);
    }

    /** The value is kept within the seek range. */
    public void setSeekBarValue(long value) {
        this.value = Math.max(minSeekValue, Math.min(maxSeekValue, value));
        invalidate();
    }

    /** The track, its filled part and the thumb. */
    public void setColors(int backgroundColor, int color, int accentColor) {
        this.backgroundColor = backgroundColor;
        this.color = color;
        this.accentColor = accentColor;
        invalidate();
    }

    /** The thickness of the track and the diameter of the thumb (0: no thumb), in px. */
    public void setTrackSizes(int trackSize, int thumbSize) {
        this.trackSize = trackSize;
        this.thumbSize = thumbSize;
        invalidate();
    }

    public void setSeekBarListener(SeekBarListener listener) {
        this.listener = listener;
    }

    /** Sets the rect to draw the bar in, given the view's bounds: by default the bounds inside the padding. */
    protected void adjustRect(Rect rect) {
        rect.set(rect.left + getPaddingLeft(), rect.top + getPaddingTop(), rect.right - getPaddingRight(), rect.bottom - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        rect.set(0, 0, getWidth(), getHeight());
        adjustRect(rect);
        final float position = position(value);
        final float radius = trackSize / 2.0f;
        if (horizontal) {
            track.set(rect.left, rect.exactCenterY() - radius, rect.right, rect.exactCenterY() + radius);
        } else {
            track.set(rect.exactCenterX() - radius, rect.top, rect.exactCenterX() + radius, rect.bottom);
        }
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(track, radius, radius, paint);
        if (horizontal) {
            track.right = position;
        } else {
            track.top = position;
        }
        paint.setColor(color);
        canvas.drawRoundRect(track, radius, radius, paint);
        if (thumbSize > 0) {
            paint.setColor(accentColor);
            canvas.drawCircle(horizontal ? position : track.centerX(), horizontal ? track.centerY() : position, thumbSize / 2.0f, paint);
        }
    }

    /** Where the value lies on the bar, in px. */
    private float position(long value) {
        final float fraction = maxValue > minValue ? (float) (value - minValue) / (maxValue - minValue) : 0.0f;
        return horizontal ? rect.left + fraction * rect.width() : rect.bottom - fraction * rect.height();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!seekable) {
            return super.onTouchEvent(event);
        }
        rect.set(0, 0, getWidth(), getHeight());
        adjustRect(rect);
        final float fraction = horizontal ? (event.getX() - rect.left) / Math.max(1, rect.width())
                : (rect.bottom - event.getY()) / Math.max(1, rect.height());
        setSeekBarValue(minValue + Math.round(fraction * (maxValue - minValue)));
        if (listener != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    listener.onSeekStarted(this, value, KeyEvent.KEYCODE_UNKNOWN);
                    break;
                case MotionEvent.ACTION_MOVE:
                    listener.onSeekChanged(this, value, KeyEvent.KEYCODE_UNKNOWN);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    listener.onSeekEnded(this, value, KeyEvent.KEYCODE_UNKNOWN);
                    break;
                default:
                    break;
            }
        }
        return true;
    }
}
