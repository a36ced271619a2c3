// Stand-in for Cloud Firestore (no registry serves it): FieldPath; only documentId() is used.
package com.google.firebase.firestore;

public final class FieldPath {
    static final String ID = "__name__";
    private static final FieldPath DOCUMENT_ID = new FieldPath();

    public static FieldPath documentId() { return DOCUMENT_ID; }
}
