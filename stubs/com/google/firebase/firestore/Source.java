// Stand-in for Cloud Firestore (no registry serves it): Source. The in-memory store is the cache and the server at once.
package com.google.firebase.firestore;

public enum Source { CACHE }
