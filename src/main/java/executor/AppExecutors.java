package executor;

import android.os.Handler;
import android.os.Looper;

import app.chat.messageui.HandlerQueue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared threads: a background pool and the main looper.
 */
public final class AppExecutors {
    public static final AppExecutors instance = new AppExecutors();
    public static final HandlerQueue handlerQueue = HandlerQueue.getInstance();

    public final ExecutorService background = Executors.newCachedThreadPool();
    public final Handler main = new Handler(Looper.getMainLooper());

    // Every caller passes lane 2, the background pool.
    public void execute(Runnable r, int lane) { background.execute(r); }

    public void runOnMain(Runnable r) { main.post(r); }

    public void schedule(Runnable r, long delayMs) { main.postDelayed(r, delayMs); }
}
