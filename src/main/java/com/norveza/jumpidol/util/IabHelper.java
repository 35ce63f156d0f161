/*
 * Connects to the store's in-app billing service and wraps three uses of it: checking support,
 * reading owned items and buying one. startSetup must run first. It binds the service, and
 * setupDone turns true only once the bound service reports support for in-app items at API version
 * 3. queryPurchases and launchPurchaseFlow both check setupDone before calling the service. A
 * purchase takes two steps: launchPurchaseFlow stores the request code and listener, and the
 * activity later hands its result to handleActivityResult, which reports once and clears them.
 * Owned items and purchase results both pass through verifyPurchase, so data whose signature fails
 * against the constructor's key is dropped or reported as failed.
 */
package com.norveza.jumpidol.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * In-app billing through the store's billing service: setup binds the service, then the owned
 * items can be queried and purchases launched. A purchase counts only when its signature verifies
 * against the publisher's public key.
 */
public class IabHelper {
    /**
     * Passed to every service call made here (isBillingSupported, getPurchases, getBuyIntent), so
     * the store must support this version for setup to succeed.
     */
    public static final int BILLING_API_VERSION = 3;
    public static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Codes 0 and 3 are service responses. The negative codes are the helper's own, for failures
     * that have no service response, such as a RemoteException or a signature that does not
     * verify.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_SETUP_FAILED = -1011;

    /**
     * Keys of the Bundles and result Intents that the service fills in.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    /**
     * The bind intent is restricted to this package, so bindService can resolve it only to a
     * service inside that package.
     */
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String BIND_PACKAGE = "com.android.vending";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * The application context is used rather than the one passed in, so bindService and
     * unbindService act on the same context whichever Activity built the helper.
     */
    private final Context context;
    private final String signatureBase64;
    /**
     * Bound to the main looper, so the inventory listener runs on the main thread even though the
     * query runs on its own thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * serviceConn, service and setupDone describe the binding: startSetup fills them, and
     * onServiceDisconnected and dispose clear them. requestCode and purchaseListener hold the one
     * purchase flow in progress, and a second launch overwrites them.
     */
    private ServiceConnection serviceConn;
    private IInAppBillingService service;
    private boolean setupDone;
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        context = ctx.getApplicationContext();
        signatureBase64 = base64PublicKey;
    }

    /**
     * The listener is called either right here, when bindService refuses, or later from
     * onServiceConnected once the service answers.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        serviceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A null binder leaves service null and reports setup failed without asking the
                // service anything.
                service = binder == null ? null : IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_SETUP_FAILED, "No billing service."));
                    return;
                }
                try {
                    // The store's own code is passed through as the result. Example: a store
                    // answering 3 makes the listener see response 3, not a helper code.
                    int response = service.isBillingSupported(BILLING_API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "In-app billing is not supported."));
                        return;
                    }
                    // Set before the listener runs, so a listener that queries or buys straight
                    // away already finds setup done.
                    setupDone = true;
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service failed."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Once disconnected, queries and purchases report setup failed until
                // onServiceConnected runs again.
                service = null;
                setupDone = false;
            }
        };
        Intent intent = new Intent(BIND_ACTION);
        intent.setPackage(BIND_PACKAGE);
        // A false return means nothing was bound, so serviceConn is cleared and dispose will not
        // try to unbind it.
        if (!context.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE)) {
            serviceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable."));
        }
    }

    /**
     * Unbinds only a connection that bindService accepted. Clearing the listener means a purchase
     * result arriving after dispose is refused by handleActivityResult.
     */
    public void dispose() {
        if (serviceConn != null) {
            context.unbindService(serviceConn);
        }
        serviceConn = null;
        service = null;
        setupDone = false;
        purchaseListener = null;
    }

    /** Queries the owned in-app items off the main thread and reports on the main thread. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Each call starts a new thread. The Inventory is filled there and handed to the listener
        // only through the handler post, on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    // Service and JSON failures become -1001 and -1002. The inventory is still
                    // reported, holding whatever was added before the failure.
                    result = queryPurchases(inventory);
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service failed.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data.");
                }
                final IabResult reported = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(reported, inventory);
                    }
                });
            }
        }).start();
    }

    private IabResult queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        // Checked first because service stays null until setup has succeeded.
        if (!setupDone) {
            return new IabResult(IABHELPER_SETUP_FAILED, "Billing is not set up.");
        }
        // Owned items arrive in pages: the first call passes a null token, and each later call
        // passes the previous page's continuation token until none or an empty one comes back.
        // Example: a page of 2 items with token "t", then a page of 1 item with no token, takes
        // two calls and adds 3 purchases.
        String token = null;
        do {
            Bundle owned = service.getPurchases(BILLING_API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, token);
            int response = owned.getInt(RESPONSE_CODE);
            // A failing page ends the loop with that page's code, while purchases from earlier
            // pages stay in the inventory.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Owned items could not be read.");
            }
            ArrayList<String> data = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // Data and signature lists are paired by index. A purchase whose signature fails is
            // skipped without any report, so it is never listed as owned.
            for (int i = 0; data != null && i < data.size(); i++) {
                if (verifyPurchase(data.get(i), signatures.get(i))) {
                    // A purchase whose JSON cannot be parsed throws out of the whole query, and
                    // queryInventoryAsync reports that as -1002.
                    inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
                }
            }
            token = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (token != null && !token.isEmpty());
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed.");
    }

    /**
     * Asks the service for a buy intent and starts it for result under requestCode; failures are
     * reported to the listener at once.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // Before setup the listener gets -1011 with a null purchase, and no activity is started.
        if (!setupDone) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SETUP_FAILED, "Billing is not set up."), null);
            return;
        }
        try {
            Bundle buyIntentBundle = service.getBuyIntent(BILLING_API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
                return;
            }
            // The request code and listener are stored before the flow starts, so
            // handleActivityResult can match the result that comes back.
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            this.requestCode = requestCode;
            purchaseListener = listener;
            // The request code returns with the activity result, which the hosting Activity must
            // pass on to handleActivityResult.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service failed."), null);
        } catch (IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Buy intent could not be sent."), null);
        }
    }

    /** Takes the result of the purchase flow's request code only; returns false for others. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, and a repeat of this code after it was handled, are
        // left to the caller by returning false.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before any report, so each launch is reported at most once, whichever branch
        // runs.
        purchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No purchase data."), null);
            return true;
        }
        // A missing RESPONSE_CODE extra reads as 0, so the outcome then depends on resultCode and
        // the purchase data alone.
        int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        // Success needs RESULT_OK, response 0, both extras present and a verified signature.
        // RESULT_CANCELED means the user backed out. Anything else reports the service's code, or
        // -1006 when that code was 0. Example: RESULT_OK with RESPONSE_CODE 6 skips both tests,
        // reaches the last branch and reports 6.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || signature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "No purchase data."), null);
            } else if (!verifyPurchase(purchaseData, signature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature does not verify."), null);
            } else {
                try {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful."), new Purchase(purchaseData, signature));
                } catch (JSONException e) {
                    listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data."), null);
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Purchase cancelled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_UNKNOWN_PURCHASE_RESPONSE : response, "Purchase failed."), null);
        }
        return true;
    }

    /** SHA1withRSA check of the signed purchase data against the publisher's public key. */
    boolean verifyPurchase(String signedData, String signature) {
        // A missing key or signature rejects the purchase without any attempt to verify it.
        if (signatureBase64 == null || signatureBase64.isEmpty() || signature == null || signature.isEmpty()) {
            return false;
        }
        try {
            // The key string is Base64 of an X.509-encoded RSA public key, and the signature is
            // Base64 as well.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The UTF-8 bytes of the JSON string are what is verified, so the data must be passed
            // on exactly as the service returned it.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
