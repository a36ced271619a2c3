package cache;

import android.view.MenuItem;

import com.chat.saudidating.Message.MessageActivity;
import com.chat.saudidating.R;

/** The block item reads "Unblock" while I block the peer, else "Block". */
public final class MenuRefreshTask implements Runnable {
    public final MessageActivity a;
    public final boolean blocked;

    public MenuRefreshTask(MessageActivity a, boolean blocked, int kind) {
        this.a = a;
        this.blocked = blocked;
    }

    @Override public void run() {
        MenuItem item = a.optionsMenu != null ? a.optionsMenu.findItem(R.id.action_block) : null;
        if (item != null) item.setTitle(blocked ? R.string.unblock_user : R.string.block_user);
    }
}
