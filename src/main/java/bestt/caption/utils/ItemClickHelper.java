/*
 * Reports taps on RecyclerView rows without consuming any touch. A GestureDetector recognises
 * single taps, and the row under the touch point is mapped to its adapter position before the
 * callback is called.
 */
package bestt.caption.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/** Turns a tap on a RecyclerView row into onItemClick(row view, adapter position). */
public class ItemClickHelper implements RecyclerView.OnItemTouchListener {

    public interface ItemClickCallback {
        void onItemClick(View view, int position);
    }

    private ItemClickCallback callback;
    private GestureDetector gestureDetector;

    public ItemClickHelper(Context context, ItemClickCallback callback) {
        this.callback = callback;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // True here makes onTouchEvent return true for the ACTION_UP of a single tap,
                // which is when the click is delivered.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (gestureDetector.onTouchEvent(e) && childView != null) {
            int position = recyclerView.getChildAdapterPosition(childView);
            // A row being removed or not yet bound has NO_POSITION and is skipped.
            if (position != RecyclerView.NO_POSITION)
                callback.onItemClick(childView, position);
        }
        // Always false, so scrolling and the rows' own clicks still see every event.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
