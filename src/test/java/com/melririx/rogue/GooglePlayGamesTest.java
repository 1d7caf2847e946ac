/*
 * Checks Google Play Games sign-in through the launcher activity's RogueGooglePlayGames by reading
 * the AuthServiceConnectEvent lines the engine gets. setUp builds a fresh activity for each test.
 * screen runs an interactive sign-in, answers the screen opened with request code 4000 with an
 * account or a cancel, and returns the last event. After each call, idle runs the queued
 * main-looper work so that the results exist before they are read.
 */
package com.melririx.rogue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.a_2;
import com.melririx.solitaire_iv.HardwoodSolitaireIV;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesTest
{
	static final String EV = "AuthServiceConnectEvent(";
	HardwoodSolitaireIV a;
	RogueGooglePlayGames g;

	@Before
	public void setUp()
	{
		a = Robolectric.buildActivity(HardwoodSolitaireIV.class).setup().get();
		g = a.m_pGooglePlayGames;
	}

	void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	String last()
	{
		// Returns null when no event has arrived yet, so a missing event fails the comparison
		// instead of throwing.
		List<String> l = Device.Engine(EV);
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	static String failed(String sStatus)
	{
		// A failed sign-in has the status in second place, google_play_games as provider, empty id
		// fields, false and a null payload.
		return EV + "false, " + sStatus + ", google_play_games, , , false, null)";
	}

	// Signs in with the screen; the player picks sAccount (null: cancels)
	String screen(String sAccount)
	{
		g.SignIn(false);
		idle();
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(4000, r.requestCode);
		Intent data = new Intent();
		// A null account leaves the data empty and answers with RESULT_CANCELED.
		if (sAccount != null)
			data.putExtra("account", sAccount);
		shadowOf(a).receiveResult(r.intent, sAccount == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
		idle();
		return last();
	}

	// A silent sign-in with no account fails and never opens the screen
	@Test
	public void silentSignInWithoutAccountFails()
	{
		g.SignIn(true);
		idle();
		assertEquals(failed("SIGN_IN_REQUIRED"), last());
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}

	// The screen's account reaches the engine once, with the player id and the auth code
	@Test
	public void screenSignInReachesEngine() throws Exception
	{
		String s = screen("alice@example.com");
		// The player id is "g" followed by 20 digits.
		assertTrue(g.m_sPlayerID, g.m_sPlayerID.matches("g\\d{20}"));
		String pre = EV + "true, , google_play_games, , " + g.m_sPlayerID + ", false, ";
		assertTrue(s, s.startsWith(pre));
		// What follows the prefix is a JSON object, and the auth code is read from its auth_code
		// key.
		String code = new JSONObject(s.substring(pre.length(), s.length() - 1)).getString("auth_code");
		assertTrue(code, code.startsWith("4/"));
		assertEquals(g.m_sServerAuthCode, code);
		// A single sign-in gives exactly one event.
		assertEquals(1, Device.Engine(EV).size());
	}

	// A cancelled screen and an account without an auth code both fail
	@Test
	public void screenSignInFailures()
	{
		assertEquals(failed("SIGN_IN_CANCELLED"), screen(null));
		// With this client swapped in, the next screen sign-in reports ERROR and leaves
		// m_sPlayerID null.
		g.m_pGoogleSignInClient = a_2.a(a, GoogleSignInOptions.g);
		assertEquals(failed("ERROR"), screen("alice@example.com"));
		assertNull(g.m_sPlayerID);
	}

	// A signed-in player signs in silently until sign-out clears the player
	@Test
	public void signOutClearsPlayer()
	{
		screen("alice@example.com");
		String id = g.m_sPlayerID;
		g.SignIn(true);
		idle();
		// Both the screen sign-in and the silent one report the same player id, which makes two
		// matching lines.
		assertEquals(2, Device.Engine(EV + "true, , google_play_games, , " + id + ", false, ").size());
		g.SignOut();
		idle();
		// SignOut sets the id to an empty string, not to null.
		assertEquals("", g.m_sPlayerID);
		g.SignIn(true);
		idle();
		assertEquals(failed("SIGN_IN_REQUIRED"), last());
	}
}
