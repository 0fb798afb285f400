/*
 * ApiException subclass that only forwards its code and field to the parent constructor.
 */
package app.ui.model;

public final class SectionHeader extends ApiException {

    public SectionHeader(int code, String field) {
        super(code, field);
    }

}
