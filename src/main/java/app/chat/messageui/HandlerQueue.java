/*
 * One shared instance holds a cached thread pool, which creates threads as needed and reuses idle
 * ones, and a handler that posts work to the main thread.
 */
package app.chat.messageui;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide background executor and main-thread handler.
 */
public final class HandlerQueue {
    public static final HandlerQueue instance = new HandlerQueue();

    public final ExecutorService executor = Executors.newCachedThreadPool();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public static HandlerQueue getInstance() { return instance; }

    public void post(Runnable r, int priority) { handler.post(r); }
}
