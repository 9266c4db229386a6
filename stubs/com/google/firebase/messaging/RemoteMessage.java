/*
 * Stand-in for Firebase Cloud Messaging's message (not served here): "from" is the sender,
 * "notification.body" the notification's body, every other string entry the data payload.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    private final String from;
    private final Notification notification;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        from = bundle.getString("from");
        String body = bundle.getString("notification.body");
        notification = body == null ? null : new Notification(body);
        for (String key : bundle.keySet()) {
            // Only "from" and "notification.body" are left out of the data here, whereas
            // Firebase's own message also drops its reserved "google." and "gcm." keys.
            if (!key.equals("from") && !key.equals("notification.body") && bundle.get(key) instanceof String) {
                data.put(key, bundle.getString(key));
            }
        }
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }
}
