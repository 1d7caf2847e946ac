/** Stand-in for the Amazon In-App Purchasing SDK: the answer to v.a(offset). */
package com.amazon.inapp.purchasing;

import java.util.List;
import java.util.Set;

public class PurchaseUpdatesResponse
{
	public enum a_2 { SUCCESSFUL, FAILED }

	private final String m_sRequestId;
	private final String m_sUserId;
	private final a_2 m_eStatus;
	private final List<Receipt> m_pReceipts;
	private final Set<String> m_pRevokedSkus;
	private final s m_pOffset;
	private final boolean m_bHasMore;

	PurchaseUpdatesResponse(String sRequestId, String sUserId, a_2 eStatus, List<Receipt> pReceipts,
		Set<String> pRevokedSkus, s pOffset, boolean bHasMore)
	{
		m_sRequestId = sRequestId;
		m_sUserId = sUserId;
		m_eStatus = eStatus;
		m_pReceipts = pReceipts;
		m_pRevokedSkus = pRevokedSkus;
		m_pOffset = pOffset;
		m_bHasMore = bHasMore;
	}

	public String a() { return m_sRequestId; }
	public String b() { return m_sUserId; }
	public a_2 c() { return m_eStatus; }
	public List<Receipt> d() { return m_pReceipts; }
	public Set<String> e() { return m_pRevokedSkus; }
	public s f() { return m_pOffset; }
	public boolean g() { return m_bHasMore; }
}
