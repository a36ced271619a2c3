// Stand-in for Cloud Firestore (no registry serves it): EventListener of snapshot listeners.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
