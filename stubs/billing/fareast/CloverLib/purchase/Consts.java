/*
 * Two enums: one purchase state and two response codes.
 */
package fareast.CloverLib.purchase;

/**
 * Billing stand-in (stubs/billing): the store's codes, as far as CloverPurchase and the stand-in
 * use them.
 */
public class Consts {
    public enum PurchaseState {
        PURCHASED
    }

    public enum ResponseCode {
        RESULT_OK, RESULT_USER_CANCELED
    }
}
