/*
 * Pairs a chat entry with the Firestore change type (added, modified or removed) that
 * ChatsRepository.mergeChanges applies to the cached list.
 */
package app.chats.ui;

import com.chat.saudidating.Chats.ChatsClass;
import com.google.firebase.firestore.DocumentChange;

/**
 * Immutable change to a chat entry.
 */
public final class ChatChange {
    public final ChatsClass chat;
    public final DocumentChange.Type changeType;

    public ChatChange(ChatsClass chat, DocumentChange.Type changeType) {
        this.chat = chat;
        this.changeType = changeType;
    }
}
