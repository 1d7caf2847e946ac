/**
 * Stand-in for the Google Play Store's in-app billing service (api 3, and api 5 for replacing
 * subscriptions), running in the app's process. It answers unpaid: it supports in-app items and
 * subscriptions and owns nothing until a test's own call (addPurchase, completePurchase) puts a
 * purchase there. Owned purchases are kept per instance and signed (SHA1withRSA) with a key of
 * the instance's own. A buy intent opens the purchase screen: an activity intent with action
 * PURCHASE_SCREEN naming the item in its extras; the player's answer (in a test, the test's) is
 * the activity result for it. getPurchases pages PAGE_SIZE purchases at a time.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStoreBillingService extends IInAppBillingService.Stub
{
	public static final String PURCHASE_SCREEN = "com.android.vending.billing.PURCHASE";
	public static final String PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";
	static final int PAGE_SIZE = 2;
	static final int RESULT_OK = 0;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final int RESULT_DEVELOPER_ERROR = 5;
	static final int RESULT_ITEM_ALREADY_OWNED = 7;
	static final int RESULT_ITEM_NOT_OWNED = 8;

	final Context m_pContext;
	final KeyPair m_KeyPair;
	// Owned purchases in the order bought: { type, sku, purchase JSON, signature, token }
	final List<String[]> m_Owned = new ArrayList<String[]>();
	int m_nOrders = 0;

	public PlayStoreBillingService(Context context)
	{
		m_pContext = context.getApplicationContext();
		try
		{
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			m_KeyPair = generator.generateKeyPair();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	static boolean knownType(String sType)
	{
		return "inapp".equals(sType) || "subs".equals(sType);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return apiVersion >= 3 && apiVersion <= 5 && knownType(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		return buyIntent(apiVersion >= 3, packageName, null, sku, type, developerPayload);
	}

	@Override
	public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload)
	{
		return buyIntent(apiVersion >= 5 && "subs".equals(type), packageName, oldSkus, newSku, type, developerPayload);
	}

	synchronized Bundle buyIntent(boolean bValid, String sPackage, List<String> oldSkus, String sSku, String sType, String sPayload)
	{
		Bundle b = new Bundle();
		if (!bValid || !knownType(sType) || sSku == null || !m_pContext.getPackageName().equals(sPackage))
			b.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
		else if (find(sSku, null) != null)
			b.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
		else
		{
			Intent screen = new Intent(PURCHASE_SCREEN);
			screen.setPackage("com.android.vending");
			screen.putExtra("packageName", sPackage);
			screen.putExtra("sku", sSku);
			screen.putExtra("type", sType);
			screen.putExtra("developerPayload", sPayload);
			if (oldSkus != null)
				screen.putStringArrayListExtra("oldSkus", new ArrayList<String>(oldSkus));
			b.putInt("RESPONSE_CODE", RESULT_OK);
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(m_pContext, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		return b;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		Bundle b = new Bundle();
		int nStart = 0;
		try
		{
			if (continuationToken != null)
				nStart = Integer.parseInt(continuationToken.substring("page:".length()));
		}
		catch (RuntimeException e)
		{
			nStart = -1;
		}
		if (apiVersion < 3 || !knownType(type) || nStart < 0 || !m_pContext.getPackageName().equals(packageName))
		{
			b.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			return b;
		}
		ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
		int nIndex = 0;
		for (String[] owned : m_Owned)
		{
			if (!owned[0].equals(type) || nIndex++ < nStart)
				continue;
			if (skus.size() == PAGE_SIZE)
			{
				b.putString("INAPP_CONTINUATION_TOKEN", "page:" + (nStart + PAGE_SIZE));
				break;
			}
			skus.add(owned[1]);
			data.add(owned[2]);
			signatures.add(owned[3]);
		}
		b.putInt("RESPONSE_CODE", RESULT_OK);
		b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return b;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		String[] owned = find(null, purchaseToken);
		if (owned == null || !"inapp".equals(owned[0]) || !m_pContext.getPackageName().equals(packageName))
			return RESULT_ITEM_NOT_OWNED;
		m_Owned.remove(owned);
		return RESULT_OK;
	}

	String[] find(String sSku, String sToken)
	{
		for (String[] owned : m_Owned)
			if (owned[1].equals(sSku) || owned[4].equals(sToken))
				return owned;
		return null;
	}

	String[] own(String sType, String sSku, String sPayload, boolean bAutoRenewing)
	{
		try
		{
			String sToken = UUID.randomUUID().toString();
			JSONObject json = new JSONObject();
			json.put("orderId", "GPA.STAND-IN-" + (++m_nOrders));
			json.put("packageName", m_pContext.getPackageName());
			json.put("productId", sSku);
			json.put("purchaseTime", System.currentTimeMillis());
			json.put("purchaseState", 0);
			json.put("developerPayload", sPayload == null ? "" : sPayload);
			json.put("purchaseToken", sToken);
			if ("subs".equals(sType))
				json.put("autoRenewing", bAutoRenewing);
			String sJson = json.toString();
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(m_KeyPair.getPrivate());
			signer.update(sJson.getBytes("UTF-8"));
			String[] owned = { sType, sSku, sJson, Base64.encodeToString(signer.sign(), Base64.NO_WRAP), sToken };
			m_Owned.add(owned);
			return owned;
		}
		catch (JSONException | java.io.IOException | java.security.GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Test-only: the account comes to own an item bought outside the app (another device, a
	 * promotion), with no developer payload; the app is told with the PURCHASES_UPDATED broadcast.
	 * Returns the purchase JSON.
	 */
	public synchronized String addPurchase(String sType, String sSku, boolean bAutoRenewing)
	{
		String[] owned = own(sType, sSku, null, bAutoRenewing);
		m_pContext.sendBroadcast(new Intent(PURCHASES_UPDATED));
		return owned[2];
	}

	/**
	 * Test-only: the player pays on the purchase screen (the Intent the buy intent started). The
	 * item becomes owned (a subscription auto-renewing, replacing the screen's "oldSkus") and the
	 * returned Intent is the screen's result data, to hand back with Activity.RESULT_OK:
	 * RESPONSE_CODE 0, INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE.
	 */
	public synchronized Intent completePurchase(Intent screen)
	{
		ArrayList<String> oldSkus = screen.getStringArrayListExtra("oldSkus");
		if (oldSkus != null)
			for (String sOldSku : oldSkus)
				m_Owned.remove(find(sOldSku, null));
		String[] owned = own(screen.getStringExtra("type"), screen.getStringExtra("sku"), screen.getStringExtra("developerPayload"), true);
		Intent result = new Intent();
		result.putExtra("RESPONSE_CODE", RESULT_OK);
		result.putExtra("INAPP_PURCHASE_DATA", owned[2]);
		result.putExtra("INAPP_DATA_SIGNATURE", owned[3]);
		return result;
	}
}
