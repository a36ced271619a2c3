package app.cards;

import com.google.firebase.firestore.WriteBatch;

import java.util.HashMap;

import app.util.BatchConsumer;

/**
 * Writes the match under both users, each holding the other side's name and photo in the same
 * fields as a like, so the likes and matches lists read them alike. name and image are mine;
 * otherUid, otherName and otherThumb are the matched user's.
 */
public final class ProfileBatchWriter implements BatchConsumer {

    public final CardsFragment host;
    public final String name, image, otherUid, otherName, otherThumb;

    public ProfileBatchWriter(CardsFragment host, String name, String image, String otherUid, String otherName, String otherThumb) {
        this.host = host;
        this.name = name;
        this.image = image;
        this.otherUid = otherUid;
        this.otherName = otherName;
        this.otherThumb = otherThumb;
    }

    @Override
    public void accept(Object arg) {
        WriteBatch batch = (WriteBatch) arg;
        final String[] CACHE = CardsFragment.STRINGS;
        CardsFragment f = host;
        HashMap<String, Object> mine = f.likeData("likes_on", "likes_nm", otherName, "likes_im", otherThumb);
        HashMap<String, Object> theirs = f.likeData("likes_on", "likes_nm", name, "likes_im", image);
        try {
            batch.set(f.userCollection(f.uid, CACHE[4]).document(otherUid), mine);
            batch.set(f.userCollection(otherUid, CACHE[4]).document(f.uid), theirs);
        } finally {
            f.releaseMap(mine);
            f.releaseMap(theirs);
        }
    }
}
