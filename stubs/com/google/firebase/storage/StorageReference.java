// Stand-in for Firebase Storage (no registry serves it): StorageReference, a path below the stand-in's folder.
package com.google.firebase.storage;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Maps a slash-trimmed path to a file under the stub's folder. putBytes writes synchronously,
 * where Firebase uploads in the background, and failures are plain FirebaseException rather than
 * StorageException.
 */
public class StorageReference {
    private final String path;

    StorageReference(String path) { this.path = path; }

    public StorageReference child(String pathString) {
        String p = (path + "/" + pathString).replaceAll("/+", "/");
        return new StorageReference(p.replaceAll("^/|/$", ""));
    }

    File file() { return new File(FirebaseStorage.ROOT, path); }

    public UploadTask putBytes(byte[] bytes) {
        file().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file())) {
            out.write(bytes);
        } catch (IOException e) {
            return new UploadTask(e);
        }
        return new UploadTask(null);
    }

    public Task<Uri> getDownloadUrl() {
        return file().isFile() ? Tasks.forResult(Uri.fromFile(file())) : Tasks.forException(missing());
    }

    public Task<Void> delete() { return file().isFile() && file().delete() ? Tasks.forResult(null) : Tasks.forException(missing()); }
    private FirebaseException missing() { return new FirebaseException("Object does not exist at location: /" + path); }
}
