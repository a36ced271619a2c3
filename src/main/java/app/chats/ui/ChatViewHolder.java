package app.chats.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chat.saudidating.Chats.ChatsClass;
import com.chat.saudidating.Likes.UsersAdapter;

import itembinding.ChatItemBinding;

/**
 * One chat row; a tap opens the conversation with that peer.
 */
public final class ChatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final ChatItemBinding binding;
    public ChatsClass boundChat;
    public ChatRow row;

    public ChatViewHolder(ChatItemBinding binding) {
        super(binding.root);
        this.binding = binding;
        itemView.setOnClickListener(this);
    }

    public void bind(ChatsClass chat, ChatRow row) {
        boundChat = chat;
        this.row = row;
        // An avatar still loading for the row this holder showed before must not land here.
        Glide.with(itemView).clear(binding.avatar);
        binding.name.setText(row.firstName);
        binding.lastMessage.setText(row.lastMessage);
        if (row.unreadCount > 0) {
            binding.unreadBadge.setText(String.valueOf(row.unreadCount));
            binding.unreadBadge.setVisibility(View.VISIBLE);
        } else binding.unreadBadge.setVisibility(View.GONE);
        if (chat.getUser_datesent() != null) binding.sentTime.setReferenceTime(chat.getUser_datesent().getSeconds() * 1000L);
        else {
            // -1 is the view's "no time", which also stops its minute refresh from showing the
            // time of the row this holder showed before.
            binding.sentTime.setReferenceTime(-1L);
            binding.sentTime.setText(null);
        }
    }

    @Override
    public void onClick(View v) {
        // boundChat is cleared when the row is recycled or its bind failed; bind sets row with it.
        if (boundChat == null) return;
        UsersAdapter.openChat(v.getContext(), row.userId, row.name, row.image);
    }
}
