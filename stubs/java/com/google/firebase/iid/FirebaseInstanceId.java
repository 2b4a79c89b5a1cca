/*
 * Stand-in for the Firebase instance-id client (pre-18 API): holds the token that the host
 * (device stand-in or test) hands out through setToken; getToken is null until then.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();
    private static volatile String sToken;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    /**
     * Stores the token the push service gave this install. The host then creates the app's
     * FirebaseInstanceIdService and calls onTokenRefresh, as the push service would.
     */
    public static void setToken(String token) {
        sToken = token;
    }

    public String getToken() {
        return sToken;
    }
}
