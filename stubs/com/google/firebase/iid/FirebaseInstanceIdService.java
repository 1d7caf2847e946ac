// Stand-in for Firebase Instance ID: the service told when the app's token is refreshed. Each start
// intent delivers one token refresh to onTokenRefresh on the calling (main) thread; the service
// then stops itself.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service
{
	public void onTokenRefresh() {}

	@Override
	public int onStartCommand(Intent intent, int nFlags, int nStartId)
	{
		if (intent != null)
			onTokenRefresh();
		stopSelf(nStartId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
