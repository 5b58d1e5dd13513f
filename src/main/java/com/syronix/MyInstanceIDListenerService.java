/*
 * Writes each refreshed Firebase instance ID token to the debug log; the token is neither stored
 * nor sent anywhere here.
 */
package com.syronix;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
// Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("token-->>", "Refreshed token: " + refreshedToken);

    }
}
