/*
 * Declares Document accept and reject checks, a filter-key match and a label.
 */
package app.filter;

import org.jsoup.nodes.Document;

public interface FilterRule {

    boolean accepts(Document message);

    String getLabel();

    boolean acceptsKey(String filterKey);

    boolean rejects(Document message);

}
