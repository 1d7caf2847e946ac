/*
 * Renders characters one at a time into an 8-bit alpha bitmap used as a glyph atlas and copies the
 * pixels into the caller's ByteBuffer after each batch. The constructor fixes the row height and
 * baseline from the paint's font metrics. RenderGlyphs packs glyphs left to right and wraps rows,
 * writing five metrics per glyph into m_naGlyphMetrics and leaving the end position in the public
 * cursor fields so the next call can continue from it. UpdateImage swaps in a bitmap of a new size
 * filled from the given buffer.
 */
package com.melririx.rogue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class FontBuilder
{
	Bitmap m_pBmp = null;
	Canvas m_pCanvas = null;
	Paint m_pPaint = null;
	int m_nMaxChars = 0;
	char[] m_aChars = new char[1];
	public int m_nCursorX = 0, m_nCursorY = 0;

	public int m_nFontHeight, m_nBaseLine, m_nKernHeight;
	public ByteBuffer m_pBmpBytes;
	public int[] m_naGlyphMetrics;

	public FontBuilder(int nSize, int nWidth, int nHeight, int nMaxChars, ByteBuffer pBmpBytes)
	{
		// Get dimensions and allocate buffers
		m_nMaxChars = nMaxChars;
		// Five ints per glyph slot, so a string passed to RenderGlyphs must not be longer than
		// nMaxChars.
		m_naGlyphMetrics = new int[m_nMaxChars * 5];

		m_pBmp = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ALPHA_8);
		m_pBmpBytes = pBmpBytes;

		m_pBmp.eraseColor(0);
		m_pCanvas = new Canvas(m_pBmp);
		m_pPaint = new Paint();
		m_pPaint.setAntiAlias(true);
		m_pPaint.setColor(Color.WHITE);
		m_pPaint.setTextSize(nSize);

		Paint.FontMetricsInt mInt = m_pPaint.getFontMetricsInt();
		// top is negative (above the baseline), so with top -20 and bottom 6 the row is 26 pixels
		// tall and the baseline sits 20 pixels down.
		m_nFontHeight = mInt.bottom - mInt.top;
		m_nBaseLine = -mInt.top;
		m_nKernHeight = m_nFontHeight + mInt.leading;

		RogueActivity.Log_d("[FontBuilder] Size: %d, FontHeight: %d, BaseLine: %d, KernHeight: %d\n", nSize, m_nFontHeight, m_nBaseLine, m_nKernHeight);
	}

	public int RenderGlyphs(String pszChars, int nCursorX, int nCursorY)
	{
		int i;
		char nChar;

		int nGlyphAdvance;
		int nGlyphX, nGlyphY, nGlyphWidth, nGlyphLeftBearing, nGlyphRightBearing;
		Rect bounds;

		// No room left for another row
		if(nCursorY + m_nFontHeight > m_pBmp.getHeight())
		{
			m_nCursorX = nCursorX;
			m_nCursorY = nCursorY;
			return 0;
		}

		// Loop through characters
		for(i = 0; i < pszChars.length(); ++i)
		{
			nChar = pszChars.charAt(i);
			m_aChars[0] = nChar;
			nGlyphAdvance = (int)m_pPaint.measureText(m_aChars, 0, 1);

			bounds = new Rect();
			m_pPaint.getTextBounds(m_aChars, 0, 1, bounds);
			nGlyphLeftBearing = bounds.left;
			nGlyphWidth = bounds.width();

			// Bump cursor
			if(nCursorX + nGlyphWidth > m_pBmp.getWidth())
			{
				// Bump
				nCursorX = 0;
				nCursorY += m_nFontHeight;

				// But not too far
				if(nCursorY + m_nFontHeight > m_pBmp.getHeight())
				{
					nCursorX = 0;
					break;
				}
			}

			// Record metadata
			nGlyphX = nCursorX;
			nGlyphY = nCursorY;
			// Stored as the negated left bearing rather than measured from the right edge.
			nGlyphRightBearing = -nGlyphLeftBearing;

			m_naGlyphMetrics[5 * i + 0] = nGlyphX;
			m_naGlyphMetrics[5 * i + 1] = nGlyphY;
			m_naGlyphMetrics[5 * i + 2] = nGlyphWidth;
			m_naGlyphMetrics[5 * i + 3] = nGlyphRightBearing;
			m_naGlyphMetrics[5 * i + 4] = nGlyphAdvance;

			// Draw glyph on bitmap
			m_pCanvas.drawText(m_aChars, 0, 1, nCursorX - nGlyphLeftBearing, nCursorY + m_nBaseLine, m_pPaint);

			// Bump cursor
			nCursorX += nGlyphWidth;
		}

		// Remember cursor
		m_nCursorX = nCursorX;
		m_nCursorY = nCursorY;

		// Copy to buffer
		((Buffer) m_pBmpBytes).clear();
		m_pBmp.copyPixelsToBuffer(m_pBmpBytes);

		return i;	//number of characters rendered
	}

	public void UpdateImage(ByteBuffer pBmpBytes, int nWidth, int nHeight)
	{
		m_pBmpBytes = pBmpBytes;
		// The old bitmap is recycled, and the new one is loaded from the buffer, so the caller's
		// bytes become the atlas contents before the canvas is pointed at it.
		m_pBmp.recycle();
		m_pBmp = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ALPHA_8);

		((Buffer) m_pBmpBytes).clear();
		m_pBmp.copyPixelsFromBuffer(m_pBmpBytes);

		m_pCanvas.setBitmap(m_pBmp);
		((Buffer) m_pBmpBytes).clear();
	}
}
