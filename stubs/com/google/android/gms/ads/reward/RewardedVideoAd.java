// Stand-in for the ad network SDK (Google Mobile Ads): a rewarded video ad. loadAd makes it loaded
// (onRewardedVideoAdLoaded on the main thread; an empty ad unit id fails with error 1); show()
// plays it through on the main thread: opened, started, completed, rewarded, closed. The reward
// is configured per ad unit at the ad network, here by setRewardForAdUnit; an ad unit with none
// configured rewards type "" and amount 0.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RewardedVideoAd
{
	private static final Map<String, RewardItem> s_Rewards = new ConcurrentHashMap<String, RewardItem>();

	private final Handler m_pHandler = new Handler(Looper.getMainLooper());
	private RewardedVideoAdListener m_pListener;
	private String m_sAdUnitId;
	private boolean m_bLoaded;

	/** Test setup only: the ad network's reward for an ad unit. Only a test's own call sets this (static: it outlives a test). */
	public static void setRewardForAdUnit(String sAdUnitId, String sType, int nAmount)
	{
		s_Rewards.put(sAdUnitId, new RewardItem(sType, nAmount));
	}

	public RewardedVideoAd(Context context) {}

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) { m_pListener = listener; }
	public boolean isLoaded() { return m_bLoaded; }

	public void loadAd(final String sAdUnitId, AdRequest request)
	{
		Log.i("Ads", "RewardedVideoAd.loadAd unit=" + sAdUnitId + " " + request);
		m_pHandler.post(new Runnable() {
			public void run() {
				m_sAdUnitId = sAdUnitId;
				m_bLoaded = sAdUnitId != null && !sAdUnitId.isEmpty();
				if (m_pListener == null)
					return;
				if (m_bLoaded)
					m_pListener.onRewardedVideoAdLoaded();
				else
					m_pListener.onRewardedVideoAdFailedToLoad(1);
			}
		});
	}

	public void show()
	{
		if (!m_bLoaded)
			return;
		m_bLoaded = false;
		Log.i("Ads", "RewardedVideoAd.show unit=" + m_sAdUnitId);
		final RewardItem reward = s_Rewards.containsKey(m_sAdUnitId) ? s_Rewards.get(m_sAdUnitId) : new RewardItem("", 0);
		m_pHandler.post(new Runnable() {
			public void run() {
				RewardedVideoAdListener listener = m_pListener;
				if (listener == null)
					return;
				listener.onRewardedVideoAdOpened();
				listener.onRewardedVideoStarted();
				listener.onRewardedVideoCompleted();
				listener.onRewarded(reward);
				listener.onRewardedVideoAdClosed();
			}
		});
	}

	// There is no playback to pause or resume outside show().
	public void pause(Context context) {}
	public void resume(Context context) {}

	public void destroy(Context context)
	{
		m_pListener = null;
		m_bLoaded = false;
		m_pHandler.removeCallbacksAndMessages(null);
	}
}
