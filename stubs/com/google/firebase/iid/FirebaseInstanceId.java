package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID (Firebase Cloud Messaging needs Google Play services and
 * Google's servers, which can't be had here). The token is made on this device as a random UUID
 * the first time it is asked for and kept for the life of the process; getInstanceId() hands it
 * over in an already completed Task.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (token == null) token = UUID.randomUUID().toString();
        return Tasks.forResult(new InstanceIdResult(token));
    }
}
