package com.google.firebase.iid;

/**
 * Stand-in for Firebase Instance ID's InstanceIdResult (Firebase Cloud Messaging can't be had
 * here): holds the device's messaging token.
 */
public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
