package com.chat.saudidating.Nopes;

import com.chat.saudidating.Likes.UsersAdapter;
import com.chat.saudidating.Likes.UsersLoader;

/** The people I passed; the documents hold only the date, so names come from the profiles. */
public final class NopesLoader extends UsersLoader {
    public NopesLoader(UsersAdapter adapter) {
        super(adapter, 12, 2, "user_noped", null, null);
    }
}
