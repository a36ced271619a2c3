package tasks;

import app.chats.ui.ChatsFragment;

/**
 * The chats list was served from the cache, so live updates start to bring it up to date.
 */
public final class FragmentCallback implements Runnable {
    public final ChatsFragment fragment;

    // ChatsActionTask passes kind 1, the only one.
    public FragmentCallback(ChatsFragment fragment, int kind) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isActive()) fragment.attachListener();
    }
}
