// Stand-in for Cloud Firestore (no registry serves it): DocumentReference; reads and writes go to the in-memory store at once.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Collections;
import java.util.Map;

public class DocumentReference {
    final String path;

    DocumentReference(String path) { this.path = path; }
    public String getId() { return path.substring(path.lastIndexOf('/') + 1); }
    public String getPath() { return path; }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(Store.path(path, collectionPath, 1));
    }

    public Task<DocumentSnapshot> get() { return get(Source.DEFAULT); }

    public Task<DocumentSnapshot> get(Source source) {
        synchronized (Store.LOCK) { return Tasks.forResult(read()); }
    }

    // runs under the store lock
    DocumentSnapshot read() { return new DocumentSnapshot(this, Store.DOCS.get(path)); }
    public Task<Void> set(Object data) { return Store.write(Collections.singletonList(Store.op(this, 0, data))); }
    public Task<Void> set(Object data, SetOptions options) { return Store.write(Collections.singletonList(Store.op(this, 1, data))); }
    public Task<Void> update(Map<String, Object> data) { return Store.write(Collections.singletonList(Store.op(this, 2, data))); }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        return update(Store.pairs(field, value, moreFieldsAndValues));
    }

    public Task<Void> delete() { return Store.write(Collections.singletonList(Store.op(this, 3, null))); }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return new Watch(null, this, listener);
    }

    public boolean equals(Object o) { return o instanceof DocumentReference && path.equals(((DocumentReference) o).path); }
    public int hashCode() { return path.hashCode(); }
}
