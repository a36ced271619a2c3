package com.chat.saudidating.Likes;

/** Who liked me: the liker's name and photo are stored on each like (LikeBatchWriter). */
public final class LikesLoader extends UsersLoader {
    public LikesLoader(UsersAdapter adapter) {
        super(adapter, 3, 3, "likes_on", "likes_nm", "likes_im");
    }
}
