/** Stand-in for the Amazon In-App Purchasing SDK: a receipt the store granted. */
package com.amazon.inapp.purchasing;

public class Receipt
{
	private final String m_sSku;
	private final g.a_2 m_eType;
	private final SubscriptionPeriod m_pPeriod;
	private final String m_sToken;

	Receipt(String sSku, g.a_2 eType, SubscriptionPeriod pPeriod, String sToken)
	{
		m_sSku = sSku;
		m_eType = eType;
		m_pPeriod = pPeriod;
		m_sToken = sToken;
	}

	public String a() { return m_sSku; }
	public g.a_2 b() { return m_eType; }
	/** null unless the item is a subscription. */
	public SubscriptionPeriod c() { return m_pPeriod; }
	public String d() { return m_sToken; }

	@Override
	public String toString() { return "Receipt(" + m_sSku + ", " + m_eType + ", " + m_sToken + ")"; }
}
