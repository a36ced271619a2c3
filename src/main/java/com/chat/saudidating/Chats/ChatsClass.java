package com.chat.saudidating.Chats;

import com.google.firebase.Timestamp;

/**
 * One chat summary, users/{me}/chats/{peer}. Field names are the document's, so toObject fills
 * them directly.
 */
public final class ChatsClass {
    public String user_receiver, user_message, user_name, user_image;
    public Timestamp user_datesent;
    public long user_unread;

    public String getUser_receiver() { return user_receiver; }
    public Timestamp getUser_datesent() { return user_datesent; }
    public String getUser_message() { return user_message; }
    public long getUser_unread() { return user_unread; }
    public String getUser_name() { return user_name; }
    public String getUser_image() { return user_image; }
}
