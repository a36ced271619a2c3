/*
 * Holds one chat message. from() fills it from a snapshot, and camel-case getters read it back.
 */
package com.chat.saudidating.Message;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;

/** One chat message, a document of users/{uid}/chats/{peer}/chats. */
public final class MessageClass {
    /**
     * Taken from the document id, not from a stored field, and set only by from().
     */
    public String id;
    public Timestamp chat_datesent;
    public String chat_sender, chat_receiver, chat_message, chat_image, chat_seenchat;

    public MessageClass(Timestamp chat_datesent, String chat_sender, String chat_receiver, String chat_message,
                        String chat_image, String chat_seenchat) {
        this.chat_datesent = chat_datesent;
        this.chat_sender = chat_sender;
        this.chat_receiver = chat_receiver;
        this.chat_message = chat_message;
        this.chat_image = chat_image;
        this.chat_seenchat = chat_seenchat;
    }

    // Mapped by hand: the getters' camel-case names are not the stored field names.
    public static MessageClass from(DocumentSnapshot d) {
        // Any field missing from the document comes through as null.
        MessageClass m = new MessageClass(d.getTimestamp("chat_datesent"), d.getString("chat_sender"),
                d.getString("chat_receiver"), d.getString("chat_message"), d.getString("chat_image"),
                d.getString("chat_seenchat"));
        m.id = d.getId();
        return m;
    }

    /**
     * The getters only return the public fields, which callers may also change directly.
     */
    public Timestamp getChatDateSent() { return chat_datesent; }
    public String getChatSender() { return chat_sender; }
    public String getChatReceiver() { return chat_receiver; }
    public String getChatMessage() { return chat_message; }
    public String getChatImage() { return chat_image; }
    public String getChatSeenChat() { return chat_seenchat; }
}
