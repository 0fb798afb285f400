package bubble;

/**
 * Hears when the bubble view's content wraps onto a different number of lines.
 */
public interface OnChangeNumberOfLinesListener {
    void onChangeNumberOfLines(int numbers);
}
