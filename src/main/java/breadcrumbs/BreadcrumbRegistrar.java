/*
 * Implementation that registers nothing: each register call only reports, through c_2.a.b, that
 * the handler could not be registered.
 */
package breadcrumbs;

import u9.c_2;

import x9.p_2;

public final class BreadcrumbRegistrar implements BreadcrumbHandler {
    @Override // breadcrumbs.BreadcrumbHandler
    public final void register(p_2 handler) {
        c_2.a.b("Could not register handler for breadcrumbs events.", null);
    }
}
