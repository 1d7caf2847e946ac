/*
 * Checks the window data the launcher hands to SetView under different screen qualifiers and
 * static RogueActivity switches, along with saving the display mode and scaling touches. build
 * clears the log and makes a new controller, so each start reads only its own SetView line. Tests
 * set switches between build and start so that setup sees them. reset restores them after each
 * test, because static values would otherwise carry into the next test.
 */
package com.melririx.rogue;

import static org.junit.Assert.*;

import android.content.pm.ActivityInfo;
import android.view.MotionEvent;

import com.melririx.solitaire_iv.HardwoodSolitaireIV;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest
{
	ActivityController<HardwoodSolitaireIV> c;

	ActivityController<HardwoodSolitaireIV> build()
	{
		// Without the clear, AwaitEngine could return the SetView line of an earlier build in the
		// same test.
		ShadowLog.clear();
		return c = Robolectric.buildActivity(HardwoodSolitaireIV.class);
	}

	JSONObject start() throws Exception
	{
		c.setup();
		String s = Device.AwaitEngine("SetView(");
		return new JSONObject(s.substring(8, s.length() - 1));
	}

	static String size(JSONObject j, String k) throws Exception
	{
		// Gives, for example, "470x320" for the Real keys.
		return j.getInt(k + "Width") + "x" + j.getInt(k + "Height");
	}

	@After
	public void reset()
	{
		RogueActivity.m_bDPIAware = true;
		RogueActivity.m_bSupportAllOrientations = RogueActivity.m_bPortraitOnPhone = false;
		RogueActivity.m_nForceViewScalingWidth = RogueActivity.m_nForceViewScalingHeight = 0;
	}

	// The launcher hands the engine the window data of its landscape view (320x470 portrait mdpi screen)
	@Test
	public void windowData() throws Exception
	{
		build();
		JSONObject j = start();
		RogueActivity a = c.get();
		assertEquals(a.m_SurfaceView.m_sUID, j.getString("UID"));
		// The default screen is 320x470 portrait, but the view is landscape, so width and height
		// swap.
		assertEquals("470x320", size(j, "Real"));
		assertEquals("470x320", size(j, "Virtual"));
		assertEquals(0, j.getInt("RealX") + j.getInt("RealY") + j.getInt("VirtualX") + j.getInt("VirtualY"));
		// At mdpi, every DPI value is 160 and the scale is 1.
		assertEquals(160, j.getDouble("RealXDPI"), 0);
		assertEquals(160, j.getDouble("VirtualYDPI"), 0);
		assertEquals(160, j.getDouble("RealDensityDPI"), 0);
		assertEquals(1, j.getDouble("VirtualDPIScale"), 0);
		assertFalse(j.getBoolean("HasGL"));
		// The metrics string keeps the device's portrait order.
		assertTrue(j.getString("RealMetricsString").startsWith("Size: 320 x 470"));
		assertEquals(1f, a.m_fAndroidScreenDensityScale, 0);
		assertTrue(a.m_bAndroidDisplayLandscape);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
	}

	// Real and virtual size: DPI awareness, forced scaling, orientation swap, low-res scale-up
	@Test
	public void setViewRules() throws Exception
	{
		RuntimeEnvironment.setQualifiers("w800dp-h600dp-xhdpi");
		build();
		JSONObject j = start();
		// An 800x600 dp screen at xhdpi is 1600x1200 pixels; when DPI aware, the virtual size
		// equals the real one.
		assertEquals("1600x1200", size(j, "Real"));
		assertEquals("1600x1200", size(j, "Virtual"));
		build();
		RogueActivity.m_bDPIAware = false;
		// When not DPI aware, the virtual size is in dp: 1600/2 by 1200/2.
		assertEquals("800x600", size(start(), "Virtual"));
		RuntimeEnvironment.setQualifiers("mdpi");
		build();
		RogueActivity.m_nForceViewScalingHeight = 640;
		// A forced height of 640 keeps the 470x320 aspect: 470 * 640 / 320 = 940.
		assertEquals("940x640", size(start(), "Virtual"));
		build();
		RogueActivity.m_nForceViewScalingHeight = 640;
		RogueActivity.m_nForceViewScalingWidth = 1000;
		// With both forced, the width and height are used exactly as given.
		assertEquals("1000x640", size(start(), "Virtual"));
		build();
		RogueActivity.m_bSupportAllOrientations = true;
		// Supporting all orientations keeps the portrait 320x470 instead of swapping.
		assertEquals("320x470", size(start(), "Real"));
		build();
		RogueActivity.m_bPortraitOnPhone = true;
		assertEquals("320x470", size(start(), "Real"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, c.get().getRequestedOrientation());
		build();
		RogueActivity.m_bDPIAware = false;
		j = start();
		// Not DPI aware on the small mdpi screen, the height 320 is scaled up to 480, the DPI
		// becomes 160 * 1.5 = 240, and the width is reported as 706.
		assertEquals("706x480", size(j, "Virtual"));
		assertEquals(240, j.getDouble("VirtualXDPI"), 0);
		assertEquals(1.5, j.getDouble("VirtualDPIScale"), 0);
	}

	// The display mode the engine saves is read back by the next view
	@Test
	public void displayMode() throws Exception
	{
		build();
		start();
		RogueScaledSurfaceView v = c.get().m_SurfaceView;
		assertEquals("Native", v.m_sDisplayResolutionMode);
		// The mode starts as Native and cannot be changed on this device.
		assertFalse(v.CanChangeDisplayResolutionMode());
		v.SetPreferredDisplayResolutionMode("UHD");
		assertEquals("UHD", v.GetPreferredDisplayResolutionMode());
		// Saving UHD stores it as the preferred mode, but the current view stays Native until a
		// new view reads it.
		assertEquals("Native", v.m_sDisplayResolutionMode);
		build();
		start();
		assertEquals("UHD", c.get().m_SurfaceView.m_sDisplayResolutionMode);
	}

	// A touch reaches the engine in virtual coordinates (470x320 scaled to 706x480)
	@Test
	@Config(qualifiers = "land")
	public void touch() throws Exception
	{
		build();
		RogueActivity.m_bDPIAware = false;
		start();
		c.get().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 200, 0));
		// Both coordinates scale by 1.5: 100 becomes 150 and 200 becomes 300, with ACTION_UP sent
		// as 1.
		assertEquals("TouchEvent(1, 150, 300)", Device.AwaitEngine("TouchEvent("));
	}
}
