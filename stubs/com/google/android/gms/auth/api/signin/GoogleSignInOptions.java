// Stand-in for Google Sign-In's GoogleSignInOptions: whether a server auth code is requested.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions
{
	// DEFAULT_GAMES_SIGN_IN: no server client id, so no server auth code
	public static final GoogleSignInOptions g = new GoogleSignInOptions(null);

	final String m_sServerClientId;

	GoogleSignInOptions(String sServerClientId)
	{
		m_sServerClientId = sServerClientId;
	}

	// Builder
	public static class a_2
	{
		private String m_sServerClientId;

		public a_2(GoogleSignInOptions pOptions)
		{
			m_sServerClientId = pOptions.m_sServerClientId;
		}

		// requestServerAuthCode
		public a_2 a(String sServerClientId)
		{
			m_sServerClientId = sServerClientId;
			return this;
		}

		// build
		public GoogleSignInOptions c()
		{
			return new GoogleSignInOptions(m_sServerClientId);
		}
	}
}
