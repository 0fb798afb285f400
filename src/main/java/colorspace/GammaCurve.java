/*
 * Gamma transfer with two directions: mode 0 raises the input to 1/gamma, and any other mode
 * raises it to gamma. A negative input is clamped to 0 before the power is taken.
 */
package colorspace;

public final class GammaCurve implements InitCollector {
    public final int mode;
    public final double gamma;

    public GammaCurve(double d, int i) {
        this.mode = i;
        this.gamma = d;
    }

    @Override
    public final double transfer(double x) {
        int i = this.mode;
        double d = this.gamma;
        switch (i) {
            case 0:
                // With gamma 2.2 and x = 0.5 this gives about 0.73, while the other branch gives
                // about 0.22.
                return Math.pow(x < 0.0d ? 0.0d : x, 1.0d / d);
            default:
                return Math.pow(x < 0.0d ? 0.0d : x, d);
        }
    }
}
