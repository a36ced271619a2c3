/*
 * Finds a chat row's avatar, name, last message, unread badge and send time once by id from its
 * root, so a holder binds data through fields instead of repeated lookups.
 */
package itembinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chat.saudidating.R;
import com.github.curioustechizen.ago.RelativeTimeTextView;

/**
 * The views of R.layout.chat_item.
 */
public final class ChatItemBinding {
    public final View root;
    public final ImageView avatar;
    public final TextView name, lastMessage, unreadBadge;
    public final RelativeTimeTextView sentTime;

    public ChatItemBinding(View root) {
        this.root = root;
        avatar = root.findViewById(R.id.avatar);
        name = root.findViewById(R.id.name);
        lastMessage = root.findViewById(R.id.lastMessage);
        unreadBadge = root.findViewById(R.id.unreadBadge);
        sentTime = root.findViewById(R.id.sentTime);
    }

    // ChatsAdapter passes false: the RecyclerView attaches its rows itself.
    public static ChatItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here. The row is never attached by inflation, so
        // the caller adds it.
        return new ChatItemBinding(inflater.inflate(R.layout.chat_item, parent, false));
    }
}
