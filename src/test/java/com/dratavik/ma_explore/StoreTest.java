/*
 * Tests the in-app store. unityInitStoreSetting takes a comma-separated product list, and the buy
 * dialog's list positions map to product names. With billing unavailable in the test, each
 * purchase attempt tells the game it failed. onPurchasesUpdated pays and consumes a completed
 * purchase and fails a pending one.
 */
package com.dratavik.ma_explore;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.dratavik.SuperPixelAdventurer.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class StoreTest extends AppTestBase {

    @Test
    public void storeListBuysTheMappedProductAndTheUnavailableStoreFails() throws Exception {
        launch();
        activity.unityInitStoreSetting("a,b");
        idle();
        // "a,b" is split into its two products, and SKU_TEST is added last.
        assertEquals(asList("a", "b", MainActivity.SKU_TEST), get(activity.mBilling, "mSkuList"));
        // Each of the six positions is picked from a fresh dialog, which closes on the pick. In
        // order they fail as coin, coins, diamond, diamonds, bullet and bullets, and then "gems"
        // fails through unityShowPay.
        for (int i = 0; i < 6; i++) {
            activity.unityShowBuyUI();
            idle();
            ListView list = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.market_list);
            // No view is passed; position and id are both i.
            list.performItemClick(null, i, i);
            assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        }
        activity.unityShowPay("gems");
        idle();
        assertEquals(asList("coin", "coins", "diamond", "diamonds", "bullet", "bullets", "gems"), toldArgs("payListener.notifyPayFail"));
    }

    @Test
    public void completedPurchaseIsPaidAndConsumedAndPendingOneFails() throws Exception {
        launch();
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // In the billing library's JSON, purchaseState 0 is a completed purchase and 4 a pending
        // one.
        activity.mBilling.onPurchasesUpdated(ok, asList(
                new Purchase("{\"productId\":\"coins\",\"purchaseToken\":\"t1\",\"purchaseState\":0}", "sig"),
                new Purchase("{\"productId\":\"diamond\",\"purchaseToken\":\"t2\",\"purchaseState\":4}", "sig")));
        assertEquals(asList("coins"), toldArgs("payListener.notifyPaySuccess"));
        assertEquals(asList("diamond"), toldArgs("payListener.notifyPayFail"));
        assertTrue(messages("Billing").get(1).startsWith("consume t1: "));
        // Only two Billing entries, setup and the consume of t1, so the pending t2 is not
        // consumed.
        assertEquals(2, messages("Billing").size());
    }
}
