/*
 * Handles a fetched user document for CardsFragment. Mode 0 starts the match flow only if the
 * document exists. The other mode commits a ProfileBatchWriter built from the document's name and
 * thumb plus the other user's details, and finishes with CardsAction mode 8, which posts a toast.
 */
package app.cards;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

public final class ProfileSnapshotListener implements OnSuccessListener {

    public final int mode;
    public final CardsFragment host;
    public final String otherUid, otherName, otherThumb;

    public ProfileSnapshotListener(CardsFragment host, String otherUid, String otherName, String otherThumb, int mode) {
        this.mode = mode;
        this.host = host;
        this.otherUid = otherUid;
        this.otherName = otherName;
        this.otherThumb = otherThumb;
    }

    @Override
    public void onSuccess(Object o) {
        DocumentSnapshot snapshot = (DocumentSnapshot) o;
        switch (mode) {
            case 0: {
                CardsFragment f = host;
                // Both modes set pending to 0 first, whether or not the document exists.
                f.pending.set(0);
                if (snapshot.exists()) f.startMatchFlow(otherUid, otherName, otherThumb);
                break;
            }
            default: {
                CardsFragment f = host;
                f.pending.set(0);
                String name = snapshot.getString("user_name");
                String image = snapshot.getString("user_thumb");
                f.commit(new ProfileBatchWriter(f, name, image, otherUid, otherName, otherThumb), new CardsAction(f, 8));
            }
        }
    }
}
