// Stand-in for Cloud Firestore (no registry serves it): Query, which really filters, orders, pages and limits the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.List;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final String path;
    private ArrayList<Object[]> filters = new ArrayList<>(); // {field, op: 0 ==, 1 <, 2 >, value}
    private ArrayList<Object[]> orders = new ArrayList<>(); // {field, descending}
    private long limit = -1;
    private boolean toLast;
    private DocumentSnapshot after, before;

    Query(String path) { this.path = path; }

    // every builder call returns a copy with one change
    private Query with(int kind, Object a, Object b) {
        Query q = new Query(path);
        q.filters = new ArrayList<>(filters);
        q.orders = new ArrayList<>(orders);
        q.limit = limit;
        q.toLast = toLast;
        q.after = after;
        q.before = before;
        switch (kind) {
            case 0: case 1: case 2:
                q.filters.add(new Object[] {a, kind, Store.copy(b)});
                break;
            case 3:
                q.orders.add(new Object[] {a, b == Direction.DESCENDING});
                break;
            case 4: case 5:
                // Accepts zero and negative limits, with a negative one meaning no limit, where
                // the Firestore SDK throws on any limit that is not positive.
                q.limit = (Long) a;
                q.toLast = kind == 5;
                break;
            case 6:
                q.after = (DocumentSnapshot) a;
                break;
            default:
                q.before = (DocumentSnapshot) a;
        }
        return q;
    }

    public Query whereEqualTo(String field, Object value) { return with(0, field, value); }
    public Query whereLessThan(String field, Object value) { return with(1, field, value); }
    public Query whereGreaterThan(String field, Object value) { return with(2, field, value); }
    public Query orderBy(String field, Direction direction) { return with(3, field, direction); }
    public Query orderBy(FieldPath fieldPath, Direction direction) { return with(3, FieldPath.ID, direction); }
    public Query limit(long limit) { return with(4, limit, null); }
    public Query limitToLast(long limit) { return with(5, limit, null); }
    public Query startAfter(DocumentSnapshot snapshot) { return with(6, snapshot, null); }
    public Query endBefore(DocumentSnapshot snapshot) { return with(7, snapshot, null); }
    public Task<QuerySnapshot> get() {
        synchronized (Store.LOCK) {
            List<QueryDocumentSnapshot> docs = run();
            return Tasks.forResult(new QuerySnapshot(docs, QuerySnapshot.diff(null, docs)));
        }
    }

    /**
     * The source is ignored, as in DocumentReference.
     */
    public Task<QuerySnapshot> get(Source source) { return get(); }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) { return new Watch(this, null, listener); }

    // runs under the store lock
    List<QueryDocumentSnapshot> run() {
        ArrayList<Object[]> ord = new ArrayList<>(orders);
        // the document id breaks ties, in the direction of the last order
        ord.add(new Object[] {FieldPath.ID, !ord.isEmpty() && (Boolean) ord.get(ord.size() - 1)[1]});
        ArrayList<QueryDocumentSnapshot> out = new ArrayList<>();
        for (java.util.Map.Entry<String, java.util.Map<String, Object>> e : Store.DOCS.subMap(path + "/", path + "0").entrySet()) {
            if (e.getKey().indexOf('/', path.length() + 1) >= 0) continue;
            QueryDocumentSnapshot d = new QueryDocumentSnapshot(new DocumentReference(e.getKey()), e.getValue());
            if (matches(d) && key(d, ord) != null) out.add(d);
        }
        out.sort((x, y) -> compare(key(x, ord), key(y, ord), ord));
        if (after != null) {
            Object[] b = key(after, ord);
            out.removeIf(d -> compare(key(d, ord), b, ord) <= 0);
        }
        if (before != null) {
            Object[] b = key(before, ord);
            out.removeIf(d -> compare(key(d, ord), b, ord) >= 0);
        }
        int n = out.size();
        if (limit < 0 || n <= limit) return out;
        // limitToLast works here without any orderBy, where the Firestore SDK throws on such a
        // query.
        return new ArrayList<>(toLast ? out.subList(n - (int) limit, n) : out.subList(0, (int) limit));
    }

    private boolean matches(DocumentSnapshot d) {
        for (Object[] f : filters) {
            if (!d.data.containsKey(f[0])) return false;
            Object v = d.data.get(f[0]);
            int op = (Integer) f[1];
            if (Store.rank(v) != Store.rank(f[2])) return false;
            int c = Store.cmp(v, f[2]);
            if (op == 0 ? c != 0 : op == 1 ? c >= 0 : c <= 0) return false;
        }
        return true;
    }

    // the document's values for each order clause; null when it lacks one of the fields
    private static Object[] key(DocumentSnapshot d, List<Object[]> ord) {
        Object[] k = new Object[ord.size()];
        for (int i = 0; i < k.length; i++) {
            Object f = ord.get(i)[0];
            if (f == FieldPath.ID) k[i] = d.getId();
            else if (!d.data.containsKey(f)) return null;
            else k[i] = d.data.get(f);
        }
        return k;
    }

    private static int compare(Object[] x, Object[] y, List<Object[]> ord) {
        for (int i = 0; i < x.length; i++) {
            int c = Store.cmp(x[i], y[i]);
            if (c != 0) return (Boolean) ord.get(i)[1] ? -c : c;
        }
        return 0;
    }
}
