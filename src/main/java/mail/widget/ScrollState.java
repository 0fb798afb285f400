/*
 * Three scroll phases: idle, scrolling under touch, and fling.
 */
package mail.widget;

public enum ScrollState {
    SCROLL_STATE_IDLE,
    SCROLL_STATE_TOUCH_SCROLL,
    SCROLL_STATE_FLING;

}
