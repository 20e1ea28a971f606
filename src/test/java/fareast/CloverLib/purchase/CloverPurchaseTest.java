/*
 * Builds a CloverPurchase on a Robolectric activity and calls byCreate, which leads BillingService
 * to answer its supported-type checks. It then drains the main looper so those answers arrive
 * before the test checks the two flags and mNotified, the count of listener calls.
 */
package fareast.CloverLib.purchase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** How CloverPurchase turns the store's supported-type answers into its two flags and the listener call. */
@RunWith(RobolectricTestRunner.class)
public class CloverPurchaseTest {
    CloverPurchase mPurchase;
    int mNotified;

    @After
    public void destroy() {
        // BillingService keeps its supported types in a static set, so a test that removed one
        // would leave it removed for the tests after it.
        BillingService.setSupported("inapp", true);
        BillingService.setSupported("subs", true);
        mPurchase.byDestroy();
    }

    static void idle() {
        // Answers posted through ResponseHandler wait as queued tasks until this runs them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void create() {
        mPurchase = new CloverPurchase(Robolectric.buildActivity(Activity.class).setup().get(), () -> mNotified++);
        mPurchase.byCreate();
        idle();
    }

    @Test
    public void bothTypesSupported() {
        create();
        assertTrue(mPurchase.validIAPTypeInApp());
        assertTrue(mPurchase.validIAPTypeSubScription());
        assertEquals(1, mNotified);
    }

    @Test
    public void unsupportedSubscriptionStillNotifies() {
        BillingService.setSupported("subs", false);
        create();
        assertTrue(mPurchase.validIAPTypeInApp());
        assertFalse(mPurchase.validIAPTypeSubScription());
        assertEquals(1, mNotified);
    }

    @Test
    public void otherTypesAreIgnoredAndNoTypeCountsAsInApp() {
        BillingService.setSupported("inapp", false);
        create();
        assertFalse(mPurchase.validIAPTypeInApp());
        ResponseHandler.post(observer -> observer.onBillingSupported(true, "other"));
        idle();
        assertFalse(mPurchase.validIAPTypeInApp());
        assertEquals(1, mNotified);
        // A null type is taken as inapp, turning the flag on even after the earlier refusal, and
        // still brings no second listener call.
        ResponseHandler.post(observer -> observer.onBillingSupported(true, null));
        idle();
        assertTrue(mPurchase.validIAPTypeInApp());
        assertEquals(1, mNotified);
    }
}
