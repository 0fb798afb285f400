/*
 * Pairs two Releasable values in final fields that the constructor sets once.
 */
package app.account.command;

import app.delegate.Releasable;

public final class AddressPair {
    public final Releasable first;
    public final Releasable second;

    public AddressPair(Releasable first, Releasable second) {
        this.first = first;
        this.second = second;
    }
}
