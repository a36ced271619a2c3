package app.cache;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;

import app.cards.CardsFragment;
import app.cards.FailureListener;
import app.cards.ProfileLoader;
import app.cards.SuccessListener;

/** Mode 1: the profile was not in the cache, so the server read that was started beside it decides. */
public final class ProfileFailureListener implements OnFailureListener {

    public final int mode;
    public final CardsFragment host;
    public final Task<DocumentSnapshot> serverTask;
    public final ProfileLoader loader;
    public final String message;

    public ProfileFailureListener(CardsFragment host, Task<DocumentSnapshot> serverTask, ProfileLoader loader, String message, int mode) {
        this.mode = mode;
        this.host = host;
        this.serverTask = serverTask;
        this.loader = loader;
        this.message = message;
    }

    @Override
    public void onFailure(Exception e) {
        serverTask.addOnSuccessListener(new SuccessListener(host, loader, 0))
                .addOnFailureListener(new FailureListener(host, message, 0));
    }
}
