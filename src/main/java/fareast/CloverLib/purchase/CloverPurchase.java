/*
 * Wraps a `BillingService` for in-app purchases and forwards its results to native code.
 * `byCreate` builds a `Handler`, an `Observer` and the service, registers the observer with
 * `ResponseHandler`, and asks whether the "inapp" and "subs" item types are supported. The
 * observer records those answers in two flags and passes purchase-state events to
 * `FeJniMainContext`. `byCreate` must run before the purchase, restore, activity-result and
 * destroy methods, because each of them dereferences `mService`, which is null until then.
 */
package fareast.CloverLib.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import fareast.CloverLib.FeJniMainContext;

public class CloverPurchase {
	private static final String TAG = "CloverPurchase";

    /**
     * Both flags start false, are set only when a support answer is positive, and are never reset.
     */
    private boolean mIAPTypeInApp = false;
    private boolean mIAPTypeSubScription = false;
	
	Activity mActivity;
	private BillingService mService;

    private Handler mHandler;
    private Observer mObserver;

    private IListener mListener;
    public interface IListener {
        public void onDefinitionSupported();
    }
	
	public CloverPurchase(Activity activity, IListener listener) {
		mActivity = activity;
		mListener = listener;
	}

    public boolean validIAPTypeInApp() {
        return mIAPTypeInApp;
    }
    public boolean validIAPTypeSubScription() {
        return mIAPTypeSubScription;
    }

    //Manageded상품 구입요청.(상품Id값 전달)
    public void requestPurchaseManagedItem(String idtext) {
        // Requests the item with type "inapp" and a null third argument.
        mService.requestPurchase(idtext, "inapp", null);
    }
    //거래정보를 복원한다.
    public void restoreTransactions() {
        mService.restoreTransactions();
    }
    public void byCreate() {
        // Create the handler, observer, and Google Play service objects.
        mHandler = new Handler();
        // The `Observer` constructor passes `mActivity` to its superclass, so a `byCreate` after
        // `byDestroy` would hand it null.
        mObserver = new Observer(mHandler);
        mService = new BillingService();
        mService.setContext(mActivity);

        // Register the observer to receive responses from the BillingService.
        ResponseHandler.register(mObserver);

        // Check which item types are supported.
        mService.checkBillingSupported("inapp");
        // The listener is notified only when the "subs" answer arrives, so callers waiting on it
        // should read both flags then.
        mService.checkBillingSupported("subs");
    }
    // The store's buy page answers here (IntentCall.INTENT_BILLING).
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mService.onActivityResult(requestCode, resultCode, data);
    }
    public void byDestroy() {
        ResponseHandler.unregister(mObserver);
        mService.unbind();

        // Only the activity reference is cleared. `mService` and `mHandler` stay set, so calling
        // the other methods after this still reaches the unbound service.
        mActivity = null;
    }
	
	// The Managed state of a product type: managed or unmanaged or subScription.
	private enum Managed {
		MANAGED, UNMANAGED, SUBSCRIPTION
	}
	
	private class Observer extends PurchaseObserver {
		public Observer(Handler handler) {
			super(mActivity, handler);
		}

		@Override
		public void onBillingSupported(boolean supported, String type) {
			// A null type or "inapp" falls to the else branch, and any other type except "subs" is
			// ignored. An answer of ("subs", false) leaves the flag false but still notifies the
			// listener.
			if (type != null && !type.equals("inapp")) {
                if (type.equals("subs")) {
                    if (supported) {
                        mIAPTypeSubScription = true;
                    }

                    if (mListener != null) {
                        mListener.onDefinitionSupported();
                    }
                }
			} else if (supported) {
                mIAPTypeInApp = true;
            }
		}

        @Override
        public void onBeginPurchaseStateChange() {
            FeJniMainContext.onBeginPurchaseStateChange();
        }

        @Override
        public void onEndPurchaseStateChange() {
            FeJniMainContext.onEndPurchaseStateChange();
        }
		
		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
			String itemId, long purchaseTime, String developerPayload
		) {
            // A null `purchaseState` would throw `NullPointerException` at `toString()` before
            // native code is reached.
            FeJniMainContext.onPurchaseStateChange(purchaseState.toString(), itemId, purchaseTime, developerPayload);
		}
		
		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode
		) {
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
            } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
            }
		}
		
		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode
		) {
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
            } else {
            }
		}
	}
}
