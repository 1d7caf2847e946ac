/*
 * On each token refresh, reads a string from FirebaseInstanceId.a().d(), logs it, and queues it to
 * the running activity as a token_refresh messaging event; when no activity exists, the refresh is
 * logged and dropped.
 */
package com.melririx.rogue;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class RogueFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // 1. Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.a().d();

        // 2. If activity, queue event.
        RogueActivity.Log_d("[RogueFirebaseInstanceIDService] onTokenRefresh: " + refreshedToken);
        if(RogueActivity.activity == null) {
            RogueActivity.Log_d("[RogueFirebaseInstanceIDService] no activity - ignoring token refresh");
        } else {
            RogueActivity.activity.QueueFirebaseCloudMessagingEvent("token_refresh", refreshedToken);
        }
    }
}
