/**
 * Stand-in for the Amazon In-App Purchasing SDK's purchasing manager: a plain store on this
 * device, kept in the app's SharedPreferences file PREFS (signed-in user, receipts, request
 * counter, test-set outcomes). Answers reach the registered observer on the main thread. It
 * answers unpaid: a purchase FAILS and no receipt exists unless a test's own call grants one.
 * Request ids are "amzn-req-<n>", n counting up per install. An offset is the position in the
 * receipt list; updates from it give the current user's receipts from there on.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class v
{
	public static final String PREFS = "com.amazon.inapp.purchasing.v";
	/** The observer of the latest registration (done at every activity start). */
	static a_2 s_pObserver;

	public static void a(final a_2 pObserver)
	{
		s_pObserver = pObserver;
		post(() -> pObserver.onSdkAvailable(false));
	}

	public static synchronized String c()
	{
		final a_2 pObserver = s_pObserver;
		SharedPreferences p = prefs(pObserver.m_pContext);
		final GetUserIdResponse r = new GetUserIdResponse(requestId(p), GetUserIdResponse.a_2.SUCCESSFUL, userId(p));
		post(() -> pObserver.onGetUserIdResponse(r));
		return r.a();
	}

	public static synchronized String a(s pOffset)
	{
		final a_2 pObserver = s_pObserver;
		SharedPreferences p = prefs(pObserver.m_pContext);
		String sUser = userId(p);
		int nCount = p.getInt("receipt_count", 0);
		List<Receipt> pReceipts = new ArrayList<Receipt>();
		for (int i = pOffset.m_nPosition; i < nCount; i++)
			if (sUser.equals(p.getString("receipt_" + i + "_user", null)))
				pReceipts.add(receipt(p, i));
		final PurchaseUpdatesResponse r = new PurchaseUpdatesResponse(requestId(p), sUser,
			PurchaseUpdatesResponse.a_2.SUCCESSFUL, pReceipts, new HashSet<String>(), new s(nCount), false);
		post(() -> pObserver.onPurchaseUpdatesResponse(r));
		return r.a();
	}

	public static synchronized String a(String sSku)
	{
		final a_2 pObserver = s_pObserver;
		SharedPreferences p = prefs(pObserver.m_pContext);
		String sUser = userId(p);
		String sStatus = p.getString("next_status_" + sSku, null);
		PurchaseResponse.a_2 eStatus = sStatus != null ? PurchaseResponse.a_2.valueOf(sStatus)
			: owns(p, sUser, sSku) ? PurchaseResponse.a_2.ALREADY_ENTITLED : PurchaseResponse.a_2.FAILED;
		SharedPreferences.Editor e = p.edit().remove("next_status_" + sSku).remove("next_type_" + sSku);
		int n = p.getInt("receipt_count", 0);
		if (eStatus == PurchaseResponse.a_2.SUCCESSFUL)
		{
			String k = "receipt_" + n;
			e.putString(k + "_sku", sSku).putString(k + "_user", sUser)
				.putString(k + "_type", p.getString("next_type_" + sSku, g.a_2.ENTITLED.name()))
				.putString(k + "_token", UUID.randomUUID().toString())
				.putLong(k + "_start", System.currentTimeMillis()).putInt("receipt_count", n + 1);
		}
		e.commit();
		Receipt pReceipt = eStatus == PurchaseResponse.a_2.SUCCESSFUL ? receipt(p, n) : null;
		final PurchaseResponse r = new PurchaseResponse(requestId(p), sUser, pReceipt, eStatus);
		post(() -> pObserver.onPurchaseResponse(r));
		return r.a();
	}

	/** Only a test's own call: the next purchase of sSku succeeds with a receipt of type eType (then also in purchase updates). */
	public static synchronized void testGrantNextPurchase(Context pContext, String sSku, g.a_2 eType)
	{
		prefs(pContext).edit().putString("next_status_" + sSku, PurchaseResponse.a_2.SUCCESSFUL.name())
			.putString("next_type_" + sSku, eType.name()).commit();
	}

	/** Only a test's own call: the next purchase of sSku answers eStatus (SUCCESSFUL grants an ENTITLED receipt). */
	public static synchronized void testSetNextPurchaseStatus(Context pContext, String sSku, PurchaseResponse.a_2 eStatus)
	{
		prefs(pContext).edit().putString("next_status_" + sSku, eStatus.name()).remove("next_type_" + sSku).commit();
	}

	/** Only a test's own call: the user the device is signed in as from now on (default: one made per install). */
	public static synchronized void testSetUserId(Context pContext, String sUserId)
	{
		prefs(pContext).edit().putString("user_id", sUserId).commit();
	}

	static SharedPreferences prefs(Context pContext)
	{
		return pContext.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	static String userId(SharedPreferences p)
	{
		String sUser = p.getString("user_id", null);
		if (sUser == null)
		{
			sUser = "amzn1.account." + UUID.randomUUID().toString().replace("-", "").toUpperCase();
			p.edit().putString("user_id", sUser).commit();
		}
		return sUser;
	}

	static String requestId(SharedPreferences p)
	{
		int n = p.getInt("request_count", 0) + 1;
		p.edit().putInt("request_count", n).commit();
		return "amzn-req-" + n;
	}

	/** A receipt the user keeps (not a consumable) makes a new purchase of the sku ALREADY_ENTITLED. */
	static boolean owns(SharedPreferences p, String sUser, String sSku)
	{
		for (int i = p.getInt("receipt_count", 0) - 1; i >= 0; i--)
			if (sUser.equals(p.getString("receipt_" + i + "_user", null)) && sSku.equals(p.getString("receipt_" + i + "_sku", null))
				&& !g.a_2.CONSUMABLE.name().equals(p.getString("receipt_" + i + "_type", null)))
				return true;
		return false;
	}

	static Receipt receipt(SharedPreferences p, int i)
	{
		String k = "receipt_" + i;
		g.a_2 eType = g.a_2.valueOf(p.getString(k + "_type", null));
		SubscriptionPeriod pPeriod = eType == g.a_2.SUBSCRIPTION ? new SubscriptionPeriod(new Date(p.getLong(k + "_start", 0)), null) : null;
		return new Receipt(p.getString(k + "_sku", null), eType, pPeriod, p.getString(k + "_token", null));
	}

	static void post(Runnable r)
	{
		new Handler(Looper.getMainLooper()).post(r);
	}
}
