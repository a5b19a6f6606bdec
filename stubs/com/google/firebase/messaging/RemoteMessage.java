package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (the push service can't be had here): a
 * message whose data are the entries of the Bundle it is built from, as strings.
 */
public class RemoteMessage {

    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value != null) data.put(key, String.valueOf(value));
            }
        }
    }

    public Map<String, String> getData() {
        return data;
    }
}
