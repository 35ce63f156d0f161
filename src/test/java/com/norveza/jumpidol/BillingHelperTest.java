/*
 * Tests IabHelper on its own under Robolectric. Each helper binds to whatever service the test
 * registered for the billing intent, and the main looper is idled by hand so setup and query
 * callbacks run. Setup results and purchase results share the results list, so each assertion's
 * index counts every earlier report, setup's included. The tests follow the helper's order of use:
 * setup, the owned-items query, then purchase launches with their activity results. A last test
 * checks AndroidLauncher's payload check.
 */
package com.norveza.jumpidol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;
import com.norveza.jumpidol.util.IabHelper;
import com.norveza.jumpidol.util.IabResult;
import com.norveza.jumpidol.util.Inventory;
import com.norveza.jumpidol.util.Purchase;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The billing helper's setup, query, purchase and result paths, and the payload check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class)
public class BillingHelperTest {
    /**
     * One owned noads purchase whose developer payload is this package name.
     */
    private static final String NOADS = "{\"productId\":\"noads\",\"developerPayload\":\"com.norveza.jumpidol\"}";
    private final List<IabResult> results = new ArrayList<IabResult>();
    private final List<Purchase> purchases = new ArrayList<Purchase>();
    /**
     * Every purchase report adds to both lists, and purchases holds null for each failure.
     */
    private final IabHelper.OnIabPurchaseFinishedListener purchaseListener = (result, purchase) -> {
        results.add(result);
        purchases.add(purchase);
    };

    private void register(StandInBillingService store) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IabHelper.BIND_ACTION).setPackage(IabHelper.BIND_PACKAGE),
                new ComponentName(IabHelper.BIND_PACKAGE, "Store"), store);
    }

    /**
     * With null no service is registered and setup fails. The looper is idled before returning so
     * a registered service's connection callback has run and its result is already in results.
     */
    private IabHelper setUp(StandInBillingService store) {
        if (store != null) {
            register(store);
        }
        IabHelper helper = new IabHelper(RuntimeEnvironment.getApplication(), "");
        helper.startSetup(results::add);
        shadowOf(Looper.getMainLooper()).idle();
        return helper;
    }

    @Test
    public void setupFailsWithoutAStoreOrBillingSupportAndSucceedsWithIt() {
        setUp(null);
        assertTrue(results.get(0).isFailure());

        results.clear();
        // This store answers 3 to isBillingSupported, and the helper passes 3 through as the setup
        // response.
        setUp(new StandInBillingService(RuntimeEnvironment.getApplication()) {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return 3;
            }
        });
        assertEquals(3, results.get(0).getResponse());

        results.clear();
        IabHelper helper = setUp(new StandInBillingService(RuntimeEnvironment.getApplication()));
        assertTrue(results.get(0).isSuccess());
        // Only this helper is disposed; the store answering 3 was bound but never unbound, and the
        // first helper never bound, hence one unbound connection.
        helper.dispose();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void inventoryHoldsOnlyVerifiedPurchasesAndReportsOnTheMainThread() throws InterruptedException {
        StandInBillingService store = new StandInBillingService(RuntimeEnvironment.getApplication());
        // The store owns noads, but the test expects its signature not to verify against the
        // helper's key, so the query succeeds with no noads entry. Index 1 is used because index 0
        // is the setup result.
        store.own(NOADS, "c2lnbmF0dXJl");
        IabHelper helper = setUp(store);
        List<Inventory> inventories = new ArrayList<Inventory>();
        List<Thread> threads = new ArrayList<Thread>();
        helper.queryInventoryAsync((result, inventory) -> {
            results.add(result);
            inventories.add(inventory);
            threads.add(Thread.currentThread());
        });
        // Waits up to 500 rounds of 10 ms for the background query to post its report, idling the
        // looper each round.
        for (int i = 0; i < 500 && inventories.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(results.get(1).isSuccess());
        assertNull(inventories.get(0).getPurchase("noads"));
        // The listener ran on the main looper's thread, not on the thread that queried the
        // service.
        assertEquals(Looper.getMainLooper().getThread(), threads.get(0));
    }

    @Test
    public void purchasesFailAtOnceBeforeSetupAndReportEachResultOfTheirRequestCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // results.get(0) is this helper's setup failure, so the purchase failure lands at index 1.
        IabHelper unset = setUp(null);
        unset.launchPurchaseFlow(activity, "noads", 10001, purchaseListener, "com.norveza.jumpidol");
        assertEquals(IabHelper.IABHELPER_SETUP_FAILED, results.get(1).getResponse());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        IabHelper helper = setUp(new StandInBillingService(RuntimeEnvironment.getApplication()));
        results.clear();
        // No flow has been launched yet, so even the matching request code is refused.
        assertFalse(helper.handleActivityResult(10001, Activity.RESULT_OK, new Intent()));
        helper.launchPurchaseFlow(activity, "noads", 10001, purchaseListener, "com.norveza.jumpidol");
        assertEquals(10001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // A different request code is refused and leaves the pending flow untouched.
        assertFalse(helper.handleActivityResult(9002, Activity.RESULT_OK, new Intent()));
        Intent paid = new Intent().putExtra(IabHelper.RESPONSE_CODE, 0)
                .putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, NOADS)
                .putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, "c2lnbmF0dXJl");
        // The paid result carries both extras and so reaches verification, which fails, giving
        // -1003 with a null purchase.
        assertTrue(helper.handleActivityResult(10001, Activity.RESULT_OK, paid));
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, results.get(0).getResponse());
        assertNull(purchases.get(0));
        assertFalse(helper.handleActivityResult(10001, Activity.RESULT_OK, paid)); // reported once

        // Three more flows, each answered once: a cancel gives -1005, RESULT_OK with RESPONSE_CODE
        // 6 passes 6 through, and a null Intent gives -1002. They follow the -1003 at index 0,
        // hence i + 1.
        int[] codes = {Activity.RESULT_CANCELED, Activity.RESULT_OK, Activity.RESULT_OK};
        Intent[] answers = {new Intent(), new Intent().putExtra(IabHelper.RESPONSE_CODE, 6), null};
        int[] expected = {IabHelper.IABHELPER_USER_CANCELLED, 6, IabHelper.IABHELPER_BAD_RESPONSE};
        for (int i = 0; i < codes.length; i++) {
            helper.launchPurchaseFlow(activity, "noads", 10001, purchaseListener, "com.norveza.jumpidol");
            assertTrue(helper.handleActivityResult(10001, codes[i], answers[i]));
            assertEquals(expected[i], results.get(i + 1).getResponse());
        }
    }

    @Test
    public void onlyPurchasesCarryingThisPackageAsPayloadPass() throws JSONException {
        AndroidLauncher activity = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        // verifyDeveloperPayload accepts a payload equal to the package name and rejects any
        // other, whatever the signature string.
        assertTrue(activity.verifyDeveloperPayload(new Purchase(NOADS, "")));
        assertFalse(activity.verifyDeveloperPayload(new Purchase("{\"productId\":\"noads\",\"developerPayload\":\"other\"}", "")));
    }
}
