// Stand-in for the Android support library's NotificationCompat (obfuscated as y); only the
// notification builder y.c, which hands each call on to android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class y
{
	public static class c
	{
		private final Notification.Builder m_Builder;

		public c(Context context) { m_Builder = new Notification.Builder(context); }

		/** Small icon. */
		public c a(int nIcon) { m_Builder.setSmallIcon(nIcon); return this; }
		/** Colour. */
		public c b(int nColor) { m_Builder.setColor(nColor); return this; }
		/** Sound. */
		public c a(Uri sound) { m_Builder.setSound(sound); return this; }
		/** Title. */
		public c a(CharSequence title) { m_Builder.setContentTitle(title); return this; }
		/** Text. */
		public c b(CharSequence text) { m_Builder.setContentText(text); return this; }
		/** Auto-cancel. */
		public c a(boolean bAutoCancel) { m_Builder.setAutoCancel(bAutoCancel); return this; }
		/** Content intent. */
		public c a(PendingIntent intent) { m_Builder.setContentIntent(intent); return this; }
		/** Builds the notification. */
		public Notification a() { return m_Builder.build(); }
	}
}
