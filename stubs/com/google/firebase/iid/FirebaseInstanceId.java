// Stand-in for Firebase Instance ID: this app install's messaging token, generated once at random
// and kept in the app's SharedPreferences ("com.google.firebase.iid"), so it stays the same until
// the app's data is cleared.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public final class FirebaseInstanceId
{
	private final Context m_Context;

	private FirebaseInstanceId(Context context)
	{
		m_Context = context;
	}

	/** The instance for this app. */
	public static FirebaseInstanceId a()
	{
		return new FirebaseInstanceId(ActivityThread.currentApplication());
	}

	/** This app install's token. */
	public String d()
	{
		synchronized (FirebaseInstanceId.class) {
			SharedPreferences prefs = m_Context.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
			String sToken = prefs.getString("token", null);
			if (sToken == null) {
				byte[] bytes = new byte[24];
				new SecureRandom().nextBytes(bytes);
				StringBuilder sb = new StringBuilder();
				for (byte b : bytes)
					sb.append(String.format("%02x", b));
				sToken = sb.toString();
				prefs.edit().putString("token", sToken).commit();
			}
			return sToken;
		}
	}
}
