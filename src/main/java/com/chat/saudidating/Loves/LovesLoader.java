package com.chat.saudidating.Loves;

import com.chat.saudidating.Likes.UsersAdapter;
import com.chat.saudidating.Likes.UsersLoader;

/** The people I liked; the documents hold only the date, so names come from the profiles. */
public final class LovesLoader extends UsersLoader {
    public LovesLoader(UsersAdapter adapter) {
        super(adapter, 4, 1, "likes_on", null, null);
    }
}
