/*
 * Runs the app's message and token services in Robolectric beside a live launcher activity, and
 * checks what reaches the engine as FirebaseCloudMessagingEvent lines and what the notification
 * manager gets. Push turns alternating key and value strings into one incoming message, and
 * Refresh starts the token service. Heard, Message and Posted read the results back. Heard idles
 * the main looper before reading, so work the services post to the main thread has already run.
 * Most tests call Launch before pushing, because the last test shows that nothing is queued while
 * no activity exists.
 */
package com.melririx.rogue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.melririx.solitaire_iv.HardwoodSolitaireIV;
import com.melririx.solitaire_iv.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingTest
{
	/**
	 * setup() runs create, start, resume and visible, so the activity is live before any push;
	 * callers keep the controller to drive later lifecycle steps.
	 */
	static ActivityController<HardwoodSolitaireIV> Launch()
	{
		return Robolectric.buildActivity(HardwoodSolitaireIV.class).setup();
	}

	static void Push(String... kv)
	{
		Intent i = new Intent();
		// Arguments are read in pairs, so callers pass an even count; Push("a", "1", "b", "two")
		// puts extras a=1 and b=two on the intent.
		for (int n = 0; n < kv.length; n += 2)
			i.putExtra(kv[n], kv[n + 1]);
		// Builds the service with that intent and calls onStartCommand with no flags and start id
		// 1, so the extras arrive as one message.
		Robolectric.buildService(RogueFirebaseMessagingService.class, i).create().startCommand(0, 1);
	}

	static void Refresh()
	{
		Robolectric.buildService(RogueFirebaseInstanceIDService.class, new Intent()).create().startCommand(0, 1);
	}

	static List<String> Heard(String sType)
	{
		shadowOf(Looper.getMainLooper()).idle();
		// The prefix has no trailing comma, so "message" matches message lines and "token_refresh"
		// matches token lines.
		return Device.Engine("FirebaseCloudMessagingEvent(" + sType);
	}

	static JSONObject Message() throws Exception
	{
		// Waits for a line such as FirebaseCloudMessagingEvent(message, {...}); the first ", " is
		// the one after "message", so the JSON runs from two characters past it up to the closing
		// parenthesis.
		String s = Device.AwaitEngine("FirebaseCloudMessagingEvent(message, ");
		return new JSONObject(s.substring(s.indexOf(", ") + 2, s.length() - 1));
	}

	static List<Notification> Posted()
	{
		// Lists every notification the app posted through the NotificationManager during this
		// test.
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
	}

	// A data message (a body but no always_show) reaches the engine as JSON of its data only; no notification
	@Test
	public void dataMessageReachesEngineAsJson() throws Exception
	{
		Launch();
		// The start alone queues no message, so any message line seen later comes from the push.
		assertTrue(Heard("message").isEmpty());
		// from and notification_body are left out of the JSON, so the two data keys a and b give a
		// length of 2.
		Push("from", "sender", "a", "1", "b", "two", "notification_body", "B");
		JSONObject json = Message();
		assertEquals(2, json.length());
		assertEquals("1", json.getString("a"));
		assertEquals("two", json.getString("b"));
		assertTrue(Posted().isEmpty());
	}

	// always_show with a body posts a notification whose tap (onNewIntent or a new activity) queues the data
	@Test
	public void alwaysShowWithBodyPostsNotification() throws Exception
	{
		ActivityController<HardwoodSolitaireIV> c = Launch();
		Push("from", "sender", "always_show", "TRUE", "k", "v", "notification_title", "T", "notification_body", "B");
		assertTrue(Heard("message").isEmpty());
		List<Notification> posted = Posted();
		assertEquals(1, posted.size());
		Notification n = posted.get(0);
		// The notification takes its colour from the icon_color resource and its small icon from
		// notification_icon.
		assertEquals(c.get().getResources().getColor(R.color.icon_color), n.color);
		assertEquals(R.drawable.notification_icon, n.getSmallIcon().getResId());
		assertEquals("T", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("B", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// getSavedIntent unwraps the PendingIntent to the activity intent a tap would start; the
		// data extras ride on it.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(HardwoodSolitaireIV.class.getName(), tap.getComponent().getClassName());
		assertEquals("v", tap.getStringExtra("k"));

		// Handing the tap to the running activity queues the data once: k and always_show give
		// length 2, with no notification_ keys.
		c.newIntent(tap);
		JSONObject json = Message();
		assertEquals(2, json.length());
		assertEquals("v", json.getString("k"));
		assertEquals("TRUE", json.getString("always_show"));

		c.pause().stop().destroy();
		// A new activity started with the tap intent queues the data again, which brings the
		// message lines to 2.
		ActivityController<HardwoodSolitaireIV> opened = Robolectric.buildActivity(HardwoodSolitaireIV.class, tap).setup();
		assertEquals(2, Heard("message").size());
		assertEquals("v", Message().getString("k"));
		// Recreating the activity keeps the same intent but must not queue the message a third
		// time.
		opened.recreate();
		assertEquals(2, Heard("message").size());
	}

	// always_show with a notification but no body queues the data instead
	@Test
	public void alwaysShowWithoutBodyQueuesData() throws Exception
	{
		Launch();
		Push("always_show", "1", "k", "v", "notification_title", "T");
		assertEquals("v", Message().getString("k"));
		assertTrue(Posted().isEmpty());
	}

	// No data and no body: nothing reaches the engine or the status bar
	@Test
	public void messageWithoutDataOrBodyIsDropped()
	{
		Launch();
		// from and notification_title are not data, and there is no body.
		Push("from", "sender", "notification_title", "T");
		assertTrue(Heard("message").isEmpty());
		assertTrue(Posted().isEmpty());
	}

	// The start queues the current token once the engine is up; a refresh queues it again
	@Test
	public void tokenRefreshReachesEngine()
	{
		Launch();
		// The expected line is built from the value FirebaseInstanceId.a().d() returns.
		String sLine = "FirebaseCloudMessagingEvent(token_refresh, " + FirebaseInstanceId.a().d() + ")";
		assertEquals(sLine, Device.AwaitEngine("FirebaseCloudMessagingEvent(token_refresh"));
		// Refresh adds a second token_refresh line that is identical to the first.
		Refresh();
		List<String> heard = Heard("token_refresh");
		assertEquals(2, heard.size());
		assertEquals(sLine, heard.get(1));
	}

	// After the activity is destroyed, messages and token refreshes are not queued; always_show still posts
	@Test
	public void noActivityNothingQueued()
	{
		Launch().pause().stop().destroy();
		assertNull(RogueActivity.activity);
		// A token line from the start may already be present, so its count is kept as a baseline
		// rather than assumed to be 0.
		int nTokens = Heard("token_refresh").size();
		Push("k", "v");
		Refresh();
		assertTrue(Heard("message").isEmpty());
		assertEquals(nTokens, Heard("token_refresh").size());
		// Even with no activity, always_show with a body still reaches the status bar.
		Push("always_show", "true", "notification_title", "Sale", "notification_body", "Closed game");
		assertEquals(1, Posted().size());
		assertEquals("Closed game", Posted().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
