/*
 * A static observer list; post queues one task for each observer on that observer's Handler.
 */
package fareast.CloverLib.purchase;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Billing stand-in (stubs/billing): the registered observers, and the posting of BillingService's
 * answers to each of them on its own Handler.
 */
public class ResponseHandler {
    private static final List<PurchaseObserver> sObservers = new ArrayList<PurchaseObserver>();

    public static synchronized void register(PurchaseObserver observer) {
        sObservers.add(observer);
    }

    public static synchronized void unregister(PurchaseObserver observer) {
        sObservers.remove(observer);
    }

    static synchronized void post(final Consumer<PurchaseObserver> answer) {
        for (final PurchaseObserver observer : sObservers) {
            observer.mObserverHandler.post(() -> answer.accept(observer));
        }
    }
}
