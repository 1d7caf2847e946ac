// Stand-in for Google Sign-In's GoogleSignInStatusCodes: the name of a status code.
package com.google.android.gms.auth.api.signin;

public class f
{
	// getStatusCodeString
	public static String a(int nStatusCode)
	{
		switch (nStatusCode)
		{
		case 4: return "SIGN_IN_REQUIRED";
		case 7: return "NETWORK_ERROR";
		case 8: return "INTERNAL_ERROR";
		case 10: return "DEVELOPER_ERROR";
		case 13: return "ERROR";
		case 15: return "TIMEOUT";
		case 16: return "CANCELED";
		case 12500: return "SIGN_IN_FAILED";
		case 12501: return "SIGN_IN_CANCELLED";
		case 12502: return "SIGN_IN_CURRENTLY_IN_PROGRESS";
		// Unlisted codes such as 0 land here, unlike Google Play services, whose name for 0 is
		// SUCCESS.
		default: return "unknown status code: " + nStatusCode;
		}
	}
}
