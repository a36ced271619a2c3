/*
 * Adds per-user writes to a batch. Mode 0 marks the other user as noped under the local user's
 * CACHE[2] collection. Every other mode deletes the five documents that link the two users in
 * either direction, which is what CardClickHandler's rewind uses.
 */
package app.cards;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.WriteBatch;

import java.util.HashMap;

import app.util.BatchConsumer;

public final class UserBatchWriter implements BatchConsumer {

    public final int mode;
    public final CardsFragment host;
    public final String userUid;

    public UserBatchWriter(CardsFragment host, String userUid, int mode) {
        this.mode = mode;
        this.host = host;
        this.userUid = userUid;
    }

    @Override
    public void accept(Object arg) {
        String userUid = this.userUid;
        CardsFragment host = this.host;
        int mode = this.mode;
        WriteBatch batch = (WriteBatch) arg;
        switch (mode) {
            case 0: {
                final String[] CACHE = CardsFragment.STRINGS;
                HashMap<String, Object> noped = (HashMap<String, Object>) host.mapPool.obtain();
                noped.put("user_noped", Timestamp.now());
                try {
                    batch.set(host.userCollection(host.uid, CACHE[2]).document(userUid), noped);

                } finally {
                    host.releaseMap(noped);
                }

                break;
            }
            default: {
                final String[] CACHE = CardsFragment.STRINGS;
                String localUid = host.uid;

                // These deletes cover the CACHE[1] and CACHE[3] documents LikeBatchWriter writes
                // when the local user likes someone, the CACHE[2] document mode 0 writes, and
                // CACHE[4] on both sides. A batch may delete a document that doesn't exist.
                batch.delete(host.userCollection(localUid, CACHE[1]).document(userUid));
                batch.delete(host.userCollection(localUid, CACHE[2]).document(userUid));
                batch.delete(host.userCollection(localUid, CACHE[4]).document(userUid));
                batch.delete(host.userCollection(userUid, CACHE[4]).document(localUid));
                batch.delete(host.userCollection(userUid, CACHE[3]).document(localUid));
            }
        }
    }
}
