// Stand-in for Cloud Firestore (no registry serves it): FieldValue sentinels, resolved when the write is applied to the store.
package com.google.firebase.firestore;

public final class FieldValue {
    final int kind; // 0 delete, 1 server timestamp, 2 increment
    final Number by;

    private FieldValue(int kind, Number by) {
        this.kind = kind;
        this.by = by;
    }

    public static FieldValue delete() { return new FieldValue(0, null); }
    public static FieldValue serverTimestamp() { return new FieldValue(1, null); }
    public static FieldValue increment(long l) { return new FieldValue(2, l); }
    public static FieldValue increment(double l) { return new FieldValue(2, l); }
}
