package net.daum.mf.login.impl;

/**
 * Binds to the LoginAccountService, retrying up to five times one second apart.
 * 
 * @see LoginAccountManager
 */
final class RetryBindRunnable implements Runnable {

    final LoginAccountManager manager;

    RetryBindRunnable(LoginAccountManager manager) {
        this.manager = manager;
    }

    @Override
	public final void run() {

        // At most five attempts, one second apart; the sleep gives a bind time to connect before
        // the flags are read again.
        for (int i = 0; i < 5; i += 1) {

            // stop once another thread has started binding or is connected
            if (manager.waitingService || manager.serviceConnected) {
                break;
            }

            boolean isBinding = manager.serviceClient.bindToLoginAccountService();

            manager.waitingService = isBinding;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // ignore
            }

        }
    }

}
