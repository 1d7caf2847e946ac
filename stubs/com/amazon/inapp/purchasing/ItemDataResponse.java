/** Stand-in for the Amazon In-App Purchasing SDK: an item data answer (the project never asks for one). */
package com.amazon.inapp.purchasing;

import java.util.Map;
import java.util.Set;

public class ItemDataResponse
{
	public enum a_2 { SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED }

	private final String m_sRequestId;
	private final Set<String> m_pUnavailableSkus;
	private final a_2 m_eStatus;
	private final Map<String, g> m_pItems;

	ItemDataResponse(String sRequestId, Set<String> pUnavailableSkus, a_2 eStatus, Map<String, g> pItems)
	{
		m_sRequestId = sRequestId;
		m_pUnavailableSkus = pUnavailableSkus;
		m_eStatus = eStatus;
		m_pItems = pItems;
	}

	public String a() { return m_sRequestId; }
	public Set<String> b() { return m_pUnavailableSkus; }
	public a_2 c() { return m_eStatus; }
	public Map<String, g> d() { return m_pItems; }
}
