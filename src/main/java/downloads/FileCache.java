/*
 * Gives each URL a fixed file name inside one folder and serves that file, downloading it on a
 * single background thread when it is absent. load checks the folder first, while fetch always
 * downloads. A download is written to a .part file, renamed into place, and reported to the
 * callback on the main looper. Because the executor has one thread, downloads run one after
 * another in the order they were queued.
 */
package downloads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.dispatch.ActionRunnable;

/**
 * Files fetched from URLs and kept in the app's cache folder. A load finds its file there or
 * downloads it first; answers come on the main thread.
 */
public final class FileCache {
    public interface Callback {
        void onFile(String url, File file);

        void onError(Exception e);
    }

    private static FileCache instance;

    public final File cacheDir;

    // The last URL fetched; ActionRunnable's FileCache kind fetches it again after clearing the folder.
    public volatile String pendingUrl;

    public final Executor executor = Executors.newSingleThreadExecutor();

    public final Handler main = new Handler(Looper.getMainLooper());

    public FileCache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static synchronized FileCache getInstance(Context context) {
        if (instance == null) {
            instance = new FileCache(new File(context.getApplicationContext().getCacheDir(), "files"));
        }
        return instance;
    }

    public File fileFor(String url) {
        // A name-based UUID of the URL's UTF-8 bytes means the same URL always maps to the same
        // file name, and the name is safe to use in a path.
        return new File(cacheDir, UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString());
    }

    public void load(String url, Callback cb) {
        File file = fileFor(url);
        // isFile is false both when nothing is there and when a directory has that name, and
        // either case leads to a download.
        if (file.isFile()) {
            main.post(() -> cb.onFile(url, file));
        } else {
            fetch(url, cb);
        }
    }

    public void fetch(String url, Callback cb) {
        // The URL is set before the job is queued, so it holds the latest request even while an
        // earlier download is still running.
        pendingUrl = url;
        executor.execute(() -> {
            File file = fileFor(url);
            // The final name appears only after a complete rename, so load never treats a
            // half-written file as cached.
            File part = new File(file.getPath() + ".part");
            try {
                // The whole body is read into memory before the folder is touched, so a network
                // failure leaves no file behind.
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                try (InputStream in = new URL(url).openStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        data.write(buffer, 0, n);
                    }
                }
                cacheDir.mkdirs();
                try (FileOutputStream out = new FileOutputStream(part)) {
                    data.writeTo(out);
                } catch (IOException e) {
                    // The folder failed, not the download: clear it and fetch once more for the cache.
                    if (cb != null) {
                        main.post(new ActionRunnable(this, 16));
                    }
                    throw e;
                }
                // A failed rename goes to the outer catch like any other I/O error: the .part file
                // is deleted and onError is posted.
                if (!part.renameTo(file)) {
                    throw new IOException("Cannot store " + file);
                }
                if (cb != null) {
                    main.post(() -> cb.onFile(url, file));
                }
            } catch (IOException e) {
                // This removes only the partial file; a complete file already stored under the
                // final name stays in place.
                part.delete();
                if (cb != null) {
                    main.post(() -> cb.onError(e));
                }
            }
        });
    }
}
