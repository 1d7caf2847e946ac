/*
 * Robolectric tests of the console store purchase flow. A 2048-bit RSA pair made once per class
 * serves both ends: IapService signs receipts with the private half, and start can hand the public
 * half to the activity as its application key. start enables the store, runs the activity and the
 * main looper, and requires m_pOuyaPurchase to be null again; buy adds one PurchaseItem and does
 * the same. Tests then compare the ordered PaymentEvent lines the engine logged.
 */
package com.melririx.rogue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.melririx.solitaire_iv.HardwoodSolitaireIV;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import tv.zalvetra.console.api.IapService;

@RunWith(RobolectricTestRunner.class)
public class ConsoleStoreTest
{
	static final String REQ = "PaymentEvent(ouya, PaymentRequested, )";
	static KeyPair s_pKeys;
	Context m_pCtx;

	@BeforeClass
	public static void keys() throws Exception
	{
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		s_pKeys = g.generateKeyPair();
	}

	@Before
	public void reset()
	{
		// The key field is static and outlives a test, so it is cleared both before and after each
		// one.
		RogueOuyaPurchase.m_pPublicKey = null;
		m_pCtx = RuntimeEnvironment.getApplication();
	}

	@After
	public void off()
	{
		RogueActivity.m_bEnableOuyaInAppStore = false;
		RogueOuyaPurchase.m_pPublicKey = null;
	}

	// Starts the game with the store on (bOwnKey: the test's public key as application key); the start flow must finish
	RogueActivity start(boolean bOwnKey)
	{
		org.robolectric.android.controller.ActivityController<HardwoodSolitaireIV> c = Robolectric.buildActivity(HardwoodSolitaireIV.class);
		RogueActivity.m_bEnableOuyaInAppStore = true;
		if (bOwnKey)
			RogueActivity.m_sOuyaApplicationKey = Base64.encodeToString(s_pKeys.getPublic().getEncoded(), Base64.NO_WRAP);
		RogueActivity a = c.setup().get();
		// Runs the work the start posted to the main thread before the checks below.
		idle();
		assertNull(a.m_pOuyaPurchase);
		return a;
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> heard()
	{
		return Device.Engine("PaymentEvent(ouya");
	}

	static JSONObject received(String sLine) throws Exception
	{
		String p = "PaymentEvent(ouya, PaymentReceived, ";
		assertTrue(sLine, sLine.startsWith(p));
		// Drops the prefix and the closing parenthesis, leaving only the JSON object between them.
		return new JSONObject(sLine.substring(p.length(), sLine.length() - 1));
	}

	RogueActivity buy(boolean bOwnKey)
	{
		RogueActivity a = start(bOwnKey);
		a.PurchaseItem("ouya", "gold", "u1", "cat");
		idle();
		assertNull(a.m_pOuyaPurchase);
		return a;
	}

	// Placeholder key: the start flow only finishes; a purchase ends in PaymentError
	@Test
	public void placeholderKeyFails()
	{
		start(false);
		assertTrue(heard().isEmpty());
		buy(false);
		assertEquals(Arrays.asList(REQ, "PaymentEvent(ouya, PaymentError, )"), heard());
	}

	// Owned receipts reach the engine at start, newest first, once each
	@Test
	public void receiptsNewestFirst() throws Exception
	{
		IapService.setPrivateKey(m_pCtx, s_pKeys.getPrivate());
		// Receipts are added out of date order, a then c then b, so the newest-first order must
		// come from the dates.
		IapService.addReceipt(m_pCtx, "a", 100, new Date(1000000000000L));
		IapService.addReceipt(m_pCtx, "c", 300, new Date(1300000000000L));
		IapService.addReceipt(m_pCtx, "b", 200, new Date(1200000000000L));
		start(true);
		List<String> got = heard();
		assertEquals(3, got.size());
		for (int i = 0; i < 3; i++)
		{
			JSONObject j = received(got.get(i));
			// With i at 0, 1 and 2 the expected prices are 300, 200 and 100, which is c, b, a by
			// falling date.
			assertEquals(300 - 100 * i, j.getInt("price_in_cents"));
			assertEquals("entitlement", j.getString("product_type"));
			assertTrue(j.getString("transaction_id").startsWith("ouya" + j.getString("gamer_uuid") + "_"));
		}
	}

	// The store cancels an unpaid purchase
	@Test
	public void purchaseCancelled()
	{
		buy(true);
		assertEquals(Arrays.asList(REQ, "PaymentEvent(ouya, PaymentCancelled, )"), heard());
	}

	// A purchase the store makes is received with the request's transaction id, then its receipt
	@Test
	public void purchaseReceived() throws Exception
	{
		IapService.setPrivateKey(m_pCtx, s_pKeys.getPrivate());
		IapService.allowNextPurchase(m_pCtx, "gold", 99);
		buy(true);
		String id = null;
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag(RogueActivity.m_sLogTag))
			if (l.msg.startsWith("[RogueOuyaPurchase.RequestPurchase] sTransactionId = "))
				id = l.msg.substring(l.msg.indexOf("= ") + 2);
		List<String> got = heard();
		// Three lines are expected: the request, the received purchase, then its receipt.
		assertEquals(3, got.size());
		assertEquals(REQ, got.get(0));
		JSONObject j = received(got.get(1));
		assertEquals(id, j.getString("transaction_id"));
		assertEquals("gold", j.getString("product_id"));
		assertEquals("consumable", j.getString("product_type"));
		assertEquals(99, received(got.get(2)).getInt("price_in_cents"));
	}

	// A store answer without key and iv is rejected
	@Test
	public void unencryptedAnswerIsError()
	{
		// Unlike purchaseReceived, no private key is given to IapService before the purchase.
		IapService.allowNextPurchase(m_pCtx, "gold", 99);
		buy(true);
		assertEquals(Arrays.asList(REQ, "PaymentEvent(ouya, PaymentError, Invalid result)"), heard());
	}
}
