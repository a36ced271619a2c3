/*
 * One page of chats plus a flag telling the caller whether further pages may exist.
 */
package app.chats.ui;

import java.util.ArrayList;
import java.util.List;

public final class ChatsPage {

    public final List items;
    public final boolean hasMore;

    public ChatsPage(ArrayList items, boolean hasMore) {
        this.items = items;
        this.hasMore = hasMore;
    }
}
