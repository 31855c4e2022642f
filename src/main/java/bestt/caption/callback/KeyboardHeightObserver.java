package bestt.caption.callback;

/** Told the soft keyboard's height (0 when hidden) and the screen's orientation. */
public interface KeyboardHeightObserver {

    /**
     * Treat a height of 0 as a hidden keyboard, not as a keyboard of no size.
     */
    void onKeyboardHeightChanged(int height, int orientation);
}
