/*
 * startSetup binds to the Play Store's billing service and, once connected, probes in-app,
 * subscription and subscription-replacement support before reporting to its listener.
 * queryInventoryAsync and consumeAsync make the service calls on a new thread and post the
 * listener call back through m_pMainHandler. launchPurchaseFlow opens the store's purchase screen,
 * and the flow completes only when the host passes its result to handleActivityResult.
 * m_sAsyncOperation, set by flagStartAsync and cleared by flagEndAsync, makes a second operation
 * throw until the first ends. dispose unbinds and clears the state; disposeWhenFinished can defer
 * that to the end of a running query or consume.
 */
package com.melririx.rogue.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

// In-app billing (store api 3, api 5 for subscription replacement) through the Play Store's
// billing service. One asynchronous operation runs at a time; results arrive on the main thread.
// Purchase signatures are not checked here: they are forwarded to the server.
public class IabHelper
{
	/**
	 * Codes 0 and 3 come from the store; the IABHELPER codes are negative, so they can't be
	 * mistaken for a store response.
	 */
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	static final int IABHELPER_BAD_RESPONSE = -1002;
	static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	static final int IABHELPER_MISSING_TOKEN = -1007;
	static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
	static final int IABHELPER_INVALID_CONSUMPTION = -1010;
	static final int IABHELPER_SUBSCRIPTION_UPDATE_NOT_AVAILABLE = -1011;

	/**
	 * Only ITEM_TYPE_INAPP purchases can be consumed; see consume.
	 */
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String ITEM_TYPE_SUBS = "subs";

	/**
	 * Thrown by flagStartAsync, and so by every method that starts an operation while another is
	 * still running.
	 */
	public static class IabAsyncInProgressException extends Exception
	{
		public IabAsyncInProgressException(String sMessage) { super(sMessage); }
	}
	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inventory); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase purchase); }
	/**
	 * The argument order is purchase then result, the reverse of OnIabPurchaseFinishedListener.
	 */
	public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }
	public interface OnConsumeMultiFinishedListener { void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results); }

	Context					m_pContext;
	/**
	 * Bound to the main looper, so results computed on worker threads reach their listeners on the
	 * main thread.
	 */
	Handler					m_pMainHandler = new Handler(Looper.getMainLooper());
	boolean					m_bDebugLog = false;
	String					m_sDebugTag = "IabHelper";
	/**
	 * True only after the service connected and reported in-app billing as supported; dispose
	 * clears it.
	 */
	boolean					m_bSetupDone = false;
	/**
	 * Never reset once set, so onServiceConnected ignores any connection that completes after
	 * dispose.
	 */
	boolean					m_bDisposed = false;
	/**
	 * Set by disposeWhenFinished; flagEndAsync then calls dispose.
	 */
	boolean					m_bDisposeAfterAsync = false;
	boolean					m_bSubscriptions = false;
	/**
	 * Records support for store api 5, which getBuyIntentToReplaceSkus needs.
	 */
	boolean					m_bSubscriptionUpdates = false;
	/**
	 * Holds the name of the running operation, or null when none runs; the name also appears in
	 * the exception message.
	 */
	String					m_sAsyncOperation = null;
	IInAppBillingService	m_pService;
	ServiceConnection		m_pServiceConnection;

	// The purchase flow waiting for its activity result
	int						m_nRequestCode;
	/**
	 * The item type used to build the Purchase when the purchase screen's result arrives.
	 */
	String					m_sPurchaseItemType;
	/**
	 * Non-null only while a purchase screen is open; handleActivityResult uses it to tell its own
	 * result from others.
	 */
	OnIabPurchaseFinishedListener m_pPurchaseListener;

	public IabHelper(Context context, String sBase64PublicKey)
	{
		// Keeps the application context, so the helper doesn't hold on to the activity it was
		// given.
		m_pContext = context.getApplicationContext();
	}

	public void enableDebugLogging(boolean bEnable, String sTag)
	{
		m_bDebugLog = bEnable;
		m_sDebugTag = sTag;
	}

	void logDebug(String sMessage)
	{
		if (m_bDebugLog)
			Log.d(m_sDebugTag, "[IabHelper] " + sMessage);
	}

	/**
	 * If no matching service exists or binding fails, the listener is called at once,
	 * synchronously, with BILLING_UNAVAILABLE. Otherwise it is called later from
	 * onServiceConnected.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		logDebug("Starting in-app billing setup.");
		m_pServiceConnection = new ServiceConnection()
		{
			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				logDebug("Billing service disconnected.");
				// Only the binder is dropped; the methods that read m_pService treat null as
				// billing unavailable.
				m_pService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				if (m_bDisposed)
					return;
				m_pService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try
				{
					String sPackage = m_pContext.getPackageName();
					// In-app support at api 3 is checked first; without it, subscriptions are
					// never probed and setup stays not done.
					int nResponse = m_pService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE : m_pService.isBillingSupported(3, sPackage, ITEM_TYPE_INAPP);
					if (nResponse != BILLING_RESPONSE_RESULT_OK)
						result = new IabResult(nResponse, "in-app billing not supported");
					else
					{
						// Subscription and replacement support are probed separately; a non-OK
						// answer only leaves its flag false, and setup still succeeds.
						m_bSubscriptions = m_pService.isBillingSupported(3, sPackage, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
						m_bSubscriptionUpdates = m_pService.isBillingSupported(5, sPackage, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
						logDebug("Subscriptions " + (m_bSubscriptions ? "" : "NOT ") + "supported.");
						m_bSetupDone = true;
						result = new IabResult(BILLING_RESPONSE_RESULT_OK, "setup successful");
					}
				}
				catch (RemoteException e)
				{
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "remote exception during setup");
				}
				if (listener != null)
					listener.onIabSetupFinished(result);
			}
		};

		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		List<ResolveInfo> services = m_pContext.getPackageManager().queryIntentServices(intent, 0);
		// The intent is limited to the Play Store package. When binding is accepted, the method
		// returns and leaves the result to onServiceConnected.
		if (services != null && !services.isEmpty() && m_pContext.bindService(intent, m_pServiceConnection, Context.BIND_AUTO_CREATE))
			return;
		// Cleared so that dispose won't unbind a connection that was never bound.
		m_pServiceConnection = null;
		if (listener != null)
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "billing unavailable"));
	}

	public boolean subscriptionsSupported()
	{
		return m_bSubscriptions;
	}

	void flagStartAsync(String sOperation) throws IabAsyncInProgressException
	{
		// Throws rather than queueing: for example, calling consumeAsync while "refresh inventory"
		// runs fails with a message naming both operations.
		if (m_sAsyncOperation != null)
			throw new IabAsyncInProgressException("Can't start " + sOperation + " because " + m_sAsyncOperation + " is in progress.");
		m_sAsyncOperation = sOperation;
		logDebug("Starting async operation: " + sOperation);
	}

	void flagEndAsync()
	{
		logDebug("Ending async operation: " + m_sAsyncOperation);
		m_sAsyncOperation = null;
		// A deferred dispose runs here, after the flag is cleared and before the posted listener
		// call that follows.
		if (m_bDisposeAfterAsync)
			dispose();
	}

	/**
	 * A null bundle also counts as OK. Any Number is accepted, so an Integer or a Long code gives
	 * the same int.
	 */
	static int getResponseCode(Bundle b)
	{
		Object o = b == null ? null : b.get("RESPONSE_CODE");
		// The store leaves the code out when it is OK
		return o == null ? BILLING_RESPONSE_RESULT_OK : ((Number) o).intValue();
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException
	{
		flagStartAsync("refresh inventory");
		// The service is read on the calling thread; a query started before setup, or after
		// disposal, reports BILLING_UNAVAILABLE.
		final IInAppBillingService pService = m_bSetupDone ? m_pService : null;
		final String sPackage = m_pContext.getPackageName();
		// Each query gets its own thread, since binder calls block until the service answers.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final Inventory inventory = new Inventory();
				IabResult result;
				try
				{
					int nResponse = pService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE : queryPurchases(pService, sPackage, inventory, ITEM_TYPE_INAPP);
					// Subscriptions are queried only after the in-app query succeeded and only if
					// they are supported; both fill the same inventory.
					if (nResponse == BILLING_RESPONSE_RESULT_OK && m_bSubscriptions)
						nResponse = queryPurchases(pService, sPackage, inventory, ITEM_TYPE_SUBS);
					result = new IabResult(nResponse, nResponse == BILLING_RESPONSE_RESULT_OK ? "inventory refreshed" : "error refreshing inventory");
				}
				catch (RemoteException e)
				{
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "remote exception refreshing inventory");
				}
				catch (JSONException e)
				{
					result = new IabResult(IABHELPER_BAD_RESPONSE, "bad purchase data refreshing inventory");
				}
				final IabResult finalResult = result;
				m_pMainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						flagEndAsync();
						if (listener != null)
							listener.onQueryInventoryFinished(finalResult, finalResult.isSuccess() ? inventory : null);
					}
				});
			}
		}).start();
	}

	// Adds the owned purchases of one item type to the inventory, page by page
	static int queryPurchases(IInAppBillingService pService, String sPackage, Inventory inventory, String sItemType) throws RemoteException, JSONException
	{
		// Loops while the store returns a non-empty continuation token. For example, pages of 3
		// and 2 purchases add 5 in all, stopping when the second page has no token. A non-OK page
		// returns its code at once, keeping the purchases already added.
		String sContinuationToken = null;
		do
		{
			Bundle b = pService.getPurchases(3, sPackage, sItemType, sContinuationToken);
			int nResponse = getResponseCode(b);
			if (nResponse != BILLING_RESPONSE_RESULT_OK)
				return nResponse;
			ArrayList<String> data = b.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// Data and signatures are paired by index, so a size mismatch rejects the page.
			if (data == null || signatures == null || data.size() != signatures.size())
				return IABHELPER_BAD_RESPONSE;
			for (int i = 0; i < data.size(); i++)
				inventory.addPurchase(new Purchase(sItemType, data.get(i), signatures.get(i)));
			sContinuationToken = b.getString("INAPP_CONTINUATION_TOKEN");
		}
		while (sContinuationToken != null && !sContinuationToken.isEmpty());
		return BILLING_RESPONSE_RESULT_OK;
	}

	public void launchPurchaseFlow(Activity act, String sSku, int nRequestCode, OnIabPurchaseFinishedListener listener, String sPayload) throws IabAsyncInProgressException
	{
		// A plain in-app purchase that replaces nothing.
		launchPurchaseFlow(act, sSku, ITEM_TYPE_INAPP, null, nRequestCode, listener, sPayload);
	}

	public void launchPurchaseFlow(Activity act, String sSku, String sItemType, List<String> oldSkus, int nRequestCode, OnIabPurchaseFinishedListener listener, String sPayload) throws IabAsyncInProgressException
	{
		// Marked busy before the checks, so every failure below ends through flagEndAsync and the
		// listener.
		flagStartAsync("purchase of " + sSku);
		// A null or empty old list means a normal purchase.
		boolean bReplace = oldSkus != null && !oldSkus.isEmpty();
		IabResult result;
		if (!m_bSetupDone || m_pService == null)
			result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "billing unavailable");
		else if (ITEM_TYPE_SUBS.equals(sItemType) && !m_bSubscriptions)
			result = new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "subscriptions not available");
		else if (bReplace && !m_bSubscriptionUpdates)
			result = new IabResult(IABHELPER_SUBSCRIPTION_UPDATE_NOT_AVAILABLE, "subscription updates not available");
		else
		{
			try
			{
				logDebug("Buy intent for " + sSku + " (" + sItemType + ")" + (bReplace ? " replacing " + oldSkus : ""));
				String sPackage = m_pContext.getPackageName();
				// Replacing uses api 5; a normal purchase uses api 3.
				Bundle b = bReplace ? m_pService.getBuyIntentToReplaceSkus(5, sPackage, oldSkus, sSku, sItemType, sPayload)
					: m_pService.getBuyIntent(3, sPackage, sSku, sItemType, sPayload);
				int nResponse = getResponseCode(b);
				PendingIntent pendingIntent = nResponse == BILLING_RESPONSE_RESULT_OK ? (PendingIntent) b.getParcelable("BUY_INTENT") : null;
				// An OK response without a BUY_INTENT becomes IABHELPER_BAD_RESPONSE; a non-OK
				// response keeps the store's code.
				if (pendingIntent == null)
					result = new IabResult(nResponse == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : nResponse, "unable to buy " + sSku);
				else
				{
					// Saved before the screen starts, because handleActivityResult reads them.
					m_nRequestCode = nRequestCode;
					m_sPurchaseItemType = sItemType;
					m_pPurchaseListener = listener;
					act.startIntentSenderForResult(pendingIntent.getIntentSender(), nRequestCode, new Intent(), 0, 0, 0);
					// Returns with the operation still marked busy; it ends in
					// handleActivityResult.
					return;
				}
			}
			catch (IntentSender.SendIntentException e)
			{
				// The listener was stored just before the failed send; clearing it keeps a stray
				// result from being taken as this flow's.
				m_pPurchaseListener = null;
				result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "failed to send the buy intent");
			}
			catch (RemoteException e)
			{
				result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "remote exception starting purchase");
			}
		}
		// Every failure path reaches this point, so the busy flag is always cleared before the
		// listener hears of the failure.
		flagEndAsync();
		if (listener != null)
			listener.onIabPurchaseFinished(result, null);
	}

	// The purchase screen's result: true when it belongs to the running purchase flow
	public boolean handleActivityResult(int nRequestCode, int nResultCode, Intent data)
	{
		// A result with another request code, or one arriving when no flow waits, is left to the
		// caller.
		if (nRequestCode != m_nRequestCode || m_pPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = m_pPurchaseListener;
		m_pPurchaseListener = null;
		// The listener is taken and cleared, and the operation ended, before the result is built,
		// so the listener may start a new operation such as a consume.
		flagEndAsync();

		IabResult result;
		Purchase purchase = null;
		int nResponse = getResponseCode(data == null ? null : data.getExtras());
		// Checks run in order: cancel, any other non-OK result code, missing data, store error,
		// then parsing. For example, RESULT_OK with RESPONSE_CODE 7 reports 7.
		if (nResultCode == Activity.RESULT_CANCELED)
			result = new IabResult(IABHELPER_USER_CANCELLED, "user cancelled");
		else if (nResultCode != Activity.RESULT_OK)
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "unknown purchase result " + nResultCode);
		else if (data == null)
			result = new IabResult(IABHELPER_BAD_RESPONSE, "no purchase result data");
		else if (nResponse != BILLING_RESPONSE_RESULT_OK)
			result = new IabResult(nResponse, "purchase failed");
		else
		{
			String sData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String sSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			try
			{
				// A missing field is raised as a JSONException, so it is reported the same way as
				// unparsable data.
				if (sData == null || sSignature == null)
					throw new JSONException("missing purchase data or signature");
				purchase = new Purchase(m_sPurchaseItemType, sData, sSignature);
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "purchase successful");
			}
			catch (JSONException e)
			{
				result = new IabResult(IABHELPER_BAD_RESPONSE, "bad purchase data: " + e.getMessage());
			}
		}
		logDebug("Purchase result: " + result);
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException
	{
		// The single purchase is wrapped in a list so both forms share one path.
		List<Purchase> purchases = new ArrayList<Purchase>();
		purchases.add(purchase);
		consumeAsync(purchases, listener, null);
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) throws IabAsyncInProgressException
	{
		consumeAsync(purchases, null, listener);
	}

	/**
	 * The public overloads always pass exactly one non-null listener. Purchases are consumed in
	 * order on a worker thread, with results in the same order, and one failure doesn't stop the
	 * rest.
	 */
	void consumeAsync(final List<Purchase> purchases, final OnConsumeFinishedListener singleListener, final OnConsumeMultiFinishedListener multiListener) throws IabAsyncInProgressException
	{
		flagStartAsync("consume");
		final IInAppBillingService pService = m_bSetupDone ? m_pService : null;
		final String sPackage = m_pContext.getPackageName();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final List<IabResult> results = new ArrayList<IabResult>();
				for (Purchase purchase : purchases)
					results.add(consume(pService, sPackage, purchase));
				m_pMainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						flagEndAsync();
						if (singleListener != null)
							singleListener.onConsumeFinished(purchases.get(0), results.get(0));
						if (multiListener != null)
							multiListener.onConsumeMultiFinished(purchases, results);
					}
				});
			}
		}).start();
	}

	static IabResult consume(IInAppBillingService pService, String sPackage, Purchase purchase)
	{
		// Checks run before any service call, in this order: no service, a type that isn't in-app,
		// a missing token. For example, a subs purchase gives IABHELPER_INVALID_CONSUMPTION.
		if (pService == null)
			return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "billing unavailable");
		if (!ITEM_TYPE_INAPP.equals(purchase.getItemType()))
			return new IabResult(IABHELPER_INVALID_CONSUMPTION, "items of type " + purchase.getItemType() + " can't be consumed");
		String sToken = purchase.getToken();
		if (sToken == null || sToken.isEmpty())
			return new IabResult(IABHELPER_MISSING_TOKEN, "no purchase token for " + purchase.getSku());
		try
		{
			// The store's response code is returned as is.
			int nResponse = pService.consumePurchase(3, sPackage, sToken);
			return new IabResult(nResponse, (nResponse == BILLING_RESPONSE_RESULT_OK ? "consumed " : "error consuming ") + purchase.getSku());
		}
		catch (RemoteException e)
		{
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "remote exception consuming " + purchase.getSku());
		}
	}

	// Unbinds now, or when the running query or consume ends (a pending purchase screen is dropped)
	public void disposeWhenFinished()
	{
		// A set purchase listener means the running operation is a purchase flow, which isn't
		// waited for.
		if (m_sAsyncOperation != null && m_pPurchaseListener == null)
			m_bDisposeAfterAsync = true;
		else
			dispose();
	}

	/**
	 * A second call finds m_pServiceConnection already null and only resets fields.
	 */
	void dispose()
	{
		logDebug("Disposing.");
		m_bDisposed = true;
		m_bSetupDone = false;
		m_bDisposeAfterAsync = false;
		m_sAsyncOperation = null;
		m_pPurchaseListener = null;
		if (m_pServiceConnection != null)
			m_pContext.unbindService(m_pServiceConnection);
		m_pServiceConnection = null;
		m_pService = null;
	}
}
