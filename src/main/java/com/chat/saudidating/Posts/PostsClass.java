/*
 * Holds the fields of one post. SubmitActivity writes postUid with the same value as the document
 * id.
 */
package com.chat.saudidating.Posts;

import com.google.firebase.Timestamp;

/**
 * A document of the posts collection.
 */
public final class PostsClass {
    public String postUid;
    public String user_uid;
    public String post_text;
    public String post_image;
    public Timestamp post_date;

    public String getPostUid() {
        return postUid;
    }
}
