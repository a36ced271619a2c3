package app.cards;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The uids I already liked or passed, kept on the device so they stay off the cards even on a cold Firestore cache. */
public final class MessageCache {

    public final Set<String> entries = ConcurrentHashMap.newKeySet();
    public final SharedPreferences prefs;

    public MessageCache(Context context, String uid) {
        prefs = context.getSharedPreferences("cards_swiped_" + uid, Context.MODE_PRIVATE);
        entries.addAll(prefs.getStringSet("uids", Collections.emptySet()));
    }

    public void persist() {
        prefs.edit().putStringSet("uids", new HashSet<>(entries)).apply();
    }
}
