package net.daum.android.solmail.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscription;
import rx.exceptions.Exceptions;

/**
 * A set of subscriptions unsubscribed together. Once unsubscribed it stays so, and any later add
 * unsubscribes its argument at once.
 */
public class CompositeSubscription2 implements Subscription {
    /**
     * Volatile so that the fast-path checks outside the lock see the latest state. Each one is
     * re-checked inside the lock.
     */
    private volatile boolean unsubscribed;
    private Set<Subscription> subscriptions;

    /**
     * The set is created lazily, on the first add.
     */
    public CompositeSubscription2() {
    }

    public CompositeSubscription2(Subscription... subscriptions) {
        this.subscriptions = new HashSet<>(Arrays.asList(subscriptions));
    }

    public synchronized int getCount(){
        return subscriptions == null ? 0 : subscriptions.size();
    }

    @Override
    public boolean isUnsubscribed() {
        return unsubscribed;
    }

    /**
     * Adds a new {@link Subscription} to this {@code CompositeSubscription} if the
     * {@code CompositeSubscription} is not yet unsubscribed.  If the {@code CompositeSubscription} <em>is</em>
     * unsubscribed, {@code add} will indicate this by explicitly unsubscribing the new {@code Subscription} as
     * well.
     *
     * @param s
     *          the {@link Subscription} to add
     *
     */
    public void add(Subscription s) {
        // Subscriptions that are already unsubscribed are never stored.
        if (s.isUnsubscribed()) {
            return;
        }
        if (!unsubscribed) {
            synchronized (this) {
                // Re-checked under the lock because unsubscribe may have run since the first
                // check.
                if (!unsubscribed) {
                    if (subscriptions == null) {
                        subscriptions = new HashSet<Subscription>(4);
                    }
                    subscriptions.add(s);
                    return;
                }
            }
        }
        // call after leaving the synchronized block so we're not holding a lock while executing this
        s.unsubscribe();
    }

    /**
     * Removes a {@link Subscription} from this {@code CompositeSubscription} and unsubscribes it.
     *
     * @param s
     *          the {@link Subscription} to remove
     *
     */
    public void remove(Subscription s) {
        if (!unsubscribed) {
            boolean unsubscribe = false;
            synchronized (this) {
                if (unsubscribed || subscriptions == null) {
                    return;
                }
                unsubscribe = subscriptions.remove(s);
            }
            // if we removed successfully we then need to call unsubscribe on it (outside of the lock)
            if (unsubscribe) {
                s.unsubscribe();
            }
        }
    }

    /**
     * Unsubscribes and drops every member but, unlike unsubscribe, leaves the composite usable for
     * later adds.
     */
    public void clear() {
        if (unsubscribed) {
            return;
        }
        Set<Subscription> subscriptions = null;
        synchronized (this) {
            if (unsubscribed || this.subscriptions == null) {
                return;
            }
            // unsubscribe and remove all subscriptions
            subscriptions = this.subscriptions;
            // The set is swapped out under the lock, and its members are unsubscribed after the
            // lock is released.
            this.subscriptions = null;
        }
        unsubscribeAll(subscriptions);
    }

    /**
     * Unsubscribes any subscriptions that are currently part of this {@code CompositeSubscription} and remove
     * them from the {@code CompositeSubscription} so that the {@code CompositeSubscription} is empty and in an
     * unoperative state.
     */
    @Override
    public void unsubscribe() {
        if (!unsubscribed) {
            Set<Subscription> subscriptions = null;
            synchronized (this) {
                if (unsubscribed) {
                    return;
                }
                // Set before the lock is released, so any add that follows unsubscribes its
                // argument instead of storing it.
                unsubscribed = true;
                // unsubscribe and remove all subscriptions
                subscriptions = this.subscriptions;
                this.subscriptions = null;
            }
            unsubscribeAll(subscriptions);
        }
    }

    /**
     * Unsubscribe all Subscription in a Collection.
     */
    private static <T> void unsubscribeAll(Collection<T> select) {
        // The set is null when nothing was ever added or it was already cleared.
        if (select == null) {
            return;
        }

        // Every member is tried even if some throw. The collected errors are rethrown together
        // after the loop.
        List<Throwable> es = null;
        for (T t : select) {
            try {
                ((Subscription)t).unsubscribe();
            } catch (Throwable e) {
                if(es == null) {
                    es  = new ArrayList<Throwable>();
                }
                es.add(e);
            }
        }
        Exceptions.throwIfAny(es);
    }

    /**
     * Returns true if this composite is not unsubscribed and contains subscriptions.
     * @return {@code true} if this composite is not unsubscribed and contains subscriptions.
     */
    public boolean hasSubscriptions() {
        if (!unsubscribed) {
            synchronized (this) {
                return !unsubscribed && subscriptions != null && !subscriptions.isEmpty();
            }
        }
        return false;
    }

    /**
     * The snapshot holds weak references so that it does not keep the subscriptions alive.
     */
    public synchronized List<WeakReference<Subscription>> values() {
        List<WeakReference<Subscription>> values = new ArrayList<>();
        if (hasSubscriptions()) {
            for (Subscription s : subscriptions) {
                values.add(new WeakReference<>(s));
            }
        }
        return values;
    }
}
