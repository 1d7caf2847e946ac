// Stand-in for the ad network SDK (Google Mobile Ads): a full-screen interstitial ad. loadAd makes
// it loaded (onAdLoaded on the main thread); show() shows it once and the player closes it at once
// (onAdClosed posted to the main thread). An empty ad unit id fails to load (error 1).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd
{
	private final Handler m_pHandler = new Handler(Looper.getMainLooper());
	private String m_sAdUnitId;
	private AdListener m_pListener;
	private boolean m_bLoaded;

	public InterstitialAd(Context context) {}

	public void setAdUnitId(String sAdUnitId) { m_sAdUnitId = sAdUnitId; }
	public void setAdListener(AdListener listener) { m_pListener = listener; }
	public boolean isLoaded() { return m_bLoaded; }

	public void loadAd(AdRequest request)
	{
		Log.i("Ads", "InterstitialAd.loadAd unit=" + m_sAdUnitId + " " + request);
		m_pHandler.post(new Runnable() {
			public void run() {
				boolean bValid = m_sAdUnitId != null && !m_sAdUnitId.isEmpty();
				m_bLoaded = bValid;
				if (m_pListener == null)
					return;
				if (bValid)
					m_pListener.onAdLoaded();
				else
					m_pListener.onAdFailedToLoad(1);
			}
		});
	}

	public void show()
	{
		if (!m_bLoaded)
			return;
		m_bLoaded = false;
		Log.i("Ads", "InterstitialAd.show unit=" + m_sAdUnitId);
		m_pHandler.post(new Runnable() {
			public void run() {
				if (m_pListener != null)
					m_pListener.onAdClosed();
			}
		});
	}
}
