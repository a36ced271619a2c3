/*
 * Finds each view of an item_message row once, so callers reach them through fields. inflate
 * builds the row and hands its root to the constructor, which does every lookup.
 */
package binding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.saudidating.R;

/** Views of one message row (item_message): the peer's bubble and my bubble. */
public final class ActivityMessageBinding {
    public final FrameLayout root;
    public final LinearLayout senderLayout, receiverLayout;
    public final TextView messageText, receiverText, senderTime, receiverTime;
    public final ImageView imageOrTitle, receiverImage, seenIcon;

    /**
     * findViewById gives null for an id the layout lacks, so a field here may be null if
     * item_message changes.
     */
    public ActivityMessageBinding(FrameLayout root) {
        this.root = root;
        senderLayout = root.findViewById(R.id.senderLayout);
        receiverLayout = root.findViewById(R.id.receiverLayout);
        messageText = root.findViewById(R.id.messageText);
        receiverText = root.findViewById(R.id.receiverText);
        senderTime = root.findViewById(R.id.senderTime);
        receiverTime = root.findViewById(R.id.receiverTime);
        imageOrTitle = root.findViewById(R.id.imageOrTitle);
        receiverImage = root.findViewById(R.id.receiverImage);
        seenIcon = root.findViewById(R.id.seenIcon);
    }

    /**
     * With attach true, LayoutInflater returns parent rather than the new row, so the cast and
     * every lookup then apply to parent.
     */
    public static ActivityMessageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new ActivityMessageBinding((FrameLayout) inflater.inflate(R.layout.item_message, parent, attach));
    }
}
