// Stand-in for Google Play Games' Player.
package com.google.android.gms.games;

public class Player
{
	private final String m_sPlayerId;
	private final String m_sDisplayName;

	Player(String sPlayerId, String sDisplayName)
	{
		m_sPlayerId = sPlayerId;
		m_sDisplayName = sDisplayName;
	}

	// getPlayerId
	public String b()
	{
		return m_sPlayerId;
	}

	// getDisplayName
	public String c()
	{
		return m_sDisplayName;
	}
}
