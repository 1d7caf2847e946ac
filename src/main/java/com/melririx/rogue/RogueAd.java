/*
 * Abstract base for an ad provider. Subclasses supply the lifecycle, loading, showing and
 * external-ad calls. InitPosition fills unspecified position values from the existing view or from
 * defaults and records the size in density-independent units. SetAdSize then centres the
 * provider's fixed ad size in that area and builds m_pLayoutParams, so it must run after
 * InitPosition.
 */
package com.melririx.rogue;

import android.view.View;
import android.widget.AbsoluteLayout;

public abstract class RogueAd
{
	protected View m_pAdView = null;
	protected int m_nAdViewID = 0;
	protected AbsoluteLayout.LayoutParams m_pLayoutParams;
	protected int m_nX, m_nY, m_nWidth, m_nHeight, m_nVisibility;
	protected int m_nBaseWidth, m_nBaseHeight;

	public abstract void onPause();
	public abstract void onResume();
	public abstract void onDestroy();
	public abstract void SetExternalAdData(int nID, String szJson);

	public abstract void Init(String szPlacementID, String szInGameID, String szPublisherUUID, String szSecret);
	public abstract void PreloadAd(String sProduct, String sKey, String sJsonOptions, boolean bIncentiveAd);
	public abstract boolean ShowIncentiveAd(String szPlacementID, String szCustomID);
	public abstract boolean ShowInterstitialAd(String szPlacementID);

	public abstract int CreateExternalAd(int nVisibility, int nX, int nY, int nWidth, int nHeight, String sKey);
	public abstract void PositionExternalAd(int nID, int nVisibility, int nX, int nY, int nWidth, int nHeight);
	public abstract void FreeExternalAd(int nID);

	// Integer.MIN_VALUE means "keep the current value"; nVisibility is 1 for visible, 0 for hidden
	protected void InitPosition(int nVisibility, int nX, int nY, int nWidth, int nHeight)
	{
		if (m_pAdView != null)
		{
			// The ad view is expected to live in an AbsoluteLayout; other layout params would fail
			// this cast.
			AbsoluteLayout.LayoutParams pLayout = (AbsoluteLayout.LayoutParams)m_pAdView.getLayoutParams();

			if (nX == Integer.MIN_VALUE) nX = pLayout.x;
			if (nY == Integer.MIN_VALUE) nY = pLayout.y;
			if (nWidth == Integer.MIN_VALUE) nWidth = pLayout.width;
			if (nHeight == Integer.MIN_VALUE) nHeight = pLayout.height;

			if (nVisibility == Integer.MIN_VALUE)
			{
				if (m_pAdView.getVisibility() == View.GONE) nVisibility = 0;
				else nVisibility = 1;
			}
		}
		else
		{
			if(nX == Integer.MIN_VALUE) nX = 0;
			if(nY == Integer.MIN_VALUE) nY = 0;
			// The default is a 320×50 banner in density-independent units; at density scale 2 that
			// becomes 640×100 pixels.
			if(nWidth == Integer.MIN_VALUE) nWidth = (int)(320 * RogueActivity.activity.m_fAndroidScreenDensityScale);
			if(nHeight == Integer.MIN_VALUE) nHeight = (int)(50 * RogueActivity.activity.m_fAndroidScreenDensityScale);
			if (nVisibility == Integer.MIN_VALUE) nVisibility = 1;
		}

		m_nX = nX;
		m_nY = nY;
		m_nWidth = nWidth;
		m_nHeight = nHeight;
		m_nVisibility = nVisibility;

		// Converts the pixel size back to density-independent units, truncating; 640 pixels at
		// scale 2 gives 320.
		m_nBaseWidth = (int)(m_nWidth / RogueActivity.activity.m_fAndroidScreenDensityScale);
		m_nBaseHeight = (int)(m_nHeight / RogueActivity.activity.m_fAndroidScreenDensityScale);

		RogueActivity.Log_d("[RogueAd.InitPosition] x: %d y: %d   BaseSize: %d x %d\n",m_nX,m_nY,m_nBaseWidth,m_nBaseHeight);
	}

	protected void SetAdSize(int nRogueWidth, int nRogueHeight)
	{
		// Half the difference centres the ad. For example, base 360×60 with ad 320×50 gives slack
		// 20 and 5, which at scale 2 moves the ad by 40 and 10 pixels and makes it 640×100. A
		// larger ad gives negative slack and shifts it left or up.
		int nRogueSlackX = (m_nBaseWidth  - nRogueWidth)/2;
		int nRogueSlackY = (m_nBaseHeight  - nRogueHeight)/2;
		m_nX += (int)(nRogueSlackX *RogueActivity.activity.m_fAndroidScreenDensityScale);
		m_nY += (int)(nRogueSlackY *RogueActivity.activity.m_fAndroidScreenDensityScale);
		
		m_nWidth = (int)(nRogueWidth *RogueActivity.activity.m_fAndroidScreenDensityScale);
		m_nHeight = (int)(nRogueHeight *RogueActivity.activity.m_fAndroidScreenDensityScale);

		// Built from the pixel values computed above; a subclass has to apply it to its view.
		m_pLayoutParams = new AbsoluteLayout.LayoutParams(m_nWidth, m_nHeight, m_nX, m_nY);

		RogueActivity.Log_d("[RogueAd.SetAdSize] LayoutParams: (%d, %d) %d x %d", m_nX, m_nY, m_nWidth, m_nHeight);
	}
}
