/*
 * Routes a result callback by kind. Kind 0 stores the signed-in user's name and image on the
 * activity, where the send click passes them along with each message. Kind 1 dismisses the loading
 * dialog and shows a toast on either outcome. Any other kind writes the returned string into the
 * subtitle text.
 */
package app.chat.messageui;

import android.widget.TextView;

import databinding.ActivityMessageBinding;

import com.chat.saudidating.Message.MessageActivity;

/**
 * Result callbacks of the message screen, selected by kind:
 * 0 own profile, 1 completed request, other: header text.
 */
public final class ChatHeaderCallbacks implements ResultCallback {
    public final int kind;
    public final MessageActivity activity;

    public ChatHeaderCallbacks(MessageActivity a, int k) {
        this.activity = a;
        kind = k;
    }

    // Failures of the profile and header loads need no handling.
    private final void onProfileFailure() {}

    private final void onTitleFailure() {}

    /**
     * Only kind 1 reacts to a failure. Kind 0 and any kind other than 1 leave the screen
     * unchanged.
     */
    @Override public final void onFailure() {
        switch (kind) {
            case 0:
                break;
            case 1: {
                MessageActivity x = this.activity;
                x.dismissLoadingDialog();
                x.showToastById(2131886376);
                break;
            }
            default:
                return;
        }
    }

    @Override public final void onSuccess(Object result) {
        MessageActivity x = this.activity;
        switch (kind) {
            case 0: {
                // The result is cast without a check, so a kind 0 caller must deliver a
                // UserProfile.
                UserProfile profile = (UserProfile) result;
                x.myProfileName = profile.name;
                x.myProfileThumb = profile.image;
                return;
            }
            case 1:
                x.dismissLoadingDialog();
                x.showToastById(2131886727);
                return;
            default: {
                // Other kinds expect a String result. A null binding skips the update instead of
                // failing.
                String title = (String) result;
                ActivityMessageBinding binding = x.binding;
                if (binding != null) {
                    ((TextView) binding.subtitleText).setText(title);
                }
                return;
            }
        }
    }
}
