// Stand-in for Cloud Firestore (no registry serves it): DocumentChange, one entry of a query snapshot's difference to the listener's previous one.
package com.google.firebase.firestore;

public class DocumentChange {
    public enum Type { ADDED, MODIFIED, REMOVED }

    private final Type type;
    private final QueryDocumentSnapshot document;

    DocumentChange(Type type, QueryDocumentSnapshot document) {
        this.type = type;
        this.document = document;
    }

    public Type getType() { return type; }
    public QueryDocumentSnapshot getDocument() { return document; }
}
