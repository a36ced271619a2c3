// Stand-in for Cloud Firestore (no registry serves it): DocumentSnapshot of one document as it was when read.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {
    final DocumentReference ref;
    final Map<String, Object> data; // null when the document does not exist; never changed after it is stored

    DocumentSnapshot(DocumentReference ref, Map<String, Object> data) {
        this.ref = ref;
        this.data = data;
    }

    public boolean exists() { return data != null; }
    public String getId() { return ref.getId(); }
    public DocumentReference getReference() { return ref; }
    public Map<String, Object> getData() { return data == null ? null : new HashMap<>(data); }
    public Object get(String field) { return data == null ? null : data.get(field); }
    public String getString(String field) { return (String) typed(field, String.class); }
    public Timestamp getTimestamp(String field) { return (Timestamp) typed(field, Timestamp.class); }

    public Long getLong(String field) {
        Number n = (Number) typed(field, Number.class);
        return n == null ? null : n.longValue();
    }

    public <T> T toObject(Class<T> valueType) { return data == null ? null : Store.bean(data, valueType); }

    private Object typed(String field, Class<?> type) {
        Object v = get(field);
        if (v != null && !type.isInstance(v))
            throw new RuntimeException("Field '" + field + "' is not a " + type.getName());
        return v;
    }
}
