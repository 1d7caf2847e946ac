// Stand-in for Firebase Cloud Messaging: the service that receives push messages. Each start
// intent delivers one message, made from its extras (see RemoteMessage), to onMessageReceived on
// the calling (main) thread; the service then stops itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service
{
	public void onMessageReceived(RemoteMessage remoteMessage) {}

	@Override
	public int onStartCommand(Intent intent, int nFlags, int nStartId)
	{
		if (intent != null) {
			Bundle extras = intent.getExtras();
			onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
		}
		stopSelf(nStartId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
