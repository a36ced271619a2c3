// Stand-in for Cloud Firestore (no registry serves it): QuerySnapshot, the documents of a query in its order and their changes since the listener's previous snapshot.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {
    private final List<QueryDocumentSnapshot> docs;
    private final List<DocumentChange> changes;

    QuerySnapshot(List<QueryDocumentSnapshot> docs, List<DocumentChange> changes) {
        this.docs = Collections.unmodifiableList(docs);
        this.changes = changes;
    }

    public List<DocumentSnapshot> getDocuments() { return new ArrayList<>(docs); }
    public List<DocumentChange> getDocumentChanges() { return changes; }

    public <T> List<T> toObjects(Class<T> clazz) {
        ArrayList<T> out = new ArrayList<>();
        for (QueryDocumentSnapshot d : docs) out.add(d.toObject(clazz));
        return out;
    }

    public boolean isEmpty() { return docs.isEmpty(); }
    public int size() { return docs.size(); }
    public Iterator<QueryDocumentSnapshot> iterator() { return docs.iterator(); }

    // removals first, then additions and modifications in the new order; indices as if applied one after another
    static List<DocumentChange> diff(List<QueryDocumentSnapshot> old, List<QueryDocumentSnapshot> now) {
        ArrayList<DocumentChange> out = new ArrayList<>();
        ArrayList<String> cur = new ArrayList<>();
        HashMap<String, QueryDocumentSnapshot> prev = new HashMap<>();
        HashSet<String> next = new HashSet<>();
        if (old == null) old = Collections.emptyList();
        for (QueryDocumentSnapshot d : old) {
            cur.add(d.ref.path);
            prev.put(d.ref.path, d);
        }
        for (QueryDocumentSnapshot d : now) next.add(d.ref.path);
        for (QueryDocumentSnapshot d : old) if (!next.contains(d.ref.path)) {
            int i = cur.indexOf(d.ref.path);
            cur.remove(i);
            out.add(new DocumentChange(DocumentChange.Type.REMOVED, d, i, -1));
        }
        for (int i = 0; i < now.size(); i++) {
            QueryDocumentSnapshot d = now.get(i);
            int o = cur.indexOf(d.ref.path);
            if (o >= 0) cur.remove(o);
            cur.add(i, d.ref.path);
            if (o < 0) out.add(new DocumentChange(DocumentChange.Type.ADDED, d, -1, i));
            else if (!prev.get(d.ref.path).data.equals(d.data)) out.add(new DocumentChange(DocumentChange.Type.MODIFIED, d, o, i));
        }
        return out;
    }
}
