package tasks;

import app.chats.ui.ChatsFragment;

/**
 * Kind 1: the chats list was served from the cache, so live updates start to bring it up to date.
 */
public final class FragmentCallback implements Runnable {
    public final ChatsFragment fragment;
    public final int kind;

    public FragmentCallback(ChatsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (fragment.isActive()) fragment.attachListener();
    }
}
