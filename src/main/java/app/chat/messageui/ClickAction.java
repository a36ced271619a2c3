package app.chat.messageui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import blocking.BlockManager;

import com.chat.saudidating.Message.MessageActivity;

import picker.ImagePicker;

/**
 * View click listeners of the message screen.
 */
public final class ClickAction implements View.OnClickListener {
    /** Selects which handler {@link #onClick} runs. */
    public final int kind; // 0 back, 1 attach, 2 send, other: block status check
    /** Host activity whose view callbacks this listener forwards to. */
    public final MessageActivity activity;

    /**
     * Creates one of the click listeners of the message screen.
     * @param what which handler this instance runs: 0 back, 1 attach,
     *             2 send, other: block status check.
     * @param owner the hosting messaging Activity.
     */
    public ClickAction(MessageActivity owner, int what) {
        kind = what; activity = owner;
    }

    @Override public final void onClick(View v) {
        // This is the default toast id; branches replace it before showing.
        int messageId = 2131887145;
        MessageActivity x = activity;
        switch (kind) {
            case 0: x.finish(); return;
            // Attaching is refused when either side has blocked.
            case 1: if (x.isBlocked || x.isBlockedByPeer)
                  x.showToastById(2131887145);
              else if (!x.isRateLimited(x.peerUid, null)) {
                  try {
                      ImagePicker picker = x.imagePicker;
                      Intent intent = Intent.createChooser(new Intent("android.intent.action.GET_CONTENT")
                              .setType("image/*"), "Select Image");
                      picker.launcher.launch(intent);
                  }
                  catch (Exception e) { x.dismissLoadingDialog(); }
              } return;
            // A locked send ignores the tap silently.
            case 2: if (!x.isUnavailable()) {
                  if (x.isBlocked) {
                      messageId = 2131887146;
                  } else if (!x.isBlockedByPeer) {
                      // The text is trimmed, so whitespace-only input counts as empty.
                      String text = ((EditText) x.binding.messageText).getText().toString().trim();
                      if (!text.isEmpty()) {
                          if (x.isRateLimited(x.peerUid, text)) return;
                          // ActivityTask kind 4 runs on success and kind 5 on failure.
                          x.firestoreHelper.send(x, x.currentUid, x.peerUid, text, null, x.peerName, x.peerThumb,
                                  x.myProfileName, x.myProfileThumb, new ActivityTask(x, 4), new ActivityTask(x, 5));
                          ((EditText) x.binding.messageText).setText("");
                          return;
                      }
                      messageId = 2131886772;
                  }
                  x.showToastById(messageId);
              } return;
            // The block check is skipped unless both ids are present.
            default: if (x.currentUid == null || x.peerUid == null) return;
                  BlockManager.getInstance(x).checkBlockStatus(
                          x.peerUid,
                          new MessageCallbacks(x));
                  return;
        }
    }
}
