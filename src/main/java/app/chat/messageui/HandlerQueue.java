package app.chat.messageui;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.storage.UploadTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide background executor plus the Storage uploads in flight. The list is copy-on-write
 * because uploads are added from the executor while onDestroy walks and clears it on the main thread.
 */
public final class HandlerQueue {
    public static final HandlerQueue instance = new HandlerQueue();

    public final ExecutorService executor = Executors.newCachedThreadPool();
    public final List<UploadTask> tasks = new CopyOnWriteArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public static HandlerQueue getInstance() { return instance; }

    public void post(Runnable r, int priority) { handler.post(r); }
}
