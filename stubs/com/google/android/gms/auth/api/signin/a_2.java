// Stand-in for Google Sign-In's GoogleSignIn.
// The sign-in screen's result Intent names the picked account in the String extra "account"
// (e.g. "alice@example.com"); a null Intent or one without it is a cancelled screen (12501).
package com.google.android.gms.auth.api.signin;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.b;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Callable;

public class a_2
{
	public static final String EXTRA_ACCOUNT = "account";

	// getClient
	public static GoogleSignInClient a(Context pContext, GoogleSignInOptions pOptions)
	{
		return new GoogleSignInClient(pContext, pOptions);
	}

	// getSignedInAccountFromIntent: completes at once; the picked account stays signed in.
	public static Task<GoogleSignInAccount> a(final Intent pData)
	{
		return Task.now(new Callable<GoogleSignInAccount>()
		{
			public GoogleSignInAccount call() throws b
			{
				// The sign-in screen runs in the app's process, as the real one does.
				SharedPreferences pPrefs = GoogleSignInClient.prefs(ActivityThread.currentApplication());
				String sScreenId = pPrefs.getString(GoogleSignInClient.KEY_SCREEN, null);
				pPrefs.edit().remove(GoogleSignInClient.KEY_SCREEN).apply();
				String sAccount = pData == null ? null : pData.getStringExtra(EXTRA_ACCOUNT);
				if (sAccount == null || sAccount.isEmpty())
					throw new b(12501);
				if (sScreenId == null)
					throw new b(12500);
				pPrefs.edit().putString(GoogleSignInClient.KEY_ACCOUNT, sAccount).apply();
				return new GoogleSignInAccount(sAccount, new GoogleSignInOptions(sScreenId));
			}
		});
	}
}
