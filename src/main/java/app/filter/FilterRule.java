package app.filter;

import filter.FilterTarget;

public interface FilterRule {

    boolean accepts(FilterTarget message);

    String getLabel();

    boolean acceptsKey(String filterKey);

    /**
     * Nothing in this interface ties rejects to being the negation of accepts.
     */
    boolean rejects(FilterTarget message);

}
