/*
 * On/off switch whose string form is its one-letter code, Y or N.
 */
package mail.widget;

public enum SwitchState {
    ON("Y"), OFF("N");

    public final String code;

    private SwitchState(String code) {
        this.code = code;
    }

    @Override
    public final String toString() {
        return code;
    }
}
