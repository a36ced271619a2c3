package results;

import java.util.List;

/** The first page of favourites, and whether more follow. */
public final class FavoritesPage {
    public final List items;

    public final boolean hasMore;

    public FavoritesPage(List items, boolean hasMore) {
        this.items = items;
        this.hasMore = hasMore;
    }
}
