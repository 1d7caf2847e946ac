/*
 * Robolectric tests of services the native engine relies on, each starting the game activity after
 * Device.InstallPlayStore. They cover an audio thread that pulls samples with RenderAudio,
 * FontBuilder drawing glyphs into a direct buffer, and RogueCookieStore keeping cookies across
 * instances. GraphicsMode NATIVE lets Robolectric draw real pixels, which the glyph test reads
 * back from the buffer.
 */
package com.melririx.rogue;

import static org.junit.Assert.*;

import com.melririx.solitaire_iv.HardwoodSolitaireIV;

import java.nio.ByteBuffer;
import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineServicesTest
{
	void Launch()
	{
		Device.InstallPlayStore();
		Robolectric.buildActivity(HardwoodSolitaireIV.class).setup();
	}

	// Sound: Start pulls samples from the engine, a second Start is refused, Stop waits for the thread
	@Test
	public void soundPullsFromEngineAndStops()
	{
		Launch();
		RogueNative.s_bRenderAudioLogged = false;
		RogueAudioTrack.Start();
		try
		{
			// The pattern needs a positive count with no leading zero, such as RenderAudio(512).
			assertTrue(Device.AwaitEngine("RenderAudio(").matches("RenderAudio\\([1-9]\\d*\\)"));
			RogueAudioTrack.Start();
			assertTrue(ShadowLog.getLogsForTag("HardwoodSolitaireIV").stream().anyMatch(l -> l.msg.equals("[RogueAudioTrack] Start - Already running!")));
		}
		finally
		{
			// Stopping in finally ends the audio thread even when an assertion above fails.
			RogueAudioTrack.Stop();
		}
		assertFalse(RogueAudioTrack.s_bRunning);
	}

	// Glyphs: drawn side by side, wrapped to the next row, stopped when no row is left; UpdateImage swaps the bitmap
	@Test
	public void glyphsAreDrawnMeasuredAndWrapped()
	{
		Launch();
		int w = 100, n = 30;
		// Built one pixel tall only to learn m_nFontHeight, which sizes the real two-row buffer.
		FontBuilder fb = new FontBuilder(20, w, 1, n, ByteBuffer.allocateDirect(w));
		int fh = fb.m_nFontHeight, h = 2 * fh;
		ByteBuffer buf = ByteBuffer.allocateDirect(w * h);
		fb = new FontBuilder(20, w, h, n, buf);
		// Thirty wide M glyphs cannot fit in two 100-pixel rows, so fewer than 30 are drawn.
		int done = fb.RenderGlyphs("MMMMMMMMMMMMMMMMMMMMMMMMMMMMMM", 0, 0);
		assertTrue(done > 2 && done < n);
		// Five ints per glyph: index 0 is x, 1 is y, and 2 is the width that the next glyph's x
		// adds on.
		int[] m = fb.m_naGlyphMetrics;
		int row2 = 0;
		for (int i = 0; i < done; i++)
		{
			assertTrue(m[5 * i + 2] > 0 && m[5 * i + 4] > 0 && m[5 * i] + m[5 * i + 2] <= w);
			// A y that differs from the previous glyph's marks a new row, which must start at x 0
			// and at y 0 or the font height.
			if (i == 0 || m[5 * i + 1] != m[5 * i - 4])
			{
				assertEquals(0, m[5 * i]);
				assertEquals(i == 0 ? 0 : fh, m[5 * i + 1]);
				row2 += i > 0 ? 1 : 0;
			}
			else
				assertEquals(m[5 * i - 5] + m[5 * i - 3], m[5 * i]);
		}
		assertEquals(1, row2);
		assertTrue(Ink(buf, 0, w * fh) && Ink(buf, w * fh, w * h));
		// With both rows used up, a further glyph at the cursor is refused and 0 comes back.
		assertEquals(0, fb.RenderGlyphs("M", fb.m_nCursorX, fb.m_nCursorY));

		ByteBuffer big = ByteBuffer.allocateDirect(w * 2 * h);
		fb.UpdateImage(big, w, 2 * h);
		assertEquals(2 * h, fb.m_pBmp.getHeight());
		// After UpdateImage the bitmap is twice as tall, so a glyph at y h fits and inks only the
		// lower half.
		assertEquals(1, fb.RenderGlyphs("M", 0, h));
		assertTrue(!Ink(big, 0, w * h) && Ink(big, w * h, 2 * w * h));
	}

	static boolean Ink(ByteBuffer b, int from, int to)
	{
		for (int i = from; i < to; i++)
			if (b.get(i) != 0)
				return true;
		return false;
	}

	// Cookies: 30 cookies stay 30 in a new store; one expired by then is dropped on reload
	@Test
	public void cookiesPersistAndExpiredAreDropped() throws Exception
	{
		Launch();
		RogueCookieStore s = new RogueCookieStore();
		long now = System.currentTimeMillis(), soon = now + 300;
		for (int i = 0; i <= 30; i++)
		{
			BasicClientCookie c = new BasicClientCookie(i < 30 ? "c" + i : "soon", "v" + i);
			c.setDomain("melririx.com");
			c.setPath("/");
			// Thirty cookies expire a day ahead (86400000 ms); the 31st, named soon, expires 300
			// ms after now.
			c.setExpiryDate(new Date(i < 30 ? now + 86400000L : soon));
			s.addCookie(c);
		}
		assertEquals(31, s.getCookies().size());
		while (System.currentTimeMillis() <= soon)
			Thread.sleep(20);
		// A fresh store must reload the saved cookies and leave out the one that has now expired.
		s = new RogueCookieStore();
		assertEquals(30, s.getCookies().size());
		for (Cookie c : s.getCookies())
			assertEquals("v" + c.getName().substring(1), c.getValue());
	}
}
