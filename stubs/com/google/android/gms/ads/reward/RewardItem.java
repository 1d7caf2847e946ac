// Stand-in for the ad network SDK (Google Mobile Ads): the reward a rewarded video ad grants.
package com.google.android.gms.ads.reward;

public final class RewardItem
{
	private final String m_sType;
	private final int m_nAmount;

	RewardItem(String sType, int nAmount)
	{
		m_sType = sType;
		m_nAmount = nAmount;
	}

	public String getType() { return m_sType; }
	public int getAmount() { return m_nAmount; }
}
