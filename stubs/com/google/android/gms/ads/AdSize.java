// Stand-in for the ad network SDK (Google Mobile Ads): banner ad sizes, in dp.
package com.google.android.gms.ads;

public final class AdSize
{
	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize FULL_BANNER = new AdSize(468, 60);
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
	public static final AdSize LEADERBOARD = new AdSize(728, 90);

	final int m_nWidth;
	final int m_nHeight;

	private AdSize(int nWidth, int nHeight)
	{
		m_nWidth = nWidth;
		m_nHeight = nHeight;
	}

	@Override
	public String toString()
	{
		return m_nWidth + "x" + m_nHeight;
	}
}
