package app.chat.messageui;

import com.chat.saudidating.Message.MessageActivity;

import app.dispatch.ActionRunnable;

/**
 * Result callbacks of the message screen, selected by kind:
 * 0 peer profile, other: completed request.
 */
public final class ActivityCallbacks implements ResultCallback {
    public final int kind;
    public final MessageActivity activity;

    public ActivityCallbacks(MessageActivity s, int k) {
        kind = k;
        this.activity = s;
    }

    @Override public final void onFailure() {
        MessageActivity x = this.activity;
        switch (kind) {
            // A peer-profile failure is handled by ActionRunnable kind 10 on the main handler, not on
            // the callback's thread.
            case 0: x.mainHandler.post(new ActionRunnable(this, 10)); return;
            default: x.showToastById(2131886410);
        }
    }

    @Override public final void onSuccess(Object result) {
        MessageActivity x = this.activity;
        switch (kind) {
            // A non-UserProfile result throws ClassCastException.
            case 0: UserProfile profile = (UserProfile) result;
                  x.peerName = profile.name;
                  x.peerThumb = profile.image;
                  x.peerStatus = profile.info;
                  // The profile arrived, so the pending timeout is no longer needed.
                  ActivityTask timeout = x.profileTimeout;
                  if (timeout != null) {
                      x.mainHandler.removeCallbacks(timeout);
                      x.profileTimeout = null;
                  }
                  // Called only after the peer fields are filled and the timeout is cleared.
                  x.updateHeader();
                  return;
            // The known-status flag is cleared before the block state is checked again.
            default: x.blockStatusKnown = false;
                  x.showToastById(2131887146);
                  x.checkIfBlocked();
        }
    }
}
