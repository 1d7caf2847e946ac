package com.melririx.rogue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.a_2;
import com.amazon.inapp.purchasing.g;
import com.amazon.inapp.purchasing.s;
import com.amazon.inapp.purchasing.v;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every callback only logs and hands the response to an AsyncTask, so the handling below runs in
 * doInBackground and onPostExecute rather than in the callback itself.
 */
public class AmazonPurchasingObserver extends a_2 {
	
	private static final String TAG = "AmazonPurchasingObserver";
	
	private static final String START_DATE = "startDate";
	/**
	 * Key for the per-user purchase-updates offset, stored as a string; written from response.f()
	 * and read back through s.a(...).
	 */
	private static final String OFFSET = "offset";
	    
    private final RogueActivity baseActivity; 
	
	public AmazonPurchasingObserver(RogueActivity aBaseActivity) {
		super(aBaseActivity);
		
        /*
         * Store the baseActivity locally. 
         */
        baseActivity = aBaseActivity;
	}
    
	/**
	 * The preferences belong to whichever Amazon user the activity currently holds, so the offset
	 * and the per-request keys read through this helper follow that user.
	 */
	private SharedPreferences getSharedPreferencesForCurrentUser()
	{
		return(baseActivity.getSharedPreferencesForCurrentAmazonUser());
	}
	
	/**
     * Callback for the user id request. GetUserIdAsyncTask stores the user id and then
     * requests the user's purchase updates from the stored offset.
     * @param response GetUserIdResponse which contains the    userIdRequestStatus and the userId
     */
	@Override
	public void onGetUserIdResponse(GetUserIdResponse response) { 
		Log.v(TAG, "onGetUserIdResponse recieved: Response -" + response);
		Log.v(TAG, "RequestId:" + response.a());
		Log.v(TAG, "IdRequestStatus:" + response.b());

        // v.a is only called from the task's onPostExecute, after a successful response has set
        // the current user.
        new GetUserIdAsyncTask().execute(response);  
	}
	
	/**
     * Callback for item data requests. The unavailable SKUs and the available items are logged.
     * 
     * @param response ItemDataResponse contains the ItemDataRequestStatus, requestId, and a
     *                 map of items which were available.
     */
	@Override
	public void onItemDataResponse(ItemDataResponse response) {
       Log.v(TAG, "onItemDataResponse recieved");
       Log.v(TAG, "ItemDataRequestStatus" + response.c());
       Log.v(TAG, "ItemDataRequestId" + response.a());

       new ItemDataAsyncTask().execute(response);                
	}
	
    /**
     * Callback for purchase requests.
     * @param response PurchaseResponse which contains the requestId, requestStatus, and a receipt. 
     */
	@Override
	public void onPurchaseResponse(PurchaseResponse response){
		Log.v(TAG, "onPurchaseResponse recieved");
		Log.v(TAG, "PurchaseRequestStatus:" + response.d());
        
		new PurchaseAsyncTask().execute(response);

	}
	
    /**
     * Callback for purchase update requests. PurchaseUpdatesAsyncTask logs the revoked SKUs,
     * stores the new offset in the SharedPreferences and requests further updates if there are more.
     * 
     * @param response PurchaseUpdatesResponse contains the purchaseUpdatesRequestStatus, requestId, 
     *        revoked SKUs, more info flag, and a list of receipts. */
    @Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		Log.v(TAG, "onPurchaseUpdatesRecived recieved: Response -" + response);
		Log.v(TAG, "PurchaseUpdatesRequestStatus:" + response.c());
		Log.v(TAG, "RequestID:" + response.a());
        
		new PurchaseUpdatesAsyncTask().execute(response);
	}
    
    /**
     * Reports in-app billing availability to the activity and requests the current user's data.
     * The result arrives in onGetUserIdResponse.
     */
    @Override
	public void onSdkAvailable(final boolean isSandboxMode) {
		 
        Log.v(TAG, "onSdkAvailable recieved: Response -" + isSandboxMode);
        
        // This callback always reports billing as available; only the sandbox flag varies.
        baseActivity.SetHasAmazonInAppBilling(true, isSandboxMode);

        /* 
         * Request the current user's data. 
         */
        v.c();
	}

	/**
     * PurchaseAsyncTask handles the Successful, Already Purchased, Invalid SKU, 
     * and Failed Purchases responses from Amazon. A successful purchase queues the receipt
     * as a PaymentReceived event; the other statuses queue a PaymentError event.
     */
    private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {
    	
    	@Override
    	protected Boolean doInBackground(PurchaseResponse... params) {
    		final SharedPreferences sharedPref =
        			getSharedPreferencesForCurrentUser();
    		final PurchaseResponse response = params[0];
            String userID = baseActivity.getCurrentAmazonUser();
    		// A response for a different user makes that user current and calls v.a with the
    		// stored offset before the status is handled.
    		if( !response.b().equals(userID)) {
            	baseActivity.setCurrentAmazonUser(response.b());        	
            	/*
            	 * Request the purchase updates for the new user from the stored offset.
            	 */
            	v.a(s.a(sharedPref.getString(OFFSET, s.a.toString())));
        	}
            sharedPref.edit();
    		
    		
    		boolean purchaseSuccess = true;
    		final String requestId = response.a();
    		
            // Every status except SUCCESSFUL queues a PaymentError with an empty payload;
            // ALREADY_ENTITLED still returns true.
            switch (response.d()) {
                case SUCCESSFUL:
                    /*
                     * Queue the receipt for the application.
                     */ 
                	ProcessReceipt(requestId, userID, response.c());
                    break;
                case ALREADY_ENTITLED:
                    /*
                     * The user has already purchased the item and is already entitled.
                     */
                	baseActivity.QueuePaymentEvent(requestId, "amazon_appstore", "PaymentError", "");
                	purchaseSuccess = true;
                    break;
                case FAILED:
                    /*
                     * Report the failed purchase.
                     */
                    Log.v(TAG, "Failed purchase for request" + response.a());
                	baseActivity.QueuePaymentEvent(requestId, "amazon_appstore", "PaymentError", "");
                	purchaseSuccess = false;
                	break;
                    
                case INVALID_SKU:
                    /*
                     * Report the invalid SKU as an unsuccessful purchase.
                     */
                    Log.v(TAG, "Invalid Sku for request " + response.a());
                	baseActivity.QueuePaymentEvent(requestId, "amazon_appstore", "PaymentError", "");
                    purchaseSuccess = false;
                    break;
                // Unlisted statuses return false and queue no event.
                default:
                    purchaseSuccess = false;
                    break;
            } 
            
            return purchaseSuccess;
    	}
    	
        @Override
        protected void onPostExecute(Boolean success) {
        	// Only the base call runs, so the Boolean result is not used.
        	super.onPostExecute(success);
        }
    }
    
    private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean> {
    	
    	@Override
    	protected Boolean doInBackground(GetUserIdResponse... params) {
    		
    		final GetUserIdResponse response = params[0];
    		
            // Only SUCCESSFUL changes the current user; any other status leaves it as it was and
            // skips the offset read.
            if (response.b() == GetUserIdResponse.a_2.SUCCESSFUL) {
                final String currentUser = response.c();
                
                /*
                 * Remember which user is current.
                 */
                baseActivity.setCurrentAmazonUser(currentUser);
                
                return true;
            } else {
                Log.v(TAG, "onGetUserIdResponse: Unable to get user ID.");
                return false;
            }            
    	}
    	
        @Override
        protected void onPostExecute(Boolean success) {
        	super.onPostExecute(success);
        	
        	// This runs after doInBackground, so the current user was already set from this
        	// response; the preferences file here is named by the user id itself.
        	if( success )
        	{
        		final SharedPreferences sharedPref =
        				baseActivity.getApplicationContext().getSharedPreferences(
                            baseActivity.getCurrentAmazonUser(), Context.MODE_PRIVATE);
            
        		v.a(s.a(sharedPref.getString(OFFSET, s.a.toString())));
        	}
        }
    }
    
    private class ItemDataAsyncTask extends AsyncTask<ItemDataResponse, Void, Void> {
    	
    	@Override
    	protected Void doInBackground(ItemDataResponse... params) {
    		final ItemDataResponse response = params[0];
    		
            switch (response.c()) {
            // log the unavailable SKUs, then the available items
                case SUCCESSFUL_WITH_UNAVAILABLE_SKUS: 
                	final Iterator<String> unavailableSkus = response.b().iterator();
                    while (unavailableSkus.hasNext()) {
                        final String s = unavailableSkus.next();
                        Log.v(TAG, "Unavailable SKU:" + s);
                    }
                case SUCCESSFUL:
                	final Map<String, g> items = response.d();
                	final Iterator<String> iter = items.keySet().iterator();
                	 while(iter.hasNext())
                     {
                         final String key = iter.next();
                         final g item = items.get(key);
                         
                         Log.v(TAG, String.format("Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n", 
                         		item.d(), item.b(), item.a(),
                         		item.c(), item.e()));
                     }
                    break;
                default:
                	break;
            } 
            
            return null;
    	}
    }
    
    private class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {
    	
    	@Override
    	protected Boolean doInBackground(PurchaseUpdatesResponse... params) {
    		final PurchaseUpdatesResponse response = params[0];
    		final SharedPreferences.Editor editor = 
    			getSharedPreferencesForCurrentUser().edit();

            String userID = baseActivity.getCurrentAmazonUser();
            // Updates for a user other than the current one are dropped without saving an offset;
            // onPostExecute still processes payment events.
            if (!response.b().equals(userID)) {
                return false;
            }
            
            Iterator<String> revokedIterator = response.e().iterator();
            while (revokedIterator.hasNext()) {
                String revokedSku = revokedIterator.next();
                Log.v(TAG, "Revoked Sku:" + revokedSku);
            }
            
            switch (response.c()) {
                case SUCCESSFUL:
                	for(Receipt receipt:response.d()){
                	}
                	s offset= response.f();                
                    // The offset is committed before v.a(offset) is called, so the stored value is
                    // already current if that call's response never arrives.
                    editor.putString(OFFSET, offset.toString());
                    editor.commit();
                    if (response.g()) {
                        Log.v(TAG, "Initiating Another Purchase Updates with offset: " + offset.toString());
                        v.a(offset);
                    }                   
                    return true;
                // FAILED, and any status not listed, return false without touching the stored
                // offset.
                case FAILED:
                	return false;
            }    
            
            return false;
    	}
    	
    	@Override
        protected void onPostExecute(Boolean success) {
        	super.onPostExecute(success);
        	
        	// Runs after every updates response, including failed and other-user ones.
        	baseActivity.ProcessPaymentEvents();
        }
    }
    
	/**
	 * Builds a JSON description of the receipt and queues it as a PaymentReceived event.
	 */
	private void ProcessReceipt(String request_id, String user_id, Receipt amazonReceipt) {
		
		// Generate a JSONObject string
		final SharedPreferences sharedPref =
    			getSharedPreferencesForCurrentUser();
		String jsonString;
		try
		{
			JSONObject jsonObj = new JSONObject();
			// Per-request keys are "<requestId>_UserID", "_Catalog" and "_OfferName"; request id
			// "r1" reads "r1_Catalog". A missing key gives "".
			jsonObj.put("plaza_user_id", sharedPref.getString(String.format("%s_UserID", request_id), ""));
			jsonObj.put("catalog", sharedPref.getString(String.format("%s_Catalog", request_id), ""));
			jsonObj.put("offer_name", sharedPref.getString(String.format("%s_OfferName", request_id), ""));
			jsonObj.put("request_id", request_id);
			jsonObj.put("sku", amazonReceipt.a());
			jsonObj.put("item_type", amazonReceipt.b().toString());
	        jsonObj.put("user_id", user_id);
	        jsonObj.put("purchase_token", amazonReceipt.d());
            // c() and each of its dates may be null independently; absent dates are left out of
            // the JSON instead of being written as null.
            if (amazonReceipt.c() != null) {
                if (amazonReceipt.c().a() != null) {
                    jsonObj.put("subscription_start_date", amazonReceipt.c().a().toString());
                }
                if (amazonReceipt.c().b() != null) {
                    jsonObj.put("subscription_end_date", amazonReceipt.c().b().toString());
                }
            }
			
			jsonString = jsonObj.toString(4);
		} catch(JSONException e) {
			RogueActivity.Log_e(e, "[ProcessPurchaseResponse] Exception generating JSONObject for in app billing");
			return;
		}
		
		//Add the event to our queue
		Log.v(TAG, "Successful purchase for request " + request_id + " receipt: " + amazonReceipt.toString());
		baseActivity.QueuePaymentEvent(request_id, "amazon_appstore", "PaymentReceived", jsonString);
		printReceipt(amazonReceipt);
	}
	
	private void printReceipt(Receipt receipt) {
	    Log.v(TAG, String.format("Receipt: ItemType: %s Sku: %s SubscriptionPeriod: %s",
	            receipt.b(), receipt.a(), receipt.c()));
	}
}
