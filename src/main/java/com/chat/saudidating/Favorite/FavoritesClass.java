package com.chat.saudidating.Favorite;

/** One favourite person, users/{me}/favorites/{their uid}. */
public final class FavoritesClass {
    public String fav_name;

    // small photo for the row
    public String fav_thumb;

    // full picture, fetched through FileCache when the row is tapped
    public String fav_image;
}
