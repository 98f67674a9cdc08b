/*
 * Stand-in for Firebase Cloud Messaging's message: read from the delivered intent's extras,
 * "from", "gcm.notification.*" for the notification, and the other keys as the data payload.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.equals("from") && !key.equals("collapse_key")
                    && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public Notification getNotification() {
        return bundle.containsKey("gcm.notification.body") || bundle.containsKey("gcm.notification.title")
                ? new Notification(bundle) : null;
    }

    /**
     * This stub's notification gives only the body, while Firebase's RemoteMessage.Notification
     * also gives the title and other fields.
     */
    public static class Notification {
        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        public String getBody() {
            return bundle.getString("gcm.notification.body");
        }
    }
}
