/** Stand-in for the Amazon In-App Purchasing SDK: the answer to v.a(sku); c() is null unless SUCCESSFUL. */
package com.amazon.inapp.purchasing;

public class PurchaseResponse
{
	public enum a_2 { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED }

	private final String m_sRequestId;
	private final String m_sUserId;
	private final Receipt m_pReceipt;
	private final a_2 m_eStatus;

	PurchaseResponse(String sRequestId, String sUserId, Receipt pReceipt, a_2 eStatus)
	{
		m_sRequestId = sRequestId;
		m_sUserId = sUserId;
		m_pReceipt = pReceipt;
		m_eStatus = eStatus;
	}

	public String a() { return m_sRequestId; }
	public String b() { return m_sUserId; }
	public Receipt c() { return m_pReceipt; }
	public a_2 d() { return m_eStatus; }
}
