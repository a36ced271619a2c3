// Stand-in for Cloud Firestore (no registry serves it): WriteBatch; each call copies its data, commit() applies all of it or none.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import java.util.ArrayList;

/**
 * Queues writes and hands them all to Store on commit; set with options ignores which SetOptions
 * it gets and always merges, where Firestore honors them.
 */
public class WriteBatch {
    private final ArrayList<Object[]> ops = new ArrayList<>();
    private boolean committed;

    private void checkNotCommitted() {
        if (committed) throw new IllegalStateException("A write batch can no longer be used after commit() has been called.");
    }

    private WriteBatch add(DocumentReference ref, int kind, Object data) {
        checkNotCommitted();
        ops.add(Store.op(ref, kind, data));
        return this;
    }

    public WriteBatch set(DocumentReference documentRef, Object data) { return add(documentRef, 0, data); }
    public WriteBatch set(DocumentReference documentRef, Object data, SetOptions options) { return add(documentRef, 1, data); }

    public WriteBatch update(DocumentReference documentRef, String field, Object value, Object... moreFieldsAndValues) {
        return add(documentRef, 2, Store.pairs(field, value, moreFieldsAndValues));
    }

    public WriteBatch delete(DocumentReference documentRef) { return add(documentRef, 3, null); }

    public Task<Void> commit() {
        checkNotCommitted();
        committed = true;
        return Store.write(ops);
    }
}
