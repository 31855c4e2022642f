/*
 * Measures the soft keyboard with a zero-width popup window as tall as the screen that resizes for
 * the keyboard. On each layout of that popup it subtracts the bottom of the popup's visible frame
 * from the screen height and reports the difference. The popup only appears once start is called
 * after the activity's window has a token. close clears the callback before dismissing, so later
 * layouts report nothing.
 */
package bestt.caption.utils;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import bestt.caption.callback.KeyboardHeightObserver;

/**
 * Watches the soft keyboard: an invisible full-height popup that resizes with the keyboard reports
 * onKeyboardHeightChanged(keyboard height in px, 0 when hidden; the screen's orientation).
 */
public class KeyboardHeightProvider implements ViewTreeObserver.OnGlobalLayoutListener {

    private Activity activity;
    private View popupView;
    private PopupWindow popupWindow;
    private KeyboardHeightObserver callback;

    public KeyboardHeightProvider(Activity activity) {
        this.activity = activity;
        popupView = new View(activity);
        // Zero width keeps the popup out of sight; only its height, cut short by the keyboard,
        // matters.
        popupWindow = new PopupWindow(popupView, 0, WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Resizing for the keyboard makes the visible frame's bottom rise to the keyboard's top.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /** Shows the popup; call it once the activity's window is attached (e.g. from a post()). */
    public void start() {
        View parent = activity.findViewById(android.R.id.content);
        // Without a window token start does nothing and has to be called again later.
        if (!popupWindow.isShowing() && parent.getWindowToken() != null)
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
    }

    public void close() {
        callback = null;
        popupWindow.dismiss();
    }

    public void setCallback(KeyboardHeightObserver callback) {
        this.callback = callback;
    }

    @Override
    public void onGlobalLayout() {
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        Rect rect = new Rect();
        popupView.getWindowVisibleDisplayFrame(rect);
        if (callback != null)
            callback.onKeyboardHeightChanged(screenSize.y - rect.bottom,
                    activity.getResources().getConfiguration().orientation);
    }
}
