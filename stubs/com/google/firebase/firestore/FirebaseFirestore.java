// Stand-in for Cloud Firestore (no registry serves it): one in-memory store for the process, with its writes, listeners and value mapping.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() { return INSTANCE; }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(Store.path(null, collectionPath, 1));
    }

    public DocumentReference document(String documentPath) { return new DocumentReference(Store.path(null, documentPath, 0)); }
    public WriteBatch batch() { return new WriteBatch(); }

    // TEST HOOK, not Firebase API: empties the store and drops every listener, so that tests do not see each other's data.
    public static void clearForTest() {
        synchronized (Store.LOCK) {
            Store.DOCS.clear();
            for (Watch w : new ArrayList<>(Store.WATCHES)) w.remove();
        }
    }
}

final class Store {
    static final Object LOCK = new Object();
    static final TreeMap<String, Map<String, Object>> DOCS = new TreeMap<>();
    static final ArrayList<Watch> WATCHES = new ArrayList<>();

    static String path(String base, String rel, int parity) {
        if (rel.isEmpty()) throw new IllegalArgumentException("Provided path must not be empty.");
        String full = base == null ? rel : base + "/" + rel;
        String[] s = full.split("/", -1);
        for (String x : s) if (x.isEmpty()) throw new IllegalArgumentException("Invalid path: " + full);
        if (s.length % 2 != parity)
            throw new IllegalArgumentException("Invalid " + (parity == 1 ? "collection" : "document") + " reference: " + full);
        return full;
    }

    // kind 0 set, 1 set-merge, 2 update, 3 delete; the data is copied here, at call time, as the real SDK parses it at once
    static Object[] op(DocumentReference ref, int kind, Object data) {
        return new Object[] {ref, kind, data == null ? null : copy(data)};
    }

    /**
     * Field names are used as literal keys, where the Firestore SDK reads a dotted name such as
     * "a.b" as field b inside map a.
     */
    static Map<String, Object> pairs(String field, Object value, Object[] more) {
        LinkedHashMap<String, Object> m = new LinkedHashMap<>();
        m.put(field, value);
        for (int i = 0; i + 1 < more.length; i += 2) m.put((String) more[i], more[i + 1]);
        return m;
    }

    /**
     * Applies the ops at once under the lock and returns a completed task, where the Firestore SDK
     * completes it only once the server confirms. A failing update stops the whole batch before
     * anything is stored.
     */
    static Task<Void> write(List<Object[]> ops) {
        synchronized (LOCK) {
            HashMap<String, Map<String, Object>> staged = new HashMap<>();
            for (Object[] op : ops) {
                String p = ((DocumentReference) op[0]).path;
                Map<String, Object> cur = staged.containsKey(p) ? staged.get(p) : DOCS.get(p);
                int kind = (Integer) op[1];
                if (kind == 2 && cur == null)
                    return Tasks.forException(new FirebaseFirestoreException("No document to update: " + p));
                staged.put(p, kind == 3 ? null : apply(kind == 0 ? null : cur, (Map<?, ?>) op[2]));
            }
            for (Map.Entry<String, Map<String, Object>> e : staged.entrySet())
                if (e.getValue() == null) DOCS.remove(e.getKey()); else DOCS.put(e.getKey(), e.getValue());
            for (Watch w : WATCHES) w.refresh();
        }
        return Tasks.forResult(null);
    }

    private static Map<String, Object> apply(Map<String, Object> cur, Map<?, ?> data) {
        LinkedHashMap<String, Object> next = cur == null ? new LinkedHashMap<>() : new LinkedHashMap<>(cur);
        for (Map.Entry<?, ?> e : data.entrySet()) {
            String k = (String) e.getKey();
            Object v = e.getValue();
            if (v instanceof FieldValue) {
                long by = ((FieldValue) v).by;
                Object old = next.get(k);
                v = old instanceof Long ? (Object) ((Long) old + by) : old instanceof Number ? (Object) (((Number) old).doubleValue() + by) : (Object) by;
            }
            next.put(k, v);
        }
        return next;
    }

    // the project writes maps and lists of plain values; Firestore keeps every integer as a long
    static Object copy(Object v) {
        if (v instanceof Integer) return ((Integer) v).longValue();
        if (v instanceof Map) {
            LinkedHashMap<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put((String) e.getKey(), copy(e.getValue()));
            return m;
        }
        if (v instanceof Collection) {
            ArrayList<Object> l = new ArrayList<>();
            for (Object o : (Collection<?>) v) l.add(copy(o));
            return l;
        }
        return v;
    }

    // Firestore's property name of a setter: the name without "set" and its leading capitals lowered
    private static String name(String setter) {
        char[] c = setter.substring(3).toCharArray();
        for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) c[i] = Character.toLowerCase(c[i]);
        return new String(c);
    }

    static <T> T bean(Map<?, ?> data, Class<T> cls) {
        try {
            T o = cls.getDeclaredConstructor().newInstance();
            HashMap<String, AccessibleObject> setters = new HashMap<>();
            for (Field f : cls.getFields()) if (!Modifier.isStatic(f.getModifiers())) setters.put(f.getName(), f);
            for (Method m : cls.getMethods())
                if (m.getName().startsWith("set") && m.getName().length() > 3 && m.getParameterCount() == 1 && !Modifier.isStatic(m.getModifiers()))
                    setters.put(name(m.getName()), m);
            for (Map.Entry<?, ?> e : data.entrySet()) {
                AccessibleObject a = setters.get(e.getKey());
                if (a == null) continue;
                Class<?> t = a instanceof Method ? ((Method) a).getParameterTypes()[0] : ((Field) a).getType();
                Object v = convert(e.getValue(), t);
                if (a instanceof Method) ((Method) a).invoke(o, v); else ((Field) a).set(o, v);
            }
            return o;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object to " + cls.getName(), e);
        }
    }

    // the models' only numbers are long members
    private static Object convert(Object v, Class<?> t) {
        // Numbers are converted only for a long member. A number for an int or double member
        // throws here, where the Firestore mapper converts it.
        if (v instanceof Number && t == long.class) return ((Number) v).longValue();
        if (v == null || t.isInstance(v)) return v;
        throw new RuntimeException("Failed to convert value of type " + v.getClass().getName() + " to " + t.getName());
    }

    // Firestore's order of the types the project stores: null, boolean, number, timestamp, string, array, map
    static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof Timestamp ? 3 : v instanceof String ? 4
                : v instanceof List ? 5 : 6;
    }

    static int cmp(Object a, Object b) {
        int r = rank(a);
        if (r != rank(b)) return Integer.compare(r, rank(b));
        switch (r) {
            case 0: return 0;
            case 1: return Boolean.compare((Boolean) a, (Boolean) b);
            case 2: return a instanceof Long && b instanceof Long ? Long.compare((Long) a, (Long) b)
                    : Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3: return ((Timestamp) a).compareTo((Timestamp) b);
            case 4: return ((String) a).compareTo((String) b);
            // Arrays and maps are ordered by their string form, where Firestore compares arrays
            // element by element and maps by their keys and values.
            default: return String.valueOf(a).compareTo(String.valueOf(b));
        }
    }
}

// One snapshot listener: it remembers what it last delivered and, after each write, posts to the main looper only what changed.
final class Watch implements ListenerRegistration {
    private final Query query;
    private final DocumentReference doc;
    @SuppressWarnings("rawtypes")
    private final EventListener listener;
    private List<QueryDocumentSnapshot> docs;
    private DocumentSnapshot snap;
    private volatile boolean removed;

    Watch(Query query, DocumentReference doc, EventListener<?> listener) {
        this.query = query;
        this.doc = doc;
        this.listener = listener;
        synchronized (Store.LOCK) {
            refresh();
            Store.WATCHES.add(this);
        }
    }

    // runs under the store lock
    @SuppressWarnings("unchecked")
    void refresh() {
        final Object event;
        if (query != null) {
            List<QueryDocumentSnapshot> now = query.run();
            List<DocumentChange> changes = QuerySnapshot.diff(docs, now);
            if (docs != null && changes.isEmpty()) return;
            docs = now;
            event = new QuerySnapshot(now, changes);
        } else {
            DocumentSnapshot now = doc.read();
            if (snap != null && Objects.equals(snap.data, now.data)) return;
            snap = now;
            event = now;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!removed) listener.onEvent(event, null);
        });
    }

    public void remove() {
        removed = true;
        synchronized (Store.LOCK) { Store.WATCHES.remove(this); }
    }
}
