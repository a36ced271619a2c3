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
import java.util.Date;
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

    static Map<String, Object> pairs(String field, Object value, Object[] more) {
        LinkedHashMap<String, Object> m = new LinkedHashMap<>();
        m.put(field, value);
        for (int i = 0; i + 1 < more.length; i += 2) m.put((String) more[i], more[i + 1]);
        return m;
    }

    static Task<Void> write(List<Object[]> ops) {
        synchronized (LOCK) {
            HashMap<String, Map<String, Object>> staged = new HashMap<>();
            for (Object[] op : ops) {
                String p = ((DocumentReference) op[0]).path;
                Map<String, Object> cur = staged.containsKey(p) ? staged.get(p) : DOCS.get(p);
                int kind = (Integer) op[1];
                if (kind == 2 && cur == null)
                    return Tasks.forException(new FirebaseFirestoreException("No document to update: " + p, FirebaseFirestoreException.Code.NOT_FOUND));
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
                FieldValue f = (FieldValue) v;
                Object old = next.get(k);
                if (f.kind == 0) {
                    next.remove(k);
                    continue;
                }
                v = f.kind == 1 ? Timestamp.now() : !(old instanceof Number) ? f.by
                        : old instanceof Long && f.by instanceof Long ? (Object) ((Long) old + (Long) f.by)
                        : (Object) (((Number) old).doubleValue() + f.by.doubleValue());
            }
            next.put(k, v);
        }
        return next;
    }

    static Object copy(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Long || v instanceof Double || v instanceof Timestamp
                || v instanceof FieldValue || v instanceof DocumentReference) return v;
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Float) return ((Float) v).doubleValue();
        if (v instanceof Date) return new Timestamp((Date) v);
        if (v instanceof Enum) return ((Enum<?>) v).name();
        LinkedHashMap<String, Object> m = new LinkedHashMap<>();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put((String) e.getKey(), copy(e.getValue()));
            return m;
        }
        if (v instanceof Collection) {
            ArrayList<Object> l = new ArrayList<>();
            for (Object o : (Collection<?>) v) l.add(copy(o));
            return l;
        }
        // a model object becomes the map of its public getters and fields
        try {
            for (Method g : v.getClass().getMethods()) {
                String n = g.getName();
                if (g.getParameterCount() == 0 && !Modifier.isStatic(g.getModifiers()) && g.getDeclaringClass() != Object.class
                        && (n.startsWith("get") && n.length() > 3
                        || n.startsWith("is") && n.length() > 2 && (g.getReturnType() == boolean.class || g.getReturnType() == Boolean.class)))
                    m.put(name(g, n), copy(g.invoke(v)));
            }
            for (Field f : v.getClass().getFields())
                if (!Modifier.isStatic(f.getModifiers())) m.put(name(f, f.getName()), copy(f.get(v)));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not serialize object", e);
        }
        return m;
    }

    // Firestore's property name: the annotation, else a field's name, else the accessor without get/set/is and its leading capitals lowered
    private static String name(AccessibleObject a, String n) {
        PropertyName p = a.getAnnotation(PropertyName.class);
        if (p != null) return p.value();
        if (!(a instanceof Method)) return n;
        char[] c = n.substring(n.startsWith("is") ? 2 : 3).toCharArray();
        for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) c[i] = Character.toLowerCase(c[i]);
        return new String(c);
    }

    static <T> T bean(Map<?, ?> data, Class<T> cls) {
        try {
            T o = cls.getDeclaredConstructor().newInstance();
            HashMap<String, AccessibleObject> setters = new HashMap<>();
            for (Field f : cls.getFields()) if (!Modifier.isStatic(f.getModifiers())) setters.put(name(f, f.getName()), f);
            for (Method m : cls.getMethods())
                if (m.getName().startsWith("set") && m.getName().length() > 3 && m.getParameterCount() == 1 && !Modifier.isStatic(m.getModifiers()))
                    setters.put(name(m, m.getName()), m);
            for (Map.Entry<?, ?> e : data.entrySet()) {
                AccessibleObject a = setters.get(e.getKey());
                if (a == null) continue;
                Class<?> t = a instanceof Method ? ((Method) a).getParameterTypes()[0] : ((Field) a).getType();
                if (e.getValue() == null && t.isPrimitive()) continue;
                Object v = convert(e.getValue(), t);
                if (a instanceof Method) ((Method) a).invoke(o, v); else ((Field) a).set(o, v);
            }
            return o;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object to " + cls.getName(), e);
        }
    }

    private static Object convert(Object v, Class<?> t) {
        if (v instanceof Number) {
            Number n = (Number) v;
            if (t == long.class || t == Long.class) return n.longValue();
            if (t == int.class || t == Integer.class) return n.intValue();
            if (t == double.class || t == Double.class) return n.doubleValue();
            if (t == float.class || t == Float.class) return n.floatValue();
        }
        if (v instanceof Timestamp && t == Date.class) return ((Timestamp) v).toDate();
        if (v instanceof Map && !t.isInstance(v)) return bean((Map<?, ?>) v, t);
        if (v == null || t.isInstance(v) || t == boolean.class && v instanceof Boolean) return v;
        throw new RuntimeException("Failed to convert value of type " + v.getClass().getName() + " to " + t.getName());
    }

    // Firestore's order of types: null, boolean, number, timestamp, string, reference, array, map
    static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof Timestamp ? 3 : v instanceof String ? 4
                : v instanceof DocumentReference ? 5 : v instanceof List ? 6 : 7;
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
            case 5: return ((DocumentReference) a).path.compareTo(((DocumentReference) b).path);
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
