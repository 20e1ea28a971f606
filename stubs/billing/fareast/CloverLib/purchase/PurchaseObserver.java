/*
 * Abstract receiver whose callbacks ResponseHandler runs on the Handler given to its constructor.
 */
package fareast.CloverLib.purchase;

import android.app.Activity;
import android.os.Handler;

/**
 * Billing stand-in (stubs/billing): receives the store's answers. ResponseHandler runs each
 * answer on the observer's Handler.
 */
public abstract class PurchaseObserver {
    // The answers run on this Handler. The activity is not needed by the stand-in.
    final Handler mObserverHandler;

    public PurchaseObserver(Activity activity, Handler handler) {
        mObserverHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported, String type);

    public abstract void onBeginPurchaseStateChange();

    public abstract void onEndPurchaseStateChange();

    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState,
            String itemId, long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode);
}
