/** Stand-in for the Amazon In-App Purchasing SDK: a subscription receipt's period; the end is null while it runs. */
package com.amazon.inapp.purchasing;

import java.util.Date;

public class SubscriptionPeriod
{
	private final Date m_pStart;
	private final Date m_pEnd;

	SubscriptionPeriod(Date pStart, Date pEnd)
	{
		m_pStart = pStart;
		m_pEnd = pEnd;
	}

	public Date a() { return m_pStart; }
	public Date b() { return m_pEnd; }

	@Override
	public String toString() { return "SubscriptionPeriod(" + m_pStart + ", " + m_pEnd + ")"; }
}
