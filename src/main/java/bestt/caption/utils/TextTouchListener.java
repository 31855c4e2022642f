/*
 * Moves a view by setting its x and y from raw screen touch positions, so the drag stays steady
 * while the view itself moves under the finger.
 */
package bestt.caption.utils;

import android.view.MotionEvent;
import android.view.View;

/** Drags the given view with the finger, kept inside its parent's bounds. */
public class TextTouchListener implements View.OnTouchListener {

    private View view;
    private float offsetX, offsetY;

    public TextTouchListener(View view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps the gap between the view and the finger so the view does not jump to the
                // touch point.
                offsetX = view.getX() - event.getRawX();
                offsetY = view.getY() - event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                View parent = (View) view.getParent();
                // Example: parent 500 wide, view 100, finger at 450 with offset -10 gives min(440,
                // 400) = 400.
                float x = Math.min(event.getRawX() + offsetX, parent.getWidth() - view.getWidth());
                float y = Math.min(event.getRawY() + offsetY, parent.getHeight() - view.getHeight());
                view.setX(Math.max(0, x));
                view.setY(Math.max(0, y));
                break;
        }
        // Consumes every event, so this view gets the rest of the gesture.
        return true;
    }
}
