// Stand-in for Cloud Firestore (no registry serves it): FirebaseFirestoreException, the error of a write or listener.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    FirebaseFirestoreException(String detailMessage) { super(detailMessage); }
}
