package app.delegate;

import javax.mail.event.ConnectionEvent;
import javax.mail.event.ConnectionListener;

// ConnectManager 를 보관하는 ConnectCallback 구현.
public final class DelegatingCallback implements ConnectionListener {

    public final ConnectManager delegate;

    /**
     * Stores the manager as given; null is not checked here.
     */
    public DelegatingCallback(ConnectManager delegate) {
        this.delegate = delegate;
    }

    @Override
    public void opened(ConnectionEvent e) {
    }

    @Override
    public void disconnected(ConnectionEvent e) {
    }

    /**
     * A store that closed is dropped, so the next connect builds a new one. A late event from a
     * store already dropped or replaced leaves the current one alone.
     */
    @Override
    public void closed(ConnectionEvent e) {
        if (e.getSource() == delegate.getStore()) {
            delegate.release();
        }
    }
}
