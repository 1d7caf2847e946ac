/*
 * Robolectric tests of the store path turned on by RogueActivity.m_bEnableAmazonInAppStore. Each
 * test gives v a test user, starts the game activity and waits for that user's stored updates
 * offset. It then reads the engine calls the activity logged. Purchases go through PurchaseItem
 * and end in one PaymentEvent line.
 */
package com.melririx.rogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.g;
import com.amazon.inapp.purchasing.v;
import com.melririx.solitaire_iv.HardwoodSolitaireIV;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AmazonPurchasingTest
{
	static final String USER = "amzn1.account.TEST";
	Application app = RuntimeEnvironment.getApplication();

	@After
	public void reset()
	{
		// The flag is static, so it is cleared to keep later tests from starting with this store
		// on.
		RogueActivity.m_bEnableAmazonInAppStore = false;
	}

	RogueActivity launch(String sOffset)
	{
		ActivityController<HardwoodSolitaireIV> c = Robolectric.buildActivity(HardwoodSolitaireIV.class);
		// Set before setup(), which runs the activity's creation, so the start sees the store
		// enabled.
		RogueActivity.m_bEnableAmazonInAppStore = true;
		RogueActivity a = c.setup().get();
		// Blocks until the activity has written the expected offset string for this user, and
		// fails if it never appears.
		Device.Await(() -> sOffset.equals(prefs().getString("offset", null)));
		return a;
	}

	SharedPreferences prefs()
	{
		// The preferences file is named by the user id, so each test user has its own offset.
		return app.getSharedPreferences(USER, 0);
	}

	String buy(RogueActivity a, String sSku)
	{
		// Clears earlier log lines so that AwaitEngine returns this purchase's PaymentEvent, not
		// one from a previous buy.
		ShadowLog.clear();
		a.PurchaseItem("amazon_appstore", sSku, "plaza42", "cat7");
		return Device.AwaitEngine("PaymentEvent(");
	}

	// Start: the engine hears the store, the user is current and the updates offset is stored for that user
	@Test
	public void startReportsStoreUserAndOffset()
	{
		v.testSetUserId(app, USER);
		RogueActivity a = launch("0");
		assertEquals("SetHasInAppBilling(amazon_appstore, true, false)", Device.AwaitEngine("SetHasInAppBilling(amazon_appstore"));
		assertEquals(USER, a.getCurrentAmazonUser());
	}

	// Refused, already entitled and invalid sku purchases reach the engine as PaymentError
	@Test
	public void unsuccessfulPurchasesGivePaymentError()
	{
		v.testSetUserId(app, USER);
		RogueActivity a = launch("0");
		String sError = "PaymentEvent(amazon_appstore, PaymentError, )";
		// No status is set for this sku, yet it still ends in the same error line.
		assertEquals(sError, buy(a, "sku.refused"));
		v.testSetNextPurchaseStatus(app, "sku.owned", PurchaseResponse.a_2.ALREADY_ENTITLED);
		assertEquals(sError, buy(a, "sku.owned"));
		v.testSetNextPurchaseStatus(app, "sku.bad", PurchaseResponse.a_2.INVALID_SKU);
		assertEquals(sError, buy(a, "sku.bad"));
	}

	// A granted purchase reaches the engine with its receipt and the web page's details; the next start stores the new offset
	@Test
	public void grantedPurchaseGivesReceipt() throws Exception
	{
		v.testSetUserId(app, USER);
		RogueActivity a = launch("0");
		v.testGrantNextPurchase(app, "sku.gold", g.a_2.ENTITLED);
		String sLine = buy(a, "sku.gold");
		assertTrue(sLine, sLine.startsWith("PaymentEvent(amazon_appstore, PaymentReceived, {"));
		// Cuts the receipt JSON out of the line, from its first brace to its last.
		JSONObject j = new JSONObject(sLine.substring(sLine.indexOf('{'), sLine.lastIndexOf('}') + 1));
		assertEquals("sku.gold", j.getString("sku"));
		assertEquals(USER, j.getString("user_id"));
		assertEquals("plaza42", j.getString("plaza_user_id"));
		assertEquals("cat7", j.getString("catalog"));
		assertEquals("sku.gold", j.getString("offer_name"));
		// A second start after the grant must store offset 1 instead of 0.
		launch("1");
	}
}
