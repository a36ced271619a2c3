// Stand-in for Firebase Auth: sign-in is not rebuilt; the signed-in uid is the system property stub.auth.uid (unset = signed out).
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() { return INSTANCE; }

    public FirebaseUser getCurrentUser() {
        final String uid = System.getProperty("stub.auth.uid");
        return uid == null ? null : new FirebaseUser() {
            public String getUid() { return uid; }
        };
    }
}
