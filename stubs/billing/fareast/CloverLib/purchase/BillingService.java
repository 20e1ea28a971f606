/*
 * Keeps static sets of supported item types and bought product ids, which tests change with
 * setSupported and setBought. checkBillingSupported, onActivityResult and restoreTransactions read
 * these sets and pass their answers to ResponseHandler.post, so observers receive them later on
 * their own Handlers, not during the call.
 */
package fareast.CloverLib.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import fareast.CloverLib.IntentCall;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Billing stand-in (stubs/billing): the app store cannot be had here. It supports the item types
 * "inapp" and "subs" unless a test says otherwise, starts its buy page for result
 * (IntentCall.INTENT_BILLING) and answers unpaid: an item counts as bought only after a test's own
 * call to setBought.
 */
public class BillingService {
    public static final String ACTION_BUY = "fareast.CloverLib.purchase.BUY";
    public static final String EXTRA_PRODUCT_ID = "productId";

    private static final Set<String> sBoughtItems = new LinkedHashSet<String>();
    private static final Set<String> sSupportedTypes = new LinkedHashSet<String>(List.of("inapp", "subs"));

    private Context mContext;
    private RequestPurchase mPendingRequest;

    public class RequestPurchase {
        public final String mProductId;
        public final String mDeveloperPayload;

        RequestPurchase(String productId, String developerPayload) {
            mProductId = productId;
            mDeveloperPayload = developerPayload;
        }
    }

    public class RestoreTransactions {
    }

    // For tests only: nothing in the library calls it.
    public static synchronized void setBought(String productId, boolean bought) {
        if (bought) {
            sBoughtItems.add(productId);
        } else {
            sBoughtItems.remove(productId);
        }
    }

    // For tests only: a store that does not support that item type.
    public static synchronized void setSupported(String itemType, boolean supported) {
        if (supported) {
            sSupportedTypes.add(itemType);
        } else {
            sSupportedTypes.remove(itemType);
        }
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public boolean checkBillingSupported(final String itemType) {
        final boolean supported;
        synchronized (BillingService.class) {
            supported = sSupportedTypes.contains(itemType);
        }
        ResponseHandler.post(observer -> observer.onBillingSupported(supported, itemType));
        return true;
    }

    public boolean requestPurchase(String productId, String itemType, String developerPayload) {
        mPendingRequest = new RequestPurchase(productId, developerPayload);
        Intent intent = new Intent(ACTION_BUY).putExtra(EXTRA_PRODUCT_ID, productId);
        ((Activity) mContext).startActivityForResult(intent, IntentCall.INTENT_BILLING);
        return true;
    }

    // The buy page's result, handed on by CloverPurchase.onActivityResult.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final RequestPurchase request = mPendingRequest;
        mPendingRequest = null;
        if (request == null) {
            return;
        }
        final boolean bought;
        synchronized (BillingService.class) {
            bought = sBoughtItems.contains(request.mProductId);
        }
        final Consts.ResponseCode code = bought ? Consts.ResponseCode.RESULT_OK : Consts.ResponseCode.RESULT_USER_CANCELED;
        ResponseHandler.post(observer -> observer.onRequestPurchaseResponse(request, code));
        if (bought) {
            postPurchased(List.of(request.mProductId), request.mDeveloperPayload);
        }
    }

    public boolean restoreTransactions() {
        final RestoreTransactions request = new RestoreTransactions();
        ResponseHandler.post(observer -> observer.onRestoreTransactionsResponse(request, Consts.ResponseCode.RESULT_OK));
        synchronized (BillingService.class) {
            postPurchased(new ArrayList<String>(sBoughtItems), null);
        }
        return true;
    }

    public void unbind() {
        mContext = null;
        mPendingRequest = null;
    }

    private void postPurchased(final List<String> itemIds, final String developerPayload) {
        final long time = System.currentTimeMillis();
        ResponseHandler.post(observer -> {
            observer.onBeginPurchaseStateChange();
            for (String itemId : itemIds) {
                observer.onPurchaseStateChange(Consts.PurchaseState.PURCHASED, itemId, time, developerPayload);
            }
            observer.onEndPurchaseStateChange();
        });
    }
}
