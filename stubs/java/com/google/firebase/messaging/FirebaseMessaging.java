/*
 * Stand-in for Firebase Cloud Messaging (not served by any registry): topic subscriptions of this
 * install's token, made in the background against the IID topic API.
 */
package com.google.firebase.messaging;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void subscribeToTopic(String topic) {
        relate("POST", topic);
    }

    public void unsubscribeFromTopic(String topic) {
        relate("DELETE", topic);
    }

    private void relate(final String method, final String topic) {
        final String url = "https://iid.googleapis.com/iid/v1/" + FirebaseInstanceId.getInstance().getToken()
                + "/rel/topics/" + topic;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    Log.d("FirebaseMessaging", method + " " + topic + ": " + connection.getResponseCode());
                    connection.disconnect();
                } catch (IOException e) {
                    Log.e("FirebaseMessaging", method + " " + topic + ": " + e);
                }
            }
        });
    }
}
