package com.melririx.rogue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.melririx.solitaire_iv.HardwoodSolitaireIV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// xhdpi (scale 2): sizes are picked on base size (pixels / 2), so a rule read on pixels fails
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class AdsTest
{
	static final int K = Integer.MIN_VALUE;
	RogueActivity m_pActivity;
	RogueAd m_pAd;

	@Before
	public void setUp()
	{
		Device.InstallPlayStore();
		m_pActivity = Robolectric.buildActivity(HardwoodSolitaireIV.class).setup().get();
		m_pAd = m_pActivity.m_pAd;
	}

	static void Idle() { shadowOf(Looper.getMainLooper()).idle(); }

	AbsoluteLayout Layout() { return m_pActivity.m_AbsLayoutViewRef.get(); }

	String Place()
	{
		AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) m_pAd.m_pAdView.getLayoutParams();
		return p.x + "," + p.y + " " + p.width + "x" + p.height;
	}

	String Make(int nWidth, int nHeight)
	{
		int nId = m_pAd.CreateExternalAd(1, 0, 0, nWidth, nHeight, "wt6-banner");
		return nId == 0 ? "0" : Place();
	}

	// Job: a banner is created at the picked size, centred in its area, placed in the layout, loaded, and the engine hears AdReceived
	@Test
	public void bannerIsPlacedLoadedAndReported()
	{
		int nId = m_pAd.CreateExternalAd(1, 10, 20, 700, 120, "wt6-banner");
		View v = m_pAd.m_pAdView;
		assertTrue(nId != 0 && v instanceof AdView);
		assertSame(Layout(), v.getParent());
		assertEquals("40,30 640x100", Place());
		assertEquals(View.VISIBLE, v.getVisibility());
		m_pAd.SetExternalAdData(nId, "{\"BirthYear\":1990,\"BirthMonth\":0,\"BirthDay\":1,\"Gender\":\"F\",\"KeyWords\":\"cards fun\"}");
		assertEquals("AdEvent(AdReceived, AdMob, , , 0)", Device.AwaitEngine("AdEvent("));
	}

	// Size rules: largest size whose base size fits (one short allowed), centred; no fit gives 0 and no view
	@Test
	public void sizeRulesPickOnBaseSize()
	{
		assertEquals("0", Make(728, 90));
		assertEquals("0", Make(636, 400));
		assertNull(m_pAd.m_pAdView);
		assertEquals("0,0 640x100", Make(K, K));
		assertEquals("0,0 1456x180", Make(1454, 178));
		assertEquals("200,0 600x500", Make(1000, 500));
		assertEquals("132,188 936x120", Make(1200, 496));
		assertEquals("146,8 640x100", Make(932, 118));
		assertEquals("0", Make(1452, 96));
		assertEquals("146,8 640x100", Place());
	}

	// Position (engine order: id, visibility, x, y, w, h): 0 hides, 1 shows, MIN keeps; stale ids are ignored, the latest frees and destroys
	@Test
	public void positionHidesShowsAndFreeHonoursLatestId()
	{
		int nOld = m_pAd.CreateExternalAd(1, 0, 0, 640, 100, "wt6-banner");
		int nId = m_pAd.CreateExternalAd(1, 0, 0, 640, 100, "wt6-banner");
		View v = m_pAd.m_pAdView;
		assertTrue(nId != nOld);
		m_pAd.PositionExternalAd(nId, 0, 100, 50, 640, 100);
		assertEquals(View.GONE, v.getVisibility());
		assertEquals("100,50 640x100", Place());
		m_pAd.PositionExternalAd(nId, K, K, K, K, K);
		assertEquals(View.GONE, v.getVisibility());
		assertEquals("100,50 640x100", Place());
		m_pAd.PositionExternalAd(nId, 1, 0, 0, 640, 100);
		assertEquals(View.VISIBLE, v.getVisibility());
		m_pAd.SetExternalAdData(nOld, "{}");
		Idle();
		assertTrue(Device.Engine("AdEvent(").isEmpty());
		m_pAd.FreeExternalAd(nOld);
		assertSame(Layout(), v.getParent());
		m_pAd.SetExternalAdData(nId, "{}");
		m_pAd.FreeExternalAd(nId);
		assertNull(v.getParent());
		assertNull(m_pAd.m_pAdView);
		Idle();
		assertTrue(Device.Engine("AdEvent(").isEmpty());
	}

	// Job: an interstitial preloaded and shown is closed (engine hears it) and reloaded; one that failed to load is preloaded again
	@Test
	public void interstitialIsShownClosedAndReloaded()
	{
		m_pAd.PreloadAd("wt6-level", "", "{}", false);
		Idle();
		m_pAd.PreloadAd("wt6-level", "wt6-inter", "{\"Gender\":\"M\"}", false);
		assertFalse(m_pAd.ShowInterstitialAd("wt6-level"));
		Idle();
		assertFalse(m_pAd.ShowInterstitialAd("wt6-other"));
		assertTrue(m_pAd.ShowInterstitialAd("wt6-level"));
		assertFalse(m_pAd.ShowInterstitialAd("wt6-level"));
		assertEquals("AdEvent(InterstitialAdClosed, AdMob, , , 0)", Device.AwaitEngine("AdEvent("));
		Idle();
		assertTrue(m_pAd.ShowInterstitialAd("wt6-level"));
		Idle();
		assertEquals(2, Device.Engine("AdEvent(InterstitialAdClosed").size());
	}

	// Job: a rewarded ad shown gives the engine the ad unit's reward, and is loaded again after closing; a failed load is preloaded again
	@Test
	public void rewardedAdRewardsTheEngine()
	{
		RewardedVideoAd.setRewardForAdUnit("wt6-reward", "coins", 25);
		m_pAd.PreloadAd("wt6-p", "", "{}", true);
		Idle();
		assertFalse(m_pAd.ShowIncentiveAd("wt6-p", "wt6-reward"));
		m_pAd.PreloadAd("wt6-p", "wt6-reward", "{}", true);
		Idle();
		assertTrue(m_pAd.ShowIncentiveAd("wt6-p", "wt6-reward"));
		assertEquals("AdEvent(IncentiveAdRewarded, AdMob, wt6-reward, coins, 25)", Device.AwaitEngine("AdEvent("));
		Idle();
		assertTrue(m_pAd.ShowIncentiveAd("wt6-p", "wt6-reward"));
	}
}
