// Stand-in for Google Sign-In's GoogleSignInClient. The signed-in account lives in the app's
// SharedPreferences; a device starts with none, so a silent sign-in fails with SIGN_IN_REQUIRED.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.b;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Callable;

public class GoogleSignInClient
{
	static final String PREFS = "com.google.android.gms.signin";
	static final String KEY_ACCOUNT = "account";
	static final String KEY_SCREEN = "screen_server_client_id";
	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

	private final Context m_pContext;
	private final GoogleSignInOptions m_pOptions;

	GoogleSignInClient(Context pContext, GoogleSignInOptions pOptions)
	{
		m_pContext = pContext.getApplicationContext();
		m_pOptions = pOptions;
	}

	static SharedPreferences prefs(Context pContext)
	{
		return pContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	// getSignInIntent: opening the screen records its options until a_2.a(Intent) reads the result.
	public Intent a()
	{
		String sId = m_pOptions.m_sServerClientId;
		prefs(m_pContext).edit().putString(KEY_SCREEN, sId == null ? "" : sId).apply();
		return new Intent(ACTION_SIGN_IN).setPackage(m_pContext.getPackageName());
	}

	// silentSignIn
	public Task<GoogleSignInAccount> b()
	{
		return Task.posted(new Callable<GoogleSignInAccount>()
		{
			public GoogleSignInAccount call() throws b
			{
				String sAccount = prefs(m_pContext).getString(KEY_ACCOUNT, null);
				if (sAccount == null)
					throw new b(4);
				return new GoogleSignInAccount(sAccount, m_pOptions);
			}
		});
	}

	// signOut
	public Task<Void> c()
	{
		return Task.posted(new Callable<Void>()
		{
			public Void call()
			{
				prefs(m_pContext).edit().remove(KEY_ACCOUNT).apply();
				return null;
			}
		});
	}
}
