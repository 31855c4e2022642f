// Stand-in for the BoxedVertical seek bar library (not served by any registry): the vertical
// text-size slider of the quote maker, with the members its caller uses.
package abak.tr.com.boxedverticalseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical slider: a rounded box filled from the bottom up to its value. Dragging sets the
 * value within min..max (0..100 unless the layout gives android:max; android:progress is the
 * starting value, half of max when absent).
 */
public class BoxedVertical extends View {

    /** Told of each change of the value, and of the start and the end of a drag. */
    public interface OnValuesChangeListener {
        void onPointsChanged(BoxedVertical boxedVertical, int value);

        void onStartTrackingTouch(BoxedVertical boxedVertical);

        void onStopTrackingTouch(BoxedVertical boxedVertical);
    }

    private int min = 0;
    private int max = 100;
    private int value;
    private OnValuesChangeListener listener;
    private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public BoxedVertical(Context context) {
        this(context, null);
    }

    public BoxedVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        // android.R.attr.max comes before android.R.attr.progress, as obtainStyledAttributes needs.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max, android.R.attr.progress});
        max = array.getInt(0, max);
        value = Math.max(min, Math.min(max, array.getInt(1, max / 2)));
        array.recycle();
        backgroundPaint.setColor(Color.argb(96, 128, 128, 128));
        fillPaint.setColor(Color.WHITE);
    }

    public void setOnBoxedPointsChangeListener(OnValuesChangeListener listener) {
        this.listener = listener;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = Math.max(min, Math.min(max, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getWidth() / 4f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        rect.top = getHeight() - getHeight() * (value - min) / (float) (max - min);
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null)
                    listener.onStartTrackingTouch(this);
                updateFromTouch(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                updateFromTouch(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null)
                    listener.onStopTrackingTouch(this);
                return true;
        }
        return false;
    }

    private void updateFromTouch(float y) {
        float fraction = 1f - Math.max(0f, Math.min(1f, y / Math.max(1, getHeight())));
        int newValue = min + Math.round(fraction * (max - min));
        if (newValue != value) {
            value = newValue;
            invalidate();
            if (listener != null)
                listener.onPointsChanged(this, value);
        }
    }
}
