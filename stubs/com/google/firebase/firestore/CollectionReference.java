// Stand-in for Cloud Firestore (no registry serves it): CollectionReference, a query over the documents directly under its path.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Random;

public class CollectionReference extends Query {
    private static final Random RANDOM = new Random();
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    CollectionReference(String path) { super(path); }
    public String getId() { return path.substring(path.lastIndexOf('/') + 1); }
    public String getPath() { return path; }

    public DocumentReference document() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) id.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        return document(id.toString());
    }

    public DocumentReference document(String documentPath) { return new DocumentReference(Store.path(path, documentPath, 0)); }

    public Task<DocumentReference> add(Object data) {
        DocumentReference ref = document();
        Task<Void> t = ref.set(data);
        return t.isSuccessful() ? Tasks.forResult(ref) : Tasks.forException(t.getException());
    }
}
