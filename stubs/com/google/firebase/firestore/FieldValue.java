// Stand-in for Cloud Firestore (no registry serves it): FieldValue.increment, resolved when the write is applied to the store.
package com.google.firebase.firestore;

public final class FieldValue {
    final long by;

    private FieldValue(long by) { this.by = by; }
    public static FieldValue increment(long l) { return new FieldValue(l); }
}
