package app.chat.messageui;

import android.view.MenuItem;

import com.chat.saudidating.Message.MessageActivity;

import helpers.MonetizationManagerHolder;

/**
 * One Runnable for several MessageActivity actions, selected by kind:
 *   0 → checkingBlock.set(false)
 *   1 → updateHeader if the peer profile is still missing
 *   2 → show the options menu item
 *   3 → updateHeader
 *   4 → messageAdapter.onMessageSent() (after sent)
 *   5 → send failed toast
 *   6 → loadMessages
 *   7 → dismiss the loading dialog
 *   8 → initConversation
 *   other → re-post kind 2 on the main handler
 */
public final class ActivityTask implements Runnable {
    public final int kind;
    public final MessageActivity activity;

    public ActivityTask(MessageActivity message, int k) {
        kind = k;
        activity = message;
    }

    @Override public final void run() {
        MessageActivity x = activity;
        switch (kind) {
            case 0: x.checkingBlock.set(false); return;
            // Kind 1 skips the header refresh while the activity is finishing or once both peer fields
            // are set. Kind 3 always refreshes.
            case 1: if ((x.peerName == null || x.peerThumb == null) && !x.isFinishing()) {
                x.updateHeader(); } return;
            // Nothing happens until the options menu exists and monetization is active. A missing
            // item is ignored.
            case 2: if (x.optionsMenu != null) {
                if (MonetizationManagerHolder.INSTANCE.isActive()) {
                    MenuItem it = x.optionsMenu.findItem(2131296928);
                    if (it != null) it.setVisible(true); } } return;
            case 3: x.updateHeader(); return;
            // Skipped once the destroyed flag is set, or while the adapter or binding is null.
            case 4: if (!x.isDestroyed.get()) {
                MessageAdapter adapter = x.messageAdapter;
                if (adapter != null && x.binding != null) adapter.onMessageSent(); } return;
            case 5: x.showToastById(2131886418); return;
            case 6: x.loadMessages(); return;
            // Any exception, including a null dialog, is swallowed.
            case 7: try { if (x.loadingDialog.isShowing()) x.loadingDialog.dismiss(); }
                catch (Exception e) {} return;
            case 8: x.initConversation(); return;
            // Unknown kinds run kind 2 on a later pass of the main handler instead of now.
            default: x.mainHandler.post(new ActivityTask(x, 2));
        }
    }
}
