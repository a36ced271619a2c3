// Stand-in for Cloud Firestore (no registry serves it): ListenerRegistration.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
