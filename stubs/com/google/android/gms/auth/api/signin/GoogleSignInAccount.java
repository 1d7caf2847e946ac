// Stand-in for Google Sign-In's GoogleSignInAccount: the signed-in account and its server auth code.
package com.google.android.gms.auth.api.signin;

import android.util.Base64;

import java.security.SecureRandom;

public class GoogleSignInAccount
{
	private final String m_sEmail;
	private final String m_sServerAuthCode;

	// A fresh random server auth code is issued when the options carry a server client id.
	GoogleSignInAccount(String sEmail, GoogleSignInOptions pOptions)
	{
		m_sEmail = sEmail;
		String sCode = null;
		if (pOptions.m_sServerClientId != null && !pOptions.m_sServerClientId.isEmpty())
		{
			byte[] pBytes = new byte[24];
			new SecureRandom().nextBytes(pBytes);
			sCode = "4/" + Base64.encodeToString(pBytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
		}
		m_sServerAuthCode = sCode;
	}

	public String getEmail()
	{
		return m_sEmail;
	}

	// getServerAuthCode
	public String i()
	{
		return m_sServerAuthCode;
	}
}
