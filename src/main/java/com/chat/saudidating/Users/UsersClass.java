package com.chat.saudidating.Users;

/** A user profile (users/{uid}) as Firestore's toObject fills it; the uid is the document id. */
public final class UsersClass {

    private String user_uid, user_name, user_thumb, user_image;

    public String getUser_uid() { return user_uid; }
    public void setUser_uid(String user_uid) { this.user_uid = user_uid; }
    public String getUser_name() { return user_name; }
    public void setUser_name(String user_name) { this.user_name = user_name; }
    public String getUser_thumb() { return user_thumb; }
    public void setUser_thumb(String user_thumb) { this.user_thumb = user_thumb; }
    public String getUser_image() { return user_image; }
    public void setUser_image(String user_image) { this.user_image = user_image; }
}
