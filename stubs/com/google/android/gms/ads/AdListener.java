// Stand-in for the ad network SDK (Google Mobile Ads): listener for banner and interstitial ad events.
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdLoaded() {}
	public void onAdFailedToLoad(int nErrorCode) {}
	public void onAdClosed() {}
}
