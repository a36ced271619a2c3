/*
 * Fills a write batch with the three documents one like creates. These are a timestamped entry
 * under the liker, a notice with the liker's name and thumb under the liked user, and a new
 * auto-id record pairing liker and liked under the CACHE[5] likes path.
 */
package app.cards;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.WriteBatch;

import java.util.HashMap;

import app.util.BatchConsumer;

public final class LikeBatchWriter implements BatchConsumer {

    public final CardsFragment host;

    public final String likerName;
    public final String likerThumb;
    public final String likerKey;
    public final String likedKey;

    public LikeBatchWriter(CardsFragment host, String likerName, String likerThumb, String likerKey, String likedKey) {
        this.host = host;
        this.likerName = likerName;
        this.likerThumb = likerThumb;
        this.likerKey = likerKey;
        this.likedKey = likedKey;
    }

    @Override
    public void accept(Object arg) {
        WriteBatch batch = (WriteBatch) arg;
        final String[] CACHE = CardsFragment.STRINGS;
        CardsFragment host = this.host;

        HashMap<String, Object> liked = (HashMap<String, Object>) host.mapPool.obtain();
        liked.put("likes_on", Timestamp.now());

        // likeData gets likes_on plus two key/value pairs, while liked comes straight from mapPool
        // holding only a timestamp.
        HashMap<String, Object> notify = host.likeData("likes_on", "likes_nm", likerName, "likes_im", likerThumb);
        HashMap<String, Object> match = host.likeData("likes_on", "likes_by", likerKey, "likes_to", likedKey);
        try {
            batch.set(host.userCollection(likerKey, CACHE[1]).document(likedKey), liked);
            batch.set(host.userCollection(likedKey, CACHE[3]).document(likerKey), notify);
            batch.set(host.db.collection(CACHE[5]).document("likes").collection(CACHE[5]).document(), match);
        } finally {
            host.releaseMap(liked);
            host.releaseMap(notify);
            host.releaseMap(match);
        }
    }
}
