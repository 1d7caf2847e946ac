/*
 * Shows AdMob ads for the game in three ways: one banner AdView placed in the activity's
 * AbsoluteLayout, interstitials held per product string, and one shared rewarded video. Banners
 * are made by CreateExternalAd, moved by PositionExternalAd, loaded by SetExternalAdData and
 * removed by FreeExternalAd, and all of these act on the single m_pAdView and the newest id in
 * m_nAdViewID. Interstitial and rewarded ads must first be preloaded through PreloadAd, which does
 * its work on the handler's thread, before ShowInterstitialAd or ShowIncentiveAd can return true.
 * Load results reach the game through RogueActivity.AdEvent, and onPause, onResume and onDestroy
 * pass the activity lifecycle on to the ads.
 */
package com.melririx.rogue;

import android.os.Handler;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//=====================================================================================================================
public class RogueAdMob extends RogueAd
//=====================================================================================================================
{
	/**
	 * Interstitials keyed by the sProduct given to PreloadAd; null until the first interstitial
	 * preload, and set back to null by onDestroy.
	 */
	private Map<String, InterstitialAd> m_pInterstitialAds;
	/**
	 * The one rewarded video instance shared by every product; null until an incentive preload
	 * creates it, and reset to null when a load fails or in onDestroy.
	 */
	private RewardedVideoAd m_RewardedAd;
	/**
	 * Created in the constructor, so PreloadAd's posted work runs on the thread that built this
	 * object.
	 */
	private Handler m_pHandler;

//---------------------------------------------------------------------------------------------------------------------

	private AdRequest	CreateAdRequestFromJson(String sJsonParameters)
	{
		// Fields missing from the JSON are simply left unset on this builder, so an object with
		// none of them gives a request without targeting.
		AdRequest.Builder builder = new AdRequest.Builder();

		try {
			JSONObject parameters = new JSONObject(sJsonParameters);

			// Check for BirthDay
			try {
				// The birthday is set only when all three fields are present as integers; if any
				// is missing, the JSONException is swallowed here so gender and keywords are still
				// read.
				int nBirthYear  = parameters.getInt("BirthYear");
				int nBirthMonth = parameters.getInt("BirthMonth");
				int nBirthDay   = parameters.getInt("BirthDay");
				// GregorianCalendar months count from zero, so a BirthMonth of 0 means January and
				// 11 means December; the calendar is lenient, so out-of-range values roll over
				// instead of failing.
				GregorianCalendar birthdate = new GregorianCalendar(nBirthYear, nBirthMonth, nBirthDay);
				builder.setBirthday(birthdate.getTime());
			}
			catch (JSONException ex) {
			}

			// Check for Gender
			if (parameters.has("Gender")) {
				// Anything other than female is reported as male.
				int nGender = AdRequest.GENDER_MALE;
				// The comparison ignores case, so f, F, female and FEMALE all give female.
				String sGender = parameters.getString("Gender");
				if (sGender.equalsIgnoreCase("F") || sGender.equalsIgnoreCase("Female"))
					nGender = AdRequest.GENDER_FEMALE;
				builder.setGender(nGender);
			}

			// Check for KeyWords
			if (parameters.has("KeyWords")) {
				String sKeyWords = parameters.getString("KeyWords");
				// Split on single spaces, so "rpg dungeon" adds the two keywords rpg and dungeon.
				String[] keywords = sKeyWords.split(" ");
				for (String k : keywords)
					builder.addKeyword(k);
			}
		}
		catch (JSONException e) {
			// Reached when the string is not a JSON object or Gender or KeyWords can't be read;
			// everything set so far, birthday included, is dropped and a plain request is
			// returned.
			RogueActivity.Log_e(e, "[RogueAdMob.CreateAdRequestFromJson] Exception parsing JSONObject");
			return new AdRequest.Builder().build();
		}
		return builder.build();
	}

//---------------------------------------------------------------------------------------------------------------------

	private int		CreateOrPositionExternalAd(int nVisibility, int x, int y, int nWidth, int nHeight, String sKey, int nAdViewId)
	{
		// Determine AdSize
		AdSize sizeChosen = null;
		int nBaseWidth;
		int nBaseHeight;

		// The base width, height and m_nVisibility are read after this call, so it must come
		// first.
		InitPosition(nVisibility, x, y, nWidth, nHeight);
		nBaseWidth  = m_nBaseWidth;
		nBaseHeight = m_nBaseHeight;

		// Sizes are tried widest first, and each threshold is one less than the ad's size; for
		// example a 500 x 300 area fails LEADERBOARD on width and gets MEDIUM_RECTANGLE 300 x 250,
		// while 480 x 70 fails that on height and falls to FULL_BANNER 468 x 60.
		if      (nBaseWidth >= 727 && nBaseHeight >= 89)
		{
			sizeChosen = AdSize.LEADERBOARD;
			nWidth     = 728;
			nHeight    = 90;
			RogueActivity.Log_d("[RogueAdMob.CreateOrPositionExternalAd] AdSize: LEADERBOARD\n");

		}
		else if (nBaseWidth >= 299 && nBaseHeight >= 249)
		{
			sizeChosen = AdSize.MEDIUM_RECTANGLE;
			nWidth     = 300;
			nHeight    = 250;
			RogueActivity.Log_d("[RogueAdMob.CreateOrPositionExternalAd] AdSize: MEDIUM_RECTANGLE\n");
		}
		else if (nBaseWidth >= 467 && nBaseHeight >= 59)
		{
			sizeChosen = AdSize.FULL_BANNER;
			nWidth     = 468;
			nHeight    = 60;
			RogueActivity.Log_d("[RogueAdMob.CreateOrPositionExternalAd] AdSize: FULL_BANNER\n");

		}
		else if (nBaseWidth >= 319 && nBaseHeight >= 49)
		{
			sizeChosen = AdSize.BANNER;
			nWidth     = 320;
			nHeight    = 50;
			RogueActivity.Log_d("[RogueAdMob.CreateOrPositionExternalAd] AdSize: BANNER\n");
		}
		else
		{
			// For example 310 x 40 fits none of the sizes, so 0 is returned and no view is created
			// or moved.
			return 0;
		}


		// SetAdSize gets the chosen ad's own dimensions, such as 320 x 50, not the width and
		// height the caller asked for.
		SetAdSize(nWidth, nHeight);

		AbsoluteLayout pAbsLayout = RogueActivity.activity.m_AbsLayoutViewRef.get();
		// Without the layout there is nowhere to attach the view, so 0 is returned.
		if (pAbsLayout == null)
			return 0;

		// Create AdView if necessary
		if (m_pAdView == null) {
			m_pAdView = new AdView(RogueActivity.activity);
			if (m_pAdView == null)
				return 0;

			AdView adView = (AdView) this.m_pAdView;
			// Size and unit id are set only when the view is created; a later reposition changes
			// the layout params but keeps this first size and key.
			adView.setAdSize(sizeChosen);
			adView.setAdUnitId(sKey);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
					// Load results go to the game as AdEvent calls with source AdMob and no key or
					// amount.
					RogueActivity.activity.AdEvent("AdFailed", "AdMob", "", "", 0);
				}

				@Override
				public void onAdLoaded() {
					RogueActivity.activity.AdEvent("AdReceived", "AdMob", "", "", 0);
					// Force a relayout once the ad has loaded.
					if (m_pAdView != null) {
						m_pAdView.requestLayout();
						m_pAdView.invalidate();
					}
				}

			});

			adView.setLayoutParams(m_pLayoutParams);
			pAbsLayout.addView(adView, m_pLayoutParams);
			adView.setLayoutParams(m_pLayoutParams);
		} else {
			// Assign layout params
			m_pAdView.setLayoutParams(m_pLayoutParams);
			if (nAdViewId == -1)
			{
				RogueActivity.Log_d("[RogueAdMob.CreateOrPositionExternalAd] Re-using existing ad view\n");
			}
		}

		// Only 0 and 1 change visibility; any other value leaves the view as it was.
		if (m_nVisibility == 0)
			m_pAdView.setVisibility(View.GONE);
		else if (m_nVisibility == 1)
			m_pAdView.setVisibility(View.VISIBLE);

		// The layout is redrawn so the new position or visibility shows.
		pAbsLayout.invalidate();

		// -1 marks a create call: a new id is issued even when the existing view was reused, so
		// only the newest id is accepted by FreeExternalAd and SetExternalAdData. A reposition
		// returns the id it was given.
		if (nAdViewId == -1)
		{
			++m_nAdViewID;
			RogueActivity.Log_d("[RogueAdMob.CreateOrPositionExternalAd] id: %d\n", m_nAdViewID);
			return m_nAdViewID;
		}
		else
		{
			return nAdViewId;
		}
	}
//---------------------------------------------------------------------------------------------------------------------

	private InterstitialAd	GetInterstitialAd(String sAdKey)
	{
		// Before the first interstitial preload, or after onDestroy, there is no map and every
		// product yields null.
		if (m_pInterstitialAds == null)
		{
			return null;
		}

		return m_pInterstitialAds.get(sAdKey);
	}

//---------------------------------------------------------------------------------------------------------------------

	public RogueAdMob()
	{
		RogueActivity.Log_d("[RogueAdMob]");
		m_pInterstitialAds = null;
		m_RewardedAd = null;
		// A Handler made without a looper argument uses the calling thread's looper, so this
		// object must be built on a thread that has one, such as the main thread.
		m_pHandler = new Handler();
	}

//---------------------------------------------------------------------------------------------------------------------

	@Override
	public int		CreateExternalAd(int nVisibility, int x, int y, int nWidth, int nHeight, String sKey)
	{
		RogueActivity.Log_d("[RogueAdMob.CreateExternalAd] x: %d, y: %d, wh: %d x %d\n", x, y, nWidth, nHeight);
		// -1 asks the shared routine to create or reuse the view and issue a new id.
		return CreateOrPositionExternalAd(nVisibility, x, y, nWidth, nHeight, sKey, -1);
	}

//---------------------------------------------------------------------------------------------------------------------

	@Override
	public void		FreeExternalAd(int nAdViewId)
	{
		RogueActivity.Log_d("[RogueAdMob.FreeExternalAd] id: %d\n", nAdViewId);
		// Any id other than the newest is ignored, since only one view is kept.
		if (nAdViewId == m_nAdViewID)
		{
			if(m_pAdView == null)
				return;

			AbsoluteLayout pAbsLayout = RogueActivity.activity.m_AbsLayoutViewRef.get();
			if (pAbsLayout == null)
				return;

			// The view is detached from the layout before it is destroyed; if the layout is gone
			// the method has already returned and the view is kept.
			pAbsLayout.removeView(m_pAdView);
			((AdView) m_pAdView).destroy();
			m_pAdView = null;
		}
	}

//---------------------------------------------------------------------------------------------------------------------

	@Override
	public void		PositionExternalAd(int nAdViewId, int nVisibility, int x, int y, int nWidth, int nHeight)
	{
		RogueActivity.Log_d("[RogueAdMob.PositionExternalAd] x: %d, y: %d, wh: %d x %d\n", x, y, nWidth, nHeight);
		// The empty key is used only if no view exists yet and one gets created; the returned id
		// is dropped.
		CreateOrPositionExternalAd(nVisibility, x, y, nWidth, nHeight, "", nAdViewId);
	}

//---------------------------------------------------------------------------------------------------------------------

	@Override
	public void		SetExternalAdData(int nAdViewId, String sJsonParameters)
	{
		// A request is sent only for the newest id with an existing view; each call starts a new
		// load with targeting built from the JSON.
		if (nAdViewId != m_nAdViewID)
			return;

		if (m_pAdView == null)
			return;

		RogueActivity.Log_d("[RogueAdMob.SetExternalAdData] Calling CreateAdRequestFromJson");

		AdRequest adRequest = CreateAdRequestFromJson(sJsonParameters);

		RogueActivity.Log_d("[RogueAdMob.SetExternalAdData] Calling loadAd");

		AdView adView = (AdView)this.m_pAdView;
		adView.loadAd(adRequest);

		RogueActivity.Log_d("[RogueAdMob.SetExternalAdData] Ad Requested");
	}

//---------------------------------------------------------------------------------------------------------------------

	@Override
	public void	Init(String sInit1, String sAdSource, String sJsonOptions, String sJsonConfig)
	{
	}

	@Override
	public void		onPause()
	{
		// Pause and resume go to whichever of the banner and rewarded ad exist; interstitials get
		// no lifecycle calls.
		if (m_pAdView != null)
		{
			AdView adView = (AdView)this.m_pAdView;
			adView.pause();
		}
		if (m_RewardedAd != null) {
			m_RewardedAd.pause(RogueActivity.activity);
		}
	}

	@Override
	public void		onResume()
	{
		if (m_pAdView != null)
		{
			AdView adView = (AdView)this.m_pAdView;
			adView.resume();
		}
		if(m_RewardedAd != null) {
			m_RewardedAd.resume(RogueActivity.activity);
		}
	}

	@Override
	public void		onDestroy()
	{
		if (m_pAdView != null)
		{
			AdView adView = (AdView)this.m_pAdView;
			adView.destroy();
			m_pAdView = null;
		}

		if (m_pInterstitialAds != null)
		{
			// Interstitials are only dropped from the map, with no call made on them.
			m_pInterstitialAds = null;
		}

		if(m_RewardedAd != null) {
			// Destroyed and nulled, so a later incentive preload creates a new instance.
			m_RewardedAd.destroy(RogueActivity.activity);
			m_RewardedAd = null;
		}
	}

    @Override
    public void     PreloadAd(final String sProduct, final String sKey, final String sJsonOptions, final boolean bIncentiveAd)
    {
		RogueActivity.Log_d("[RogueAdMob.PreloadAd] Key: %s",sKey);
		// The work is posted to m_pHandler, so this returns before any ad exists, and a show call
		// made right after may still find nothing.
		m_pHandler.post(new Runnable() {
			public void run() {
				RogueActivity.Log_d("[RogueAdMob.PreloadAd] Executing PreloadAd from Handler");
				if (bIncentiveAd == false) {
					// Interstitials are keyed by sProduct, so a repeat preload for the same
					// product does nothing while its ad is kept, even with a different key or options.
					if (GetInterstitialAd(sProduct) == null) {
						final InterstitialAd interstitialAd = new InterstitialAd(RogueActivity.activity);
						if (m_pInterstitialAds == null) {
							m_pInterstitialAds = new HashMap<String, InterstitialAd>();
						}
						// The ad is stored before it loads, so a repeat preload during loading
						// counts as already created.
						m_pInterstitialAds.put(sProduct, interstitialAd);

						interstitialAd.setAdUnitId(sKey);
						interstitialAd.setAdListener(new AdListener() {
							@Override
							public void onAdClosed() {
								RogueActivity.Log_d("[RogueAdMob.PreloadAd] Ad is Closed");
								RogueActivity.activity.AdEvent("InterstitialAdClosed", "AdMob", "", "", 0);

								// Reload
								InterstitialAd interstitialAd = GetInterstitialAd(sProduct);
								if (interstitialAd != null) {
									// The closed ad is reloaded with the options captured by the
									// preload that created it, so it is ready for the next
									// ShowInterstitialAd.
									AdRequest adRequest = CreateAdRequestFromJson(sJsonOptions);
									interstitialAd.loadAd(adRequest);
								}
							}

							@Override
							public void onAdLoaded() {
								RogueActivity.Log_d("[RogueAdMob.PreloadAd] Ad is Loaded");
							}

							@Override
							public void onAdFailedToLoad(int errorCode) {
								// A failed ad is dropped, so the next preload for this product loads a new one.
								if (GetInterstitialAd(sProduct) == interstitialAd)
									m_pInterstitialAds.remove(sProduct);
							}
						});

						RogueActivity.Log_d("[RogueAdMob.PreloadAd] Calling CreateAdRequestFromJson");

						AdRequest adRequest = CreateAdRequestFromJson(sJsonOptions);
						RogueActivity.Log_d("[RogueAdMob.PreloadAd] Calling loadAd");
						interstitialAd.loadAd(adRequest);

						RogueActivity.Log_d("[RogueAdMob.PreloadAd] Ad Requested");
					} else {
						RogueActivity.Log_d("[RogueAdMob.PreloadAd] Already created");
					}
				} else {
					RogueActivity.Log_d("[RogueAdMob.PreloadAd] Calling RewardedVideoAd.loadAd");
					// One rewarded instance serves all products. The sKey of the preload that creates
					// it is used for rewards and reloads, and later keys are ignored until a load fails.
					if(m_RewardedAd == null) {
						// Use an activity context to get the rewarded video instance.
						m_RewardedAd = MobileAds.getRewardedVideoAdInstance(RogueActivity.activity);
						m_RewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener(){

							@Override
							public void onRewarded(RewardItem rewardItem) {
								RogueActivity.Log_d("[RogueAdMob.PreloadAd] onRewarded key: " + sKey + " currency: " + rewardItem.getType() + "  amount: " +
										rewardItem.getAmount());
								// The reward is reported with the creating preload's sKey and the
								// item's type and amount.
								RogueActivity.activity.AdEvent("IncentiveAdRewarded", "AdMob", sKey, rewardItem.getType(), rewardItem.getAmount());
							}

							@Override
							public void onRewardedVideoAdLeftApplication() {
								RogueActivity.Log_d("[RogueAdMob.PreloadAd] onRewardedVideoAdLeftApplication");
							}

							@Override
							public void onRewardedVideoAdClosed() {
								RogueActivity.Log_d("[RogueAdMob.PreloadAd] onRewardedVideoAdClosed");
								// After closing, the same instance is reloaded with the creating
								// key and a request without targeting.
								m_RewardedAd.loadAd(sKey,new AdRequest.Builder().build());
							}

							@Override
							public void onRewardedVideoAdFailedToLoad(int i) {
								RogueActivity.Log_d("[RogueAdMob.PreloadAd] onRewardedVideoAdFailedToLoad");
								// Dropped, so the next incentive preload creates and loads it again.
								m_RewardedAd = null;
							}

							@Override
							public void onRewardedVideoAdLoaded() {
								RogueActivity.Log_d("[RogueAdMob.PreloadAd] onRewardedVideoAdLoaded");
							}

							@Override
							public void onRewardedVideoAdOpened() {
								RogueActivity.Log_d("[RogueAdMob.PreloadAd] onRewardedVideoAdOpened");
							}

							@Override
							public void onRewardedVideoStarted() {
								RogueActivity.Log_d("[RogueAdMob.PreloadAd] onRewardedVideoStarted");
							}

							@Override
							public void onRewardedVideoCompleted() {
								RogueActivity.Log_d("[RogueAdMob.PreloadAd] onRewardedVideoCompleted");
							}
						});
						// Unlike interstitials, the first rewarded load ignores sJsonOptions and
						// uses a plain request.
						m_RewardedAd.loadAd(sKey,new AdRequest.Builder().build());
					} else {
						RogueActivity.Log_d("[RogueAdMob.PreloadAd] m_RewardedAd Already created");
					}
				}
			}
		});
	}

	@Override
	public boolean	 ShowIncentiveAd(final String sProduct,final String sKey)
	{
		// Shows only when the shared instance exists and has finished loading.
		if(m_RewardedAd != null && m_RewardedAd.isLoaded()) {
			RogueActivity.Log_d("[RogueAdMob.ShowIncentiveAd] Show");
			m_RewardedAd.show();
			return true;
		} else {
			RogueActivity.Log_d("[RogueAdMob.ShowIncentiveAd] Ad Not Loaded");
		}
		return false;
	}

	@Override
	public boolean	 ShowInterstitialAd(final String sProduct)
	{
		RogueActivity.Log_d("[RogueAdMob.ShowInterstitialAd]");
		// False comes back when the product was never preloaded, its load failed and it was
		// dropped, or it is still loading.
		InterstitialAd interstitialAd = GetInterstitialAd(sProduct);
		if (interstitialAd == null) {
			RogueActivity.Log_d("[RogueAdMob.ShowInterstitialAd] No InterstitialAd Object");
		}
		else {
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
				return true;
			} else {
				RogueActivity.Log_d("[RogueAdMob.ShowInterstitialAd] Interstitial Ad is not loaded");
			}
		}

		return false;
	}


}
