/*
 * Contract for registering a p_2 handler to receive breadcrumb events.
 */
package breadcrumbs;

import x9.p_2;

public interface BreadcrumbHandler {
    void register(p_2 handler);
}
