package com.melririx.rogue.util;

import org.json.JSONException;
import org.json.JSONObject;

// One purchase as the store returns it: its item type ("inapp" or "subs"), the purchase JSON and
// the store's signature of that JSON, and whether it has been reported to Plaza.
public class Purchase
{
	String	m_sItemType;
	String	m_sOriginalJson;
	String	m_sSignature;
	String	m_sSku;
	String	m_sToken;
	boolean	m_bAutoRenewing;
	boolean	m_bSentToPlaza = false;

	public Purchase(String sItemType, String sJsonPurchaseInfo, String sSignature) throws JSONException
	{
		JSONObject json = new JSONObject(sJsonPurchaseInfo);
		m_sItemType = sItemType;
		m_sOriginalJson = sJsonPurchaseInfo;
		m_sSignature = sSignature;
		m_sSku = json.getString("productId");
		m_sToken = json.optString("purchaseToken");
		m_bAutoRenewing = json.optBoolean("autoRenewing");
	}

	public String getItemType() { return m_sItemType; }
	public String getSku() { return m_sSku; }
	public String getToken() { return m_sToken; }
	public boolean isAutoRenewing() { return m_bAutoRenewing; }
	public String getOriginalJson() { return m_sOriginalJson; }
	public String getSignature() { return m_sSignature; }
	public void SentToPlaza() { m_bSentToPlaza = true; }
	public boolean HasBeenSentToPlaza() { return m_bSentToPlaza; }
	@Override
	public String toString() { return "Purchase(" + m_sItemType + "): " + m_sOriginalJson; }
}
