// Stand-in for Firebase Storage (no registry serves it): objects are files under one local folder (system property stub.storage.dir, else the temp dir), handed out as file: URLs.
package com.google.firebase.storage;

import android.net.Uri;
import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    static final File ROOT = new File(System.getProperty("stub.storage.dir", System.getProperty("java.io.tmpdir") + "/stub-storage"));

    public static FirebaseStorage getInstance() { return INSTANCE; }
    public StorageReference getReference() { return new StorageReference(""); }
    public StorageReference getReference(String location) { return getReference().child(location); }

    // takes the file: URLs that getDownloadUrl hands out
    public StorageReference getReferenceFromUrl(String fullUrl) {
        Uri u = Uri.parse(fullUrl);
        String root = Uri.fromFile(ROOT).getPath();
        if ("file".equals(u.getScheme()) && u.getPath() != null && u.getPath().startsWith(root + "/"))
            return getReference(u.getPath().substring(root.length() + 1));
        throw new IllegalArgumentException("The storage Uri could not be parsed.");
    }
}
