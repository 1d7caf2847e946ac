// Stand-in for Google Play Games' PlayersClient: the signed-in account's player.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

public class PlayersClient
{
	private final GoogleSignInAccount m_pAccount;

	PlayersClient(GoogleSignInAccount pAccount)
	{
		m_pAccount = pAccount;
	}

	// getCurrentPlayer: id "g" + 20 digits from a SHA-256 of the account name; display name is
	// the account name up to any '@'.
	public Task<Player> a()
	{
		return Task.posted(new Callable<Player>()
		{
			public Player call() throws Exception
			{
				String sEmail = m_pAccount.getEmail();
				byte[] pHash = MessageDigest.getInstance("SHA-256").digest(sEmail.getBytes(StandardCharsets.UTF_8));
				long nId = 0;
				for (int i = 0; i < 8; i++)
					nId = (nId << 8) | (pHash[i] & 0xff);
				int nAt = sEmail.indexOf('@');
				return new Player("g" + String.format("%020d", nId & Long.MAX_VALUE), nAt > 0 ? sEmail.substring(0, nAt) : sEmail);
			}
		});
	}
}
