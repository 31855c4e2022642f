package bestt.caption.callback;

/** Two numbers reported together, such as the soft keyboard's height and the screen's orientation. */
public interface IntPairCallback {

    void onIntPair(int first, int second);
}
