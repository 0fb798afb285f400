package app.delegate;

import connect.ConnectCallback;

// ConnectManager 를 보관하는 ConnectCallback 구현.
public final class DelegatingCallback implements ConnectCallback {

    public final ConnectManager delegate;

    /**
     * Stores the manager as given; null is not checked here.
     */
    public DelegatingCallback(ConnectManager delegate) {
        this.delegate = delegate;
    }

}
