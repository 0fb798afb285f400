/*
 * Holds one shared Provider instance and declares no members of its own.
 */
package analytics;

import provider.Provider;

public final class DefaultProviderHolder implements Provider {

    public static final DefaultProviderHolder instance = new DefaultProviderHolder();
}
