/*
 * Sets the block menu item's title from the blocked flag given at construction; kind is not read.
 */
package cache;

import android.view.MenuItem;

import com.chat.saudidating.Message.MessageActivity;
import com.chat.saudidating.R;

/** The block item reads "Unblock" while I block the peer, else "Block". */
public final class MenuRefreshTask implements Runnable {
    public final MessageActivity activity;
    public final boolean blocked;

    public MenuRefreshTask(MessageActivity activity, boolean blocked, int kind) {
        this.activity = activity;
        this.blocked = blocked;
    }

    @Override public void run() {
        // A null optionsMenu, or a menu without action_block, leaves the title as it is.
        MenuItem item = activity.optionsMenu != null ? activity.optionsMenu.findItem(R.id.action_block) : null;
        if (item != null) item.setTitle(blocked ? R.string.unblock_user : R.string.block_user);
    }
}
