// Stand-in for Cloud Firestore (no registry serves it): SetOptions; merge() makes set() keep the fields it does not name.
package com.google.firebase.firestore;

public final class SetOptions {
    private static final SetOptions MERGE = new SetOptions();

    public static SetOptions merge() { return MERGE; }
}
