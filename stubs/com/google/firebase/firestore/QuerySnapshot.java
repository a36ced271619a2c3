// Stand-in for Cloud Firestore (no registry serves it): QuerySnapshot, the documents of a query in its order and their changes since the listener's previous snapshot.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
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

    public boolean isEmpty() { return docs.isEmpty(); }
    public int size() { return docs.size(); }
    public Iterator<QueryDocumentSnapshot> iterator() { return docs.iterator(); }

    // removals first, then additions and modifications in the new order
    static List<DocumentChange> diff(List<QueryDocumentSnapshot> old, List<QueryDocumentSnapshot> now) {
        ArrayList<DocumentChange> out = new ArrayList<>();
        LinkedHashMap<String, QueryDocumentSnapshot> prev = new LinkedHashMap<>();
        HashSet<String> next = new HashSet<>();
        if (old != null) for (QueryDocumentSnapshot d : old) prev.put(d.ref.path, d);
        for (QueryDocumentSnapshot d : now) next.add(d.ref.path);
        // Changes built here carry no positions, unlike Firestore's DocumentChange, which also
        // reports where each document was and now is through getOldIndex and getNewIndex.
        for (QueryDocumentSnapshot d : prev.values()) if (!next.contains(d.ref.path)) out.add(new DocumentChange(DocumentChange.Type.REMOVED, d));
        for (QueryDocumentSnapshot d : now) {
            QueryDocumentSnapshot p = prev.get(d.ref.path);
            if (p == null) out.add(new DocumentChange(DocumentChange.Type.ADDED, d));
            else if (!p.data.equals(d.data)) out.add(new DocumentChange(DocumentChange.Type.MODIFIED, d));
        }
        return out;
    }
}
