package com.melririx.rogue;

import android.content.Intent;
import android.content.IntentFilter;

import com.melririx.rogue.util.IabBroadcastReceiver;
import com.melririx.rogue.util.IabHelper;
import com.melririx.rogue.util.IabResult;
import com.melririx.rogue.util.Inventory;
import com.melririx.rogue.util.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//===============================================================================================
// GooglePlayBilling
//===============================================================================================
/**
 * Encapsulation for In-App Billing
 */
public class RogueGooglePlayBilling
        implements
        IabBroadcastReceiver.IabBroadcastListener,
        IabHelper.OnConsumeFinishedListener,
        IabHelper.OnConsumeMultiFinishedListener,
        IabHelper.OnIabPurchaseFinishedListener,
        IabHelper.OnIabSetupFinishedListener,
        IabHelper.QueryInventoryFinishedListener
{
    // The helper object
    IabHelper m_pHelper;
    /**
     * Stays null until the first successful inventory query, and while it is null the consume
     * methods return without doing anything.
     */
    Inventory m_pInventory;

    // A utility class for detecting changes in the state of the Android Marketplace
    IabBroadcastReceiver mBroadcastReceiver;

    //-----------------------------------------------------------------------------------------------
    // RogueGooglePlayBilling
    //-----------------------------------------------------------------------------------------------
    /**
     * Construct a new instance of RogueGooglePlayBilling.
     */
    public RogueGooglePlayBilling() {
        RogueActivity.Log_d("[RogueGooglePlayBilling] Created");

        // Create the helper, passing it our context and no public key
        m_pHelper = new IabHelper(RogueActivity.activity, null);

        // enable debug logging (for a production application, you should set this to false).
        m_pHelper.enableDebugLogging(RogueActivity.ALLOW_OUTPUT_DEBUG_STRING, RogueActivity.m_sLogTag);

        // start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        m_pHelper.startSetup(this);
    }

    //-----------------------------------------------------------------------------------------------
    // ConfirmPurchases
    //-----------------------------------------------------------------------------------------------
    /**
     * Respond to HTTP response for confirming purchases from the server.
     *
     * @param jsonResponse JSON response from server
     */

    public void ConfirmPurchases(JSONObject jsonResponse) {
        // A response without "orders" consumes nothing.
        if (!jsonResponse.has("orders")) {
            // TODO:  error detail
            RogueActivity.Log_d("[RogueGooglePlayBilling.ConfirmPurchases] ERROR response from Server (response ok, but no orders)");
            return;
        }

        // Create list of product ids
        ArrayList<String> listProductId = new ArrayList<>();
        try {
            JSONArray arrayOrders = jsonResponse.getJSONArray("orders");
            for (int i=0 ; i < arrayOrders.length() ; i++) {
                JSONObject jsonOrder = arrayOrders.getJSONObject(i);
                String strProductId = jsonOrder.getString("product_id");

                listProductId.add(strProductId);
            }
        } catch (JSONException e) {
            // Parsing stops at the first bad order, but ids already collected are still consumed.
            // For example, if the third of five orders lacks product_id, only the first two are
            // consumed.
            RogueActivity.Log_e(e, "[RogueGooglePlayBilling.ConfirmPurchases] Exception reading JSONObject");
        }

        // Consume items
        ConsumeItems(listProductId);
    }

    //-----------------------------------------------------------------------------------------------
    // ConsumeItem
    //-----------------------------------------------------------------------------------------------
    /**
     * Consume a specific item from the user's inventory.
     *
     * @param sku The sku of the item to consume.
     */
    public void ConsumeItem(String sku) {
        RogueActivity.Log_d("[RogueGooglePlayBilling] ConsumeItem %s", sku);

        if (m_pInventory == null) {
            RogueActivity.Log_d("[RogueGooglePlayBilling] ConsumeItem: NO INVENTORY");
            return;
        }

        // If user still has item, consume to mark it complete
        Purchase purchase = m_pInventory.getPurchase(sku);
        // Only skus present in the last queried inventory can be consumed; anything else is logged
        // and skipped.
        if (purchase != null) {
            try {
                // Consume item
                m_pHelper.consumeAsync(purchase, this);
            } catch (IabHelper.IabAsyncInProgressException e) {
                RogueActivity.Log_e(e, "[RogueGooglePlayBilling] Exception consuming item");
                ReportInProgressError();
            }
        } else {
            RogueActivity.Log_d("[RogueGooglePlayBilling] ConsumeItem %s NOT FOUND in Inventory", sku);
        }
    }

    //-----------------------------------------------------------------------------------------------
    // ConsumeItems
    //-----------------------------------------------------------------------------------------------
    /**
     * Consume an items in the list from the user's inventory.
     *
     * @param listProductId The List of product ids to consume.
     */
    public void ConsumeItems(ArrayList<String> listProductId) {
        RogueActivity.Log_d("[RogueGooglePlayBilling] ConsumeItems: " + listProductId);

        if (m_pInventory == null) {
            RogueActivity.Log_d("[RogueGooglePlayBilling] ConsumeItems: NO INVENTORY");
            return;
        }

        // Consume all in inventory that match
        ArrayList<Purchase> purchasesToConsume = new ArrayList<>();
        for (String productId : listProductId) {
            Purchase purchase = m_pInventory.getPurchase(productId);
            if (purchase != null ) {
                // Auto-renewing purchases are not consumed
                if (purchase.isAutoRenewing()) {
                    continue;
                }

                purchasesToConsume.add(purchase);
            } else {
                RogueActivity.Log_d("[RogueGooglePlayBilling] ConsumeItems, item %s NOT FOUND in Inventory", productId);
            }
        }
        // This runs even when nothing matched, passing an empty list.
        try {
            // Consume all items in purchase list
            m_pHelper.consumeAsync(purchasesToConsume, this);
        } catch (IabHelper.IabAsyncInProgressException e) {
            RogueActivity.Log_e(e, "[RogueGooglePlayBilling] Exception consuming item");
            ReportInProgressError();
        }
    }

    //-----------------------------------------------------------------------------------------------
    // dispose
    //-----------------------------------------------------------------------------------------------
    public void dispose() {
        // Clearing m_pHelper is what every callback checks, so results that arrive after dispose
        // are ignored.
        if (m_pHelper != null) {
            m_pHelper.disposeWhenFinished();
            m_pHelper = null;
        }
    }

    //-----------------------------------------------------------------------------------------------
    // handleActivityResult
    //-----------------------------------------------------------------------------------------------
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // With no helper after dispose, false is returned and the result is left to the caller.
        if (m_pHelper == null) {
            return false;
        }
        return m_pHelper.handleActivityResult(requestCode, resultCode, data);
    }

    //-----------------------------------------------------------------------------------------------
    // OnIabSetupFinishedListener.onIabSetupFinished()
    //-----------------------------------------------------------------------------------------------
    @Override
    public void onIabSetupFinished(IabResult result) {
        RogueActivity.Log_d("[RogueGooglePlayBilling] Setup finished.");

        // Have we been disposed of in the meantime? If so, quit.
        if (m_pHelper == null) return;

        // Check to make sure setup was successful
        if (!result.isSuccess()) {
            // The game learns whether billing is available before anything else happens. On
            // failure no receiver is registered and no inventory is queried, so m_pInventory stays
            // null.
            RogueActivity.activity.SetHasGoogleInAppBilling(false);
            RogueActivity.Log_d("[RogueGooglePlayBilling] Problem setting up in-app billing: " + result);
            return;
        }

        RogueActivity.activity.SetHasGoogleInAppBilling(true);

        mBroadcastReceiver = new IabBroadcastReceiver(this);
        // Purchase-update broadcasts trigger a fresh inventory query through receivedBroadcast.
        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");

        // Register the broadcast receiver
        RogueActivity.activity.registerReceiver(mBroadcastReceiver, broadcastFilter);

        // IAB is fully set up. Now, let's get an inventory of stuff we own.
        RogueActivity.Log_d("[RogueGooglePlayBilling] Setup successful.");
        // This is the first inventory query; until it succeeds m_pInventory is null.
        QueryInventory();
    }

    //-----------------------------------------------------------------------------------------------
    // IabBroadcastListener.receivedBroadcast()
    //-----------------------------------------------------------------------------------------------
    // Called if we get a broadcast message that our inventory has changed.
    @Override
    public void receivedBroadcast() {
        RogueActivity.Log_d("[RogueGooglePlayBilling] received com.android.vending.billing.PURCHASES_UPDATED");
        QueryInventory();
    }

    //-----------------------------------------------------------------------------------------------
    // QueryInventoryFinishedListener.onQueryInventoryFinished()
    //-----------------------------------------------------------------------------------------------
    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        RogueActivity.Log_d("[RogueGooglePlayBilling] Query inventory finished.");

        // Have we been disposed of in the meantime? If so, quit.
        if (m_pHelper == null) return;

        // Is it a failure?
        if (result.isFailure()) {
            // On failure the previous inventory, if any, is kept.
            RogueActivity.Log_d("[RogueGooglePlayBilling] Failed to query inventory: " + result);
            return;
        }
        RogueActivity.Log_d("[RogueGooglePlayBilling] Query inventory was successful.");
        // This replaces the whole inventory, including purchases added in OnPurchaseSucceeded and
        // those erased after consuming.
        m_pInventory = inventory;

        // DEBUGGING
        for (Purchase purchase : m_pInventory.getAllPurchases()) {
            RogueActivity.Log_d("[RogueGooglePlayBilling] Inventory Purchase: %s, AutoRenew: %b", purchase.getSku(), purchase.isAutoRenewing());
        }
    }

    //-----------------------------------------------------------------------------------------------
    // OnIabPurchaseFinishedListener.onIabPurchaseFinished()
    //-----------------------------------------------------------------------------------------------
    // Callback for when a purchase is finished
    /**
     * Handle purchase finished.
     */
    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        RogueActivity.Log_d("[RogueGooglePlayBilling] Purchase finished: " + result + ", purchase: " + purchase);

        // if we were disposed of in the meantime, quit.
        if (m_pHelper == null) return;

        // Is it a success?
        if (result.isSuccess()) {
            RogueActivity.Log_d("[RogueGooglePlayBilling] Purchase successful.");
            OnPurchaseSucceeded(purchase);
            return;
        }

        // User cancelled
        if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
            // This response is treated as a cancel, so it is reported as PaymentCancelled and,
            // unlike other errors, does not refresh the inventory.
            RogueActivity.Log_d("[RogueGooglePlayBilling] Purchase CANCELED.");
            RogueActivity.activity.PaymentEvent("android_market", "PaymentCancelled", "");
            return;
        }

        RogueActivity.Log_d("[RogueGooglePlayBilling] Error purchasing: " + result);
        RogueActivity.activity.PaymentEvent("android_market", "PaymentError", "");   // TODO: error detail here?

        // Since we didn't succeed, we should refresh the purchases
        QueryInventory();
    }

    //-----------------------------------------------------------------------------------------------
    // onConsumeFinished()
    //-----------------------------------------------------------------------------------------------
    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        RogueActivity.Log_d("[RogueGooglePlayBilling] Consume finished. Purchase: " + purchase + ", result: " + result);

        // Have we been disposed of in the meantime? If so, quit.
        if (m_pHelper == null) return;

        // If we've successfully consumed the item and there still is inventory, update it
        if (m_pInventory != null && result.isSuccess()) {
            // Erasing locally keeps the inventory in step with the store until the next query
            // replaces it.
            m_pInventory.erasePurchase(purchase.getSku());
        }
    }

    //-----------------------------------------------------------------------------------------------
    // onConsumeMultiFinished()
    //-----------------------------------------------------------------------------------------------
    @Override
    public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
        RogueActivity.Log_d("[RogueGooglePlayBilling] ConsumeMulti finished. Purchases: " + purchases + ", results: " + results);

        // Have we been disposed of in the meantime? If so, quit.
        if (m_pHelper == null) return;

        if (m_pInventory != null) {
            // results.get(i) is paired with purchases.get(i), so both lists must be the same
            // length and in the same order.
            for (int i = 0; i < purchases.size(); i++) {
                // If we've successfully consumed the item and there still is inventory, update it
                if (results.get(i).isSuccess()) {
                    m_pInventory.erasePurchase(purchases.get(i).getSku());
                }
            }
        }
    }

    //-----------------------------------------------------------------------------------------------
    // OnPurchaseSucceeded
    //-----------------------------------------------------------------------------------------------
    /**
     * Upon successful purchase, tell the server.
     *
     */
    public void OnPurchaseSucceeded(Purchase purchase) {
        if (m_pInventory != null) {
            // Adding it locally makes it findable by ConsumeItem before the refresh below
            // completes.
            m_pInventory.addPurchase(purchase);
        }

        // Update purchaseList by getting it from play store
        QueryInventory();

        // Report to server
        SendPurchaseToPlaza(purchase);  // TODO: or change to use the inventory?
    }

    //-----------------------------------------------------------------------------------------------
    // ProcessInventoryItem
    //-----------------------------------------------------------------------------------------------
    /**
     * Report the first purchase not yet sent to Plaza.
     *
     */
    public void ProcessInventoryItem() {
        if (m_pInventory == null || !m_pInventory.hasPurchases()) {
            return;
        }

        // Simply report to Plaza
        for (Purchase purchase : m_pInventory.getAllPurchases()) {
            // At most one purchase is sent per call, so three unsent purchases take three calls to
            // drain.
            if (purchase.HasBeenSentToPlaza()) {
                // Report only once
                continue;
            }
            SendPurchaseToPlaza(purchase);
            return;
        }
    }

    //-----------------------------------------------------------------------------------------------
    // QueryInventory
    //-----------------------------------------------------------------------------------------------
    /**
     * Query Google Play for purchase history.
     *
     */
    void QueryInventory() {
        RogueActivity.Log_d("[RogueGooglePlayBilling] Querying inventory.");
        try {
            m_pHelper.queryInventoryAsync(this);
        }
        catch (IabHelper.IabAsyncInProgressException e) {
            RogueActivity.Log_e(e, "[RogueGooglePlayBilling] Exception querying inventory");
            // Any helper operation already running makes this refresh fail, and the game is then
            // shown the in-progress payment error even though no purchase was requested.
            ReportInProgressError();
        }
    }

    //-----------------------------------------------------------------------------------------------
    // ReportInProgressError
    //-----------------------------------------------------------------------------------------------
    /**
     * Report an error (in progress) to game
     *
     */
    void ReportInProgressError() {
        // Report error
        RogueActivity.activity.PaymentEvent("android_market", "PaymentError", "{\"DisplayMessage\":1, \"ErrorDetail\": \"A purchase operation is in progress.\"}");
    }

    //-----------------------------------------------------------------------------------------------
    // RequestPurchase
    //-----------------------------------------------------------------------------------------------
    /**
     * Package up the purchase request and send to play store.
     *
     */
    public void RequestPurchase(String sku, String developerPayload) {
        RogueActivity.Log_d("[RogueGooglePlayBilling] RequestPurchase(%s, %s)", sku, developerPayload);

        // Force subscription if possible
        if (m_pHelper.subscriptionsSupported() && sku.contains("_membership_") && !sku.endsWith("__sub")) {
            // For example, "x_membership_y" becomes "x_membership_y__sub" when subscriptions are
            // supported. A sku already ending in "__sub" is left as it is.
            sku = sku + "__sub";
            RogueActivity.Log_d("[RogueGooglePlayBilling] RequestPurchase: substituted subscription (%s)", sku);
        }

        // Send off request
        try {
            // This collects the other auto-renewing subscriptions the user holds and passes them
            // to the purchase flow; the list is null when there are none.
            if (sku.endsWith("__sub")) {
                // Look for different live subscriptions in Inventory
                List<String> strlSkus = null;
                if (m_pInventory != null) {
                    for (Purchase p : m_pInventory.getAllPurchases()) {
                        String strSku = p.getSku();
                        if (strSku.endsWith("__sub")) {
                            if (!p.isAutoRenewing()) {
                                // Only report auto renewing subs (eg what you would see in Play Store app).
                                continue;
                            }

                            // The sku being bought is never listed among the other subscriptions.
                            if (strSku.equals(sku)) {
                                continue;
                            }

                            if (strlSkus == null) strlSkus = new ArrayList<>();
                            strlSkus.add(strSku);
                        }
                    }
                }
                if (strlSkus != null) RogueActivity.Log_d("[RogueGooglePlayBilling] strlSkus: %s", strlSkus.toString());

                m_pHelper.launchPurchaseFlow(RogueActivity.activity, sku, "subs", strlSkus, 3000, this, developerPayload);
            } else {
                // Everything that does not end in "__sub" takes the non-subscription flow.
                m_pHelper.launchPurchaseFlow(RogueActivity.activity, sku, 3000, this, developerPayload);
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            RogueActivity.Log_e(e, "[RogueGooglePlayBilling] Exception making purchase");
            ReportInProgressError();
        }
    }

    //-----------------------------------------------------------------------------------------------
    // SendPurchaseToPlaza
    //-----------------------------------------------------------------------------------------------
    /**
     * Report purchase to Plaza.
     *
     */
    public void SendPurchaseToPlaza(Purchase purchase) {
        // Mark as sent
        purchase.SentToPlaza();

        // The purchase is marked sent before the payload is built, so ProcessInventoryItem never
        // offers it again, even when building fails and PaymentError is reported instead.
        try {
            JSONObject  descData;
            descData = new JSONObject();

            // The api version is sent as the string "3", not a number.
            descData.put("api", "3");

            // The purchase JSON and its signature are forwarded together exactly as the purchase
            // returns them.
            descData.put("signed_data", purchase.getOriginalJson());
            descData.put("signature", purchase.getSignature());

            String strDescData = descData.toString(4);
            RogueActivity.Log_d("[RogueGooglePlayBilling] SendPurchaseToPlaza: %s", strDescData);

            RogueActivity.activity.PaymentEvent("android_market", "PaymentReceived", strDescData);
        } catch(JSONException e) {
            RogueActivity.Log_e(e, "[RogueGooglePlayBilling] Exception generating JSONObject for in app billing");

            // Need to tell the user we couldn't report it
            RogueActivity.activity.PaymentEvent("android_market", "PaymentError", "");   // TODO: error detail
        }
    }
}
