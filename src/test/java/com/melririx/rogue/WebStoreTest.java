package com.melririx.rogue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;

import com.melririx.solitaire_iv.HardwoodSolitaireIV;
import com.melririx.solitaire_iv.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebStoreTest
{
	/**
	 * %s takes the payment method; gems_10, u7 and spring turn up again in the Play payload and in
	 * the Amazon preferences.
	 */
	static final String BUY = "rogue://InAppPurchase?payment_method=%s&catalog_item_offer_name=gems_10&user_id=u7&catalog_edition=spring";

	@After
	public void reset()
	{
		RogueActivity.m_bEnableAmazonInAppStore = false;
		RogueActivity.m_bEnableOuyaInAppStore = false;
	}

	// The engine opens the page; returns the page's activity
	WebKitActivity open(HardwoodSolitaireIV a)
	{
		a.LaunchWebKitActivity("http://store.test/", "Play", "Prev");
		ShadowActivity.IntentForResult page = shadowOf(a).getNextStartedActivityForResult();
		// The page is always started for result with request code 5000.
		assertEquals(5000, page.requestCode);
		// The page is built from the launcher's own intent, so it sees the URL and the labels.
		return Robolectric.buildActivity(WebKitActivity.class, page.intent).setup().get();
	}

	boolean follow(WebKitActivity page, String sUrl)
	{
		WebView view = page.findViewById(R.id.webview);
		// Returns true when the page handles the URL itself rather than leaving it to the view.
		return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, sUrl);
	}

	void buy(HardwoodSolitaireIV a, String sMethod)
	{
		WebKitActivity page = open(a);
		follow(page, String.format(BUY, sMethod));
		assertTrue(page.isFinishing());
		assertEquals(WebKitActivity.RESULT_BUY_ITEM, shadowOf(page).getResultCode());
		// The request intent only has to name the page class; the data is the page's own result
		// intent.
		shadowOf(a).receiveResult(new Intent(a, WebKitActivity.class), WebKitActivity.RESULT_BUY_ITEM, shadowOf(page).getResultIntent());
	}

	@Test
	public void thePageOpensAndItsLinksAndButtonsDoWhatTheySay()
	{
		HardwoodSolitaireIV a = Robolectric.buildActivity(HardwoodSolitaireIV.class).setup().get();
		WebKitActivity page = open(a);
		WebView view = page.findViewById(R.id.webview);
		ShadowWebView web = shadowOf(view);
		assertEquals("http://store.test/", web.getLastLoadedUrl());
		assertEquals("Play", ((Button) page.findViewById(R.id.ReturnToGameButton)).getText().toString());
		assertEquals("Prev", ((Button) page.findViewById(R.id.BackButton)).getText().toString());

		// An http link is handled by loading it inside the same view.
		assertTrue(follow(page, "http://store.test/item"));
		assertEquals("http://store.test/item", web.getLastLoadedUrl());
		web.pushEntryToHistory("http://store.test/");
		web.pushEntryToHistory("http://store.test/item");
		// With two history entries, back steps back a page instead of closing.
		page.backHandler(null);
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(page.isFinishing());

		follow(page, "rogue://ReturnToGame");
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

		// A fresh page with no history closes on back.
		WebKitActivity second = open(a);
		second.backHandler(null);
		assertTrue(second.isFinishing());
	}

	@Test
	public void aBuyLinkReachesGooglePlayAndADisabledStoreIsAnError() throws Exception
	{
		Device.InstallPlayStore();
		HardwoodSolitaireIV a = Robolectric.buildActivity(HardwoodSolitaireIV.class).setup().get();
		Device.AwaitLog("Query inventory finished.");
		buy(a, "android_market");
		ShadowActivity.IntentForResult screen = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(3000, screen.requestCode);
		assertEquals("gems_10", screen.intent.getStringExtra("sku"));
		JSONObject payload = new JSONObject(screen.intent.getStringExtra("developerPayload"));
		// The query's user_id, catalog_edition and offer name reach the payload as plaza_user_id,
		// catalog and offer_name.
		assertEquals("u7", payload.getString("plaza_user_id"));
		assertEquals("spring", payload.getString("catalog"));
		assertEquals("gems_10", payload.getString("offer_name"));

		buy(a, "amazon_appstore");
		// With the Amazon store switched off, the purchase ends in a PaymentError with an empty
		// argument.
		assertEquals("PaymentEvent(amazon_appstore, PaymentError, )", Device.AwaitEngine("PaymentEvent(amazon_appstore"));
	}

	@Test
	public void aBuyLinkReachesTheAmazonAndConsoleStores()
	{
		ActivityController<HardwoodSolitaireIV> c = Robolectric.buildActivity(HardwoodSolitaireIV.class);
		RogueActivity.m_bEnableAmazonInAppStore = true;
		RogueActivity.m_bEnableOuyaInAppStore = true;
		HardwoodSolitaireIV a = c.setup().get();
		// The switches are set before setup, and the test waits for the Amazon preferences to hold
		// "offset" before buying.
		Device.Await(() -> a.getSharedPreferencesForCurrentAmazonUser().contains("offset"));
		ShadowLog.clear();
		buy(a, "amazon_appstore");
		String sPrefs = a.getSharedPreferencesForCurrentAmazonUser().getAll().toString();
		// The purchase details are saved in the Amazon user's preferences under keys ending in
		// _UserID, _Catalog and _OfferName.
		assertTrue(sPrefs, sPrefs.matches(".*_UserID=u7.*") && sPrefs.matches(".*_Catalog=spring.*") && sPrefs.matches(".*_OfferName=gems_10.*"));

		buy(a, "ouya");
		Device.AwaitEngine("PaymentEvent(ouya");
		// The console store answers a purchase link with PaymentRequested.
		assertEquals("PaymentEvent(ouya, PaymentRequested, )", Device.Engine("PaymentEvent(ouya").get(0));
	}

	@Test
	public void theTournamentStartScreenReachesTheEngineAndCloses()
	{
		Robolectric.buildActivity(HardwoodSolitaireIV.class).setup();
		Activity start = Robolectric.buildActivity(RogueSkillzStartGameActivity.class).create().get();
		// Creating the start screen alone sends OnSkillzStartGame and finishes it.
		assertEquals("OtherEvent(OnSkillzStartGame)", Device.AwaitEngine("OtherEvent("));
		assertTrue(start.isFinishing());
	}
}
