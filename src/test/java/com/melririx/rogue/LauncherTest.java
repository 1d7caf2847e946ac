/*
 * Starts the launcher activity once and checks the state it leaves: it is registered as
 * RogueActivity.activity and marked initialized, its surface view and edit box share one absolute
 * layout, and the engine gets SetView with JSON describing that surface.
 */
package com.melririx.rogue;

import static org.junit.Assert.*;

import android.widget.AbsoluteLayout;

import com.melririx.solitaire_iv.HardwoodSolitaireIV;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest
{
	@Test
	public void startsWithSurfaceAndEditBoxAndTellsTheEngineTheView() throws Exception
	{
		HardwoodSolitaireIV a = Robolectric.buildActivity(HardwoodSolitaireIV.class).setup().get();
		assertSame(a, RogueActivity.activity);
		assertTrue(a.m_bRogueInitialized);
		AbsoluteLayout layout = a.m_AbsLayoutViewRef.get();
		assertSame(layout, a.m_SurfaceView.getParent());
		assertSame(layout, a.m_EditTextBox.getParent());
		String call = Device.AwaitEngine("SetView(");
		// substring(8) skips the eight characters of "SetView(", and the end index drops the
		// closing parenthesis.
		JSONObject window = new JSONObject(call.substring(8, call.length() - 1));
		assertEquals(a.m_SurfaceView.m_sUID, window.getString("UID"));
		assertEquals(a.m_SurfaceView.m_nVirtualWidth, window.getInt("VirtualWidth"));
		assertFalse(window.getBoolean("HasGL"));
	}
}
