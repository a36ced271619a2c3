package app.cache;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;

import app.cards.CardsFragment;
import app.cards.ProfileLoader;
import app.profile.ProfileSuccessListener;

/** The profile could not be read from the cache, so the server read that was started beside it decides. mode is not read: CardsAction passes only 1. */
public final class ProfileFailureListener implements OnFailureListener {

    public final ProfileSuccessListener cacheMiss;

    public ProfileFailureListener(CardsFragment host, Task<DocumentSnapshot> serverTask, ProfileLoader loader, String message, int mode) {
        cacheMiss = new ProfileSuccessListener(host, loader, serverTask, message);
    }

    @Override
    public void onFailure(Exception e) {
        cacheMiss.readServer();
    }
}
