// Stand-in for Google Play services ApiException: a failed call's status code.
package com.google.android.gms.common.api;

import com.google.android.gms.auth.api.signin.f;

public class b extends Exception
{
	private final int m_nStatusCode;

	public b(int nStatusCode)
	{
		super(nStatusCode + ": " + f.a(nStatusCode));
		m_nStatusCode = nStatusCode;
	}

	// getStatusCode
	public int a()
	{
		return m_nStatusCode;
	}
}
