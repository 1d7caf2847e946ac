/*
 * Runs RogueGooglePlayBilling inside the launcher activity against the store that
 * Device.InstallPlayStore provides, and calls RequestPurchase, ProcessInventoryItem,
 * ConfirmPurchases and ConsumeItem directly. start waits for the inventory query before it returns
 * the billing object, so inventory is loaded before any call. screen takes the purchase activity
 * that was started for result. answer plays the player's choice back through receiveResult, using
 * data that store.completePurchase makes for that screen's intent. Outcomes are read from the
 * PaymentEvent(android_market, ...) lines the engine gets, and ownership is read from the store
 * itself.
 */
package com.melririx.rogue;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PlayStoreBillingService;
import com.melririx.solitaire_iv.HardwoodSolitaireIV;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

// Google Play billing through the launcher activity, called as the engine calls it
@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingTest
{
	/**
	 * PAY begins every Play payment event; GOT adds the PaymentReceived kind, so received() can
	 * cut the JSON off right after it.
	 */
	static final String PAY = "PaymentEvent(android_market, ", GOT = PAY + "PaymentReceived, ";
	/**
	 * The exact line the engine gets when a purchase or consume is refused because another
	 * operation is still running.
	 */
	static final String BUSY = PAY + "PaymentError, {\"DisplayMessage\":1, \"ErrorDetail\": \"A purchase operation is in progress.\"})";
	/**
	 * Each test installs this store before calling start; answer and owned both read from it.
	 */
	PlayStoreBillingService store;
	HardwoodSolitaireIV activity;

	RogueGooglePlayBilling start()
	{
		activity = Robolectric.buildActivity(HardwoodSolitaireIV.class).setup().get();
		// Waits for the inventory log so that owned purchases are known before the test acts.
		Device.AwaitLog("[RogueGooglePlayBilling] Query inventory finished.");
		return activity.m_pGooglePlayBilling;
	}

	IntentForResult screen()
	{
		IntentForResult s = shadowOf(activity).getNextStartedActivityForResult();
		// The purchase screen is always started for result with request code 3000.
		assertEquals(3000, s.requestCode);
		return s;
	}

	Intent answer(IntentForResult s, boolean bPay)
	{
		// Paying yields the purchase data and signature the store makes for this screen;
		// cancelling sends null data with RESULT_CANCELED.
		Intent data = bPay ? store.completePurchase(s.intent) : null;
		shadowOf(activity).receiveResult(s.intent, bPay ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
		return data;
	}

	static JSONObject received(int i) throws Exception
	{
		// i counts PaymentReceived lines only, in the order they came; the JSON lies between GOT
		// and the closing parenthesis.
		String s = Device.Engine(GOT).get(i);
		return new JSONObject(s.substring(GOT.length(), s.length() - 1));
	}

	List<String> owned(String sType) throws Exception
	{
		// Asks the store directly with API version 3 and no continuation token, and returns the
		// product ids under INAPP_PURCHASE_ITEM_LIST.
		return store.getPurchases(3, activity.getPackageName(), sType, null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	}

	// The engine hears billing is unavailable without the Play Store, available with it
	@Test
	public void availability()
	{
		// The first activity runs before any store exists and reports false; after the install,
		// the second reports true. The last flag is false in both lines.
		Robolectric.buildActivity(HardwoodSolitaireIV.class).setup().destroy();
		store = Device.InstallPlayStore();
		start();
		assertEquals(asList("SetHasInAppBilling(android_market, false, false)", "SetHasInAppBilling(android_market, true, false)"), Device.Engine("SetHasInAppBilling("));
	}

	// The player cancels the purchase screen: PaymentCancelled
	@Test
	public void cancelledPurchase()
	{
		store = Device.InstallPlayStore();
		start().RequestPurchase("coins_100", "{\"offer_name\":\"coins_100\"}");
		IntentForResult s = screen();
		assertEquals("coins_100", s.intent.getStringExtra("sku"));
		assertEquals("inapp", s.intent.getStringExtra("type"));
		// The engine's payload reaches the screen unchanged as developerPayload.
		assertEquals("{\"offer_name\":\"coins_100\"}", s.intent.getStringExtra("developerPayload"));
		answer(s, false);
		// A cancel gives exactly one PaymentCancelled event with an empty argument.
		assertEquals(asList(PAY + "PaymentCancelled, )"), Device.Engine(PAY));
	}

	// Owned purchases (over two pages) are each sent once; a bought one is sent with api "3", its data and signature
	@Test
	public void receivedPurchases() throws Exception
	{
		store = Device.InstallPlayStore();
		// addPurchase returns the signed purchase data that the engine later gets as signed_data.
		List<String> bought = asList(store.addPurchase("inapp", "a", false), store.addPurchase("inapp", "b", false), store.addPurchase("inapp", "c", false));
		RogueGooglePlayBilling billing = start();
		// Four calls for three items: the fourth adds nothing, so the count stays at 3.
		for (int i = 0; i < 4; i++)
			billing.ProcessInventoryItem();
		assertEquals(3, Device.Engine(PAY).size());
		for (int i = 0; i < 3; i++)
			assertEquals(bought.get(i), received(i).getString("signed_data"));
		billing.RequestPurchase("gems", "p");
		Intent data = answer(screen(), true);
		JSONObject r = received(3);
		// api is compared as the string "3", not as a number.
		assertEquals("3", r.get("api"));
		assertEquals(data.getStringExtra("INAPP_PURCHASE_DATA"), r.getString("signed_data"));
		assertEquals(data.getStringExtra("INAPP_DATA_SIGNATURE"), r.getString("signature"));
		assertEquals(4, Device.Engine(PAY).size());
	}

	// ConfirmPurchases consumes the owned items it names, but not auto-renewing ones or unnamed ones
	@Test
	public void confirmPurchases() throws Exception
	{
		store = Device.InstallPlayStore();
		store.addPurchase("inapp", "gems", false);
		store.addPurchase("inapp", "coins", false);
		store.addPurchase("subs", "vip__sub", true);
		RogueGooglePlayBilling billing = start();
		// The orders name an owned consumable, an auto-renewing subscription and a product nobody
		// owns.
		billing.ConfirmPurchases(new JSONObject("{\"orders\":[{\"product_id\":\"gems\"},{\"product_id\":\"vip__sub\"},{\"product_id\":\"none\"}]}"));
		String sLine = Device.AwaitLog("ConsumeMulti finished.");
		assertTrue(sLine.contains("gems") && !sLine.contains("vip__sub"));
		assertEquals(asList("coins"), owned("inapp"));
		assertEquals(asList("vip__sub"), owned("subs"));
		// Consuming also drops gems from the local inventory, while coins, which was not named,
		// stays.
		assertNull(billing.m_pInventory.getPurchase("gems"));
		assertNotNull(billing.m_pInventory.getPurchase("coins"));
	}

	// A "_membership_" item is bought as "__sub", replacing the other live (auto-renewing) subscriptions
	@Test
	public void membership()
	{
		store = Device.InstallPlayStore();
		// gold is auto-renewing and bronze is not, so only gold ends up in oldSkus.
		store.addPurchase("subs", "gold_membership_month__sub", true);
		store.addPurchase("subs", "bronze_membership_month__sub", false);
		start().RequestPurchase("silver_membership_year", "p");
		Intent s = screen().intent;
		// The requested id gets "__sub" appended and is bought with type subs.
		assertEquals("silver_membership_year__sub", s.getStringExtra("sku"));
		assertEquals("subs", s.getStringExtra("type"));
		assertEquals(asList("gold_membership_month__sub"), s.getStringArrayListExtra("oldSkus"));
	}

	// While a purchase runs, another purchase or a consume reports in-progress; after it ends a purchase starts
	@Test
	public void oneOperationAtATime()
	{
		store = Device.InstallPlayStore();
		store.addPurchase("inapp", "gems", false);
		RogueGooglePlayBilling billing = start();
		billing.RequestPurchase("a", "p");
		IntentForResult s = screen();
		billing.RequestPurchase("b", "p");
		billing.ConsumeItem("gems");
		// While the first screen is open, neither the second purchase nor the consume starts
		// anything; each gets BUSY.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(asList(BUSY, BUSY), Device.Engine(PAY));
		// Answering the first screen frees the slot, so the retried purchase opens its own screen.
		answer(s, false);
		billing.RequestPurchase("b", "p");
		assertEquals("b", screen().intent.getStringExtra("sku"));
		assertEquals(asList(BUSY, BUSY, PAY + "PaymentCancelled, )"), Device.Engine(PAY));
	}
}
