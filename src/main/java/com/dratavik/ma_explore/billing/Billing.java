/*
 * Connects to Google Play billing in onCreate and, once setup succeeds, queries the details of the
 * products given with setSkulist, caching them by product id. buyProduct can launch a purchase
 * only for a product whose details are cached, and it records that product as pending. Results
 * arrive in onPurchasesUpdated, which reports each product to the game and consumes each paid
 * purchase so it can be bought again. setSkulist must come before setup finishes; otherwise
 * initSkuSetting has to be called again afterwards.
 */
package com.dratavik.ma_explore.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-app purchases through Google Play billing. The game is told each purchase's outcome:
 * payListener.notifyPaySuccess(sku) or payListener.notifyPayFail(sku).
 */
public class Billing implements PurchasesUpdatedListener {
    private static final String TAG = "Billing";

    private Activity mActivity;
    private BillingClient mClient;
    /**
     * Starts empty, so a setup that finishes before setSkulist is called queries nothing.
     */
    private List<String> mSkuList = new ArrayList<String>();
    private final Map<String, SkuDetails> mSkuDetails = new HashMap<String, SkuDetails>();
    /**
     * The last product sent to the purchase flow; it names the product in failure reports, since a
     * failed result carries no purchases.
     */
    private String mPendingSku;

    public void onCreate(Activity activity) {
        mActivity = activity;
        mClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        mClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                Log.i(TAG, "setup: " + result.getResponseCode() + " " + result.getDebugMessage());
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    initSkuSetting(mSkuList);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.i(TAG, "disconnected");
            }
        });
    }

    public void setSkulist(List<String> skuList) {
        mSkuList = skuList;
    }

    /**
     * Asks the store for the details of these products; until it answers they can't be bought.
     */
    public void initSkuSetting(List<String> skuList) {
        // Before the connection is ready this does nothing; the setup callback calls it again with
        // mSkuList.
        if (!mClient.isReady() || skuList.isEmpty()) {
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
        mClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
                // The details list may be null on an error response; entries are only added or
                // replaced, never removed, so earlier details stay buyable.
                if (details != null) {
                    for (SkuDetails d : details) {
                        mSkuDetails.put(d.getSku(), d);
                    }
                }
            }
        });
    }

    public void buyProduct(String sku) {
        SkuDetails details = mSkuDetails.get(sku);
        // Without cached details no flow can be built, so the game gets an immediate failure for
        // that product.
        if (details == null) {
            Log.i(TAG, "no store details for " + sku);
            notify("notifyPayFail", sku);
            return;
        }
        mPendingSku = sku;
        BillingResult result = mClient.launchBillingFlow(mActivity,
                BillingFlowParams.newBuilder().setSkuDetails(details).build());
        // A launch that does not return OK is reported as a failure right away.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            notify("notifyPayFail", sku);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Any non-OK code, such as the user cancelling, or a null list, is reported against the
        // pending product, which is null if buyProduct never set one.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            notify("notifyPayFail", mPendingSku);
            return;
        }
        for (Purchase purchase : purchases) {
            // A purchase not yet in the PURCHASED state, such as a pending one, is reported as a
            // failure for each of its products and is not consumed.
            boolean paid = purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
            for (String sku : purchase.getSkus()) {
                notify(paid ? "notifyPaySuccess" : "notifyPayFail", sku);
            }
            if (paid) {
                consume(purchase);
            }
        }
    }

    private void consume(Purchase purchase) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        mClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String token) {
                Log.i(TAG, "consume " + token + ": " + result.getResponseCode());
            }
        });
    }

    /**
     * The billing library takes its own activity results; nothing is left to do here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
        mClient.endConnection();
    }

    private static void notify(String method, String sku) {
        UnityPlayer.UnitySendMessage("payListener", method, sku);
    }
}
