package app.account2;

/**
 * A factory of extra network interceptors for the login SDK's clients (the entries of
 * app.network2.NetworkModule.interceptors). The one implementation, EmptyCallbacks, adds none, and
 * NetworkModule asks nothing of its entries, so the interface declares no methods.
 */
public interface AccountCallbacks {
}
