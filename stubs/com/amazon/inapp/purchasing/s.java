/**
 * Stand-in for the Amazon In-App Purchasing SDK: a purchase updates offset, a position in the
 * store's receipt list. toString() gives the position; s.a(String) reads it back.
 */
package com.amazon.inapp.purchasing;

public class s
{
	/** The beginning: updates from here include every receipt. */
	public static final s a = new s(0);

	final int m_nPosition;

	s(int nPosition)
	{
		m_nPosition = nPosition;
	}

	public static s a(String sOffset)
	{
		return new s(Integer.parseInt(sOffset));
	}

	@Override
	public String toString() { return Integer.toString(m_nPosition); }
}
