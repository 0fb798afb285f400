package net.daum.android.solmail.widget;

/**
 * Favorite flag with a one-letter code, Y for ON and N for OFF. toString returns the code and
 * equals(String) compares against it.
 */
public enum StarType {
    ON("Y"), OFF("N");

    private final String value;

    StarType(String value) {
        this.value = value;
    }

    public final String toString() {
        return this.value;
    }

    public final boolean equals(String value) {
        return toString().equals(value);
    }

    /**
     * Any input other than Y, including null, parses as OFF.
     */
    public static StarType parse(String str) {
        return StarType.ON.toString().equals(str) ? StarType.ON : StarType.OFF;
    }
}
