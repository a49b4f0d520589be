/*
 * Static factories for RxJava subscriptions. create and createFrom return new
 * BooleanSubscriptions, and createFrom runs the given action on unsubscribe; empty returns one
 * shared instance.
 */
package c.subscriptions;

import rx.Subscription;
import rx.subscriptions.BooleanSubscription;
import rx.functions.Action0;

public final class Subscriptions {
    private static final EmptySubscription emptyInstance = new EmptySubscription();

    public static Subscription create() {
        return BooleanSubscription.create();
    }

    public static Subscription createFrom(final Action0 unsubscribe) {
        return BooleanSubscription.create(unsubscribe);
    }

    public static Subscription empty() {
        return emptyInstance;
    }

    /**
     * Always reports itself unsubscribed and ignores unsubscribe, so one instance can be shared by
     * every caller.
     */
    static final class EmptySubscription implements Subscription {
        @Override
        public boolean isUnsubscribed() {
            return true;
        }
        @Override
        public void unsubscribe() {
        }
    }
}
