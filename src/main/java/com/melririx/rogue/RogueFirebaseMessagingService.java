package com.melririx.rogue;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.y;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melririx.solitaire_iv.HardwoodSolitaireIV;
import com.melririx.solitaire_iv.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//===============================================================================================
// RogueFirebaseMessagingService
//===============================================================================================
/**
 * Container class that extends FirebaseMessagingService.
 * <p>Handles messages from Firebase Cloud Messaging</p>
 * <p>APIs</p>
 * <dl>
 * <dt> {@link #onMessageReceived}</dt><dd>Report to user.</dd>
 * </dl>
 */
public class RogueFirebaseMessagingService extends FirebaseMessagingService {

    //-----------------------------------------------------------------------------------------------
    // sendNotification (private)
    //-----------------------------------------------------------------------------------------------
    /**
     * Create Message Notification to user.
     *
     */
    private void sendNotification(RemoteMessage remoteMessage) {
        Resources resources = getResources();

        // Get data
        Map<String, String> mapData = remoteMessage.b();

        // Serialize into bundle
        Bundle bundle = new Bundle();
        // Every data entry is copied as a string extra, so the launched activity gets the same
        // keys and values the message carried.
        for (Map.Entry<String, String> entry : mapData.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }

        // Get body
        RemoteMessage.a_2 messageBody = remoteMessage.c();
        String title = messageBody.a();
        String body = messageBody.b();

        // These message values are only logged and never used below; the colour always comes from
        // R.color.icon_color and the icon from R.drawable.notification_icon.
        RogueActivity.Log_d("[RogueFirebaseMessagingService.sendNotification] getIcon: %s", messageBody.c());
        RogueActivity.Log_d("[RogueFirebaseMessagingService.sendNotification] getColor: %s", messageBody.e());
        int color = resources.getColor(R.color.icon_color);

        RogueActivity.Log_d("[RogueFirebaseMessagingService.sendNotification] getSound: %s", messageBody.d());
        // The sound is always the device default notification sound, whatever the message asked
        // for.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Create intent to launch when clicked
        Intent intent = new Intent(this, HardwoodSolitaireIV.class);
        intent.putExtras(bundle);
        // With SINGLE_TOP, an activity already on top gets this intent through onNewIntent instead
        // of a second instance being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Every notification uses request code 0 and the same target, so FLAG_UPDATE_CURRENT
        // overwrites the extras of any still-pending intent with this message's data;
        // FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // Get notification builder
        y.c notificationBuilder = new y.c(this)
                .a(R.drawable.notification_icon)        // Set Small icon in status bar
                .b(color)                               // Set hint graphic color (to match small icon color)
                .a(defaultSoundUri)               // Set sound
                .a(title)                       // Set title (collapsed)
                .b(body)                        // Set body (collapsed)
                .a(true)                                // Auto cancel notification when clicked
                .a(pendingIntent)                 // Notification intent
                ;

        // Get notification manager
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed id means each new notification replaces the previous one, so only the latest
        // message stays visible.
        int notificationId = 0;

        // Report to user
        notificationManager.notify(notificationId /* ID of notification */, notificationBuilder.a());
    }

    //-----------------------------------------------------------------------------------------------
    // onMessageReceived
    //-----------------------------------------------------------------------------------------------
    /**
     * Handle Firebase Cloud Message.
     * <p>Called when message is received.</p>
     *
     * <blockquote><b>Overrides</b><br/>FirebaseMessagingService.onMessageReceived</blockquote>
     *
     * @param remoteMessage the Message received from Firebase.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        RogueActivity.Log_d("[FirebaseMessagingService.onMessageReceived] From: " + remoteMessage.a());

        String strData = null;
        boolean alwaysShow = false;
        // always_show is read only when the data map is non-empty; only "1" or "true" in any case
        // turns it on, and anything else, including absence, leaves it false.
        if (remoteMessage.b().size() > 0) {
            // Determine whether to always show the notification
            Map<String, String> mapData = remoteMessage.b();
            String strAlwaysShow = mapData.get("always_show");
            if (strAlwaysShow != null && (strAlwaysShow.equals("1") || strAlwaysShow.equalsIgnoreCase("true"))) {
                alwaysShow = true;
            }

            // Serialize into data string
            try {
                JSONObject  jsonData;
                jsonData = new JSONObject();
                for (Map.Entry<String, String> entry : mapData.entrySet())
                {
                    jsonData.put(entry.getKey(), entry.getValue());
                }
                strData = jsonData.toString(4);
            } catch(JSONException ex) {
                RogueActivity.Log_e(ex, "[FirebaseMessagingService.onMessageReceived] Exception generating JSONObject");
                // A JSON failure drops the whole message, so nothing is shown or queued either.
                return;
            }

            RogueActivity.Log_d("[RogueFirebaseMessagingService.onMessageReceived] data:" + strData);
        }

        String strBody = null;
        if (remoteMessage.c() != null) {
            strBody = remoteMessage.c().b();
            RogueActivity.Log_d("[RogueFirebaseMessagingService.onMessageReceived] body:" + strBody);
        }

        // A notification needs both always_show and a non-null body. If either is missing, any
        // data goes to the game instead, so always_show with no body still queues the data.
        if (alwaysShow && strBody != null) {
            // Report to user
            sendNotification(remoteMessage);
        } else if (strData != null) {
            // queue up for game processing
            if (RogueActivity.activity == null) {
                // Messages that arrive with no live activity are discarded, not stored for later.
                RogueActivity.Log_d("[RogueFirebaseMessagingService.onMessageReceived] No activity - ignoring");
            } else {
                RogueActivity.activity.QueueFirebaseCloudMessagingEvent("message", strData);
            }
        } else {
            // unknown...
            RogueActivity.Log_d("[RogueFirebaseMessagingService.onMessageReceived] No data and no body - ignoring");
        }
    }
}
