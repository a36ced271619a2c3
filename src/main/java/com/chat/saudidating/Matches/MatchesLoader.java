package com.chat.saudidating.Matches;

import com.chat.saudidating.Likes.UsersAdapter;
import com.chat.saudidating.Likes.UsersLoader;

/** My matches, newest first; names and photos come from the profiles. */
public final class MatchesLoader extends UsersLoader {
    public MatchesLoader(UsersAdapter adapter) {
        super(adapter, 6, 4, "likes_on", null, null);
    }
}
