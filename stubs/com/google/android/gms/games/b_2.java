// Stand-in for Google Play Games' Games entry point.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class b_2
{
	// getPlayersClient
	public static PlayersClient a(Context pContext, GoogleSignInAccount pAccount)
	{
		return new PlayersClient(pAccount);
	}
}
