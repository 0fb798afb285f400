/*
 * Plain holder for a gauge's label, total and current value.
 */
package mail.widget;

public final class GaugeValues {
    public String label;
    public long total;
    public long value;
}
