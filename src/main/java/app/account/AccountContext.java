/*
 * Bundles an HttpRequest (store) and an HttpResponse (session) into one pair, fixed at
 * construction.
 */
package app.account;

import net.garrobex.HttpResponse;
import net.jalvovia.HttpRequest;

public final class AccountContext {

	public final HttpRequest store;

	public final HttpResponse session;

	public AccountContext(HttpRequest store, HttpResponse session) {
		this.store = store;
		this.session = session;
	}

}
