// Stand-in for Cloud Firestore (no registry serves it): CollectionReference, a query over the documents directly under its path.
package com.google.firebase.firestore;

import java.util.Random;

public class CollectionReference extends Query {
    private static final Random RANDOM = new Random();
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    CollectionReference(String path) { super(path); }

    public DocumentReference document() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) id.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        return document(id.toString());
    }

    public DocumentReference document(String documentPath) { return new DocumentReference(Store.path(path, documentPath, 0)); }
}
