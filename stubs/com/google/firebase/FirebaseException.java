// Stand-in for com.google.firebase.FirebaseException, the base of the Firestore and Storage errors.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String detailMessage) { super(detailMessage); }
}
