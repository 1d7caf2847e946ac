// Stand-in for Firebase Cloud Messaging: a received push message, made from the extras of the
// intent that starts FirebaseMessagingService: "from" is the sender; "notification_title",
// "notification_body", "notification_icon", "notification_sound", "notification_color" make the
// notification (present when any of them is given); every other String extra whose key does not
// start with "notification_" is a data entry.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage
{
	private static final String[] NOTIFICATION_KEYS = { "notification_title", "notification_body",
		"notification_icon", "notification_sound", "notification_color" };

	private final String m_sFrom;
	private final Map<String, String> m_Data = new HashMap<String, String>();
	private final a_2 m_Notification;

	RemoteMessage(Bundle extras)
	{
		m_sFrom = extras.getString("from");
		String[] values = new String[NOTIFICATION_KEYS.length];
		boolean bNotification = false;
		for (int i = 0; i < NOTIFICATION_KEYS.length; i++) {
			values[i] = extras.getString(NOTIFICATION_KEYS[i]);
			bNotification |= extras.containsKey(NOTIFICATION_KEYS[i]);
		}
		m_Notification = bNotification ? new a_2(values) : null;
		for (String sKey : extras.keySet()) {
			Object value = extras.get(sKey);
			if (value instanceof String && !sKey.equals("from") && !sKey.startsWith("notification_"))
				m_Data.put(sKey, (String) value);
		}
	}

	/** Sender. */
	public String a() { return m_sFrom; }
	/** Data entries (never null). */
	public Map<String, String> b() { return Collections.unmodifiableMap(m_Data); }
	/** Notification, or null. */
	public a_2 c() { return m_Notification; }

	public static final class a_2
	{
		private final String[] m_Values;

		a_2(String[] values) { m_Values = values; }

		/** Title. */
		public String a() { return m_Values[0]; }
		/** Body. */
		public String b() { return m_Values[1]; }
		/** Icon. */
		public String c() { return m_Values[2]; }
		/** Sound. */
		public String d() { return m_Values[3]; }
		/** Colour. */
		public String e() { return m_Values[4]; }
	}
}
