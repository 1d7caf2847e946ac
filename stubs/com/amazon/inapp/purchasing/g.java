/** Stand-in for the Amazon In-App Purchasing SDK: a catalog item; its item type enum is g.a_2. */
package com.amazon.inapp.purchasing;

public class g
{
	public enum a_2 { CONSUMABLE, ENTITLED, SUBSCRIPTION }

	private final String m_sSku;
	private final a_2 m_eType;
	private final String m_sPrice;
	private final String m_sTitle;
	private final String m_sDescription;

	g(String sSku, a_2 eType, String sPrice, String sTitle, String sDescription)
	{
		m_sSku = sSku;
		m_eType = eType;
		m_sPrice = sPrice;
		m_sTitle = sTitle;
		m_sDescription = sDescription;
	}

	public String a() { return m_sSku; }
	public a_2 b() { return m_eType; }
	public String c() { return m_sPrice; }
	public String d() { return m_sTitle; }
	public String e() { return m_sDescription; }
}
