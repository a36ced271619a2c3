// Stand-in for Cloud Firestore (no registry serves it): DocumentReference; reads and writes go to the in-memory store at once.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Collections;

public class DocumentReference {
    final String path;

    DocumentReference(String path) { this.path = path; }
    public String getId() { return path.substring(path.lastIndexOf('/') + 1); }
    public String getPath() { return path; }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(Store.path(path, collectionPath, 1));
    }

    public Task<DocumentSnapshot> get() {
        synchronized (Store.LOCK) { return Tasks.forResult(read()); }
    }

    /**
     * The source is ignored, and every read comes from the in-memory store at once, where the
     * Firestore SDK uses it to choose between the server and its cache.
     */
    public Task<DocumentSnapshot> get(Source source) { return get(); }

    // runs under the store lock
    DocumentSnapshot read() { return new DocumentSnapshot(this, Store.DOCS.get(path)); }
    private Task<Void> write(int kind, Object data) { return Store.write(Collections.singletonList(Store.op(this, kind, data))); }
    public Task<Void> set(Object data) { return write(0, data); }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        return write(2, Store.pairs(field, value, moreFieldsAndValues));
    }

    public Task<Void> delete() { return write(3, null); }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return new Watch(null, this, listener);
    }
}
