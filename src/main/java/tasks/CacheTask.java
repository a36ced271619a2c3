package tasks;

import android.view.View;

import app.chats.ui.ChatsRepository;

import java.lang.ref.WeakReference;

/**
 * Kind 9: a view's entrance animation ended, so its hardware layer is dropped. Kind 28: the chats
 * list was served from the cache, so the repository's callback runs.
 */
public final class CacheTask implements Runnable {
    public final Object target;
    public final int kind;

    public CacheTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 9:
                ((View) target).setLayerType(View.LAYER_TYPE_NONE, null);
                return;
            default: {
                WeakReference ref = ((ChatsRepository) target).cacheCallbackRef;
                Runnable callback = ref != null ? (Runnable) ref.get() : null;
                if (callback != null) callback.run();
            }
        }
    }
}
