// Stand-in for Firebase Auth's FirebaseUser; only the uid is known to the stand-in.
package com.google.firebase.auth;

public abstract class FirebaseUser {
    public abstract String getUid();
}
