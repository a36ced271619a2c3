package app.posts;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The ids of the posts this user liked, kept on the device so a row shows its heart before the
 * server answers, also after a restart.
 */
public final class LikeStore {
    public final SharedPreferences prefs;

    public LikeStore(Context context, String userUid) {
        prefs = context.getSharedPreferences("post_likes_" + userUid, Context.MODE_PRIVATE);
    }

    public boolean isLiked(String postId) {
        return prefs.getStringSet("liked", new HashSet<>()).contains(postId);
    }

    public void setLiked(String postId, boolean liked) {
        // The returned set must not be changed in place.
        Set<String> ids = new HashSet<>(prefs.getStringSet("liked", new HashSet<>()));
        if (liked) ids.add(postId);
        else ids.remove(postId);
        prefs.edit().putStringSet("liked", ids).apply();
    }
}
