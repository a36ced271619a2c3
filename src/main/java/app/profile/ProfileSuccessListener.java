/*
 * Handles a cached read of a profile document: a present snapshot goes to loader while host is
 * current, and otherwise the given server task decides, its success going to SuccessListener and
 * its failure to FailureListener with message.
 */
package app.profile;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;

import app.cards.CardsFragment;
import app.cards.FailureListener;
import app.cards.ProfileLoader;
import app.cards.SuccessListener;

/** The cached profile is used when it exists; otherwise the server read decides. */
public final class ProfileSuccessListener implements OnSuccessListener<DocumentSnapshot> {

    public final CardsFragment host;
    public final ProfileLoader loader;
    public final Task<DocumentSnapshot> serverTask;
    public final String message;

    public ProfileSuccessListener(CardsFragment host, ProfileLoader loader, Task<DocumentSnapshot> serverTask, String message) {
        this.host = host;
        this.loader = loader;
        this.serverTask = serverTask;
        this.message = message;
    }

    @Override
    public void onSuccess(DocumentSnapshot snap) {
        // A stale host also falls back to the server read, which still gets both listeners.
        if (snap.exists() && host.isCurrent()) loader.accept(snap);
        else readServer();
    }

    /**
     * Only listeners are added here; if serverTask has already finished, they run at once.
     */
    public void readServer() {
        serverTask.addOnSuccessListener(new SuccessListener(host, loader, 0))
                .addOnFailureListener(new FailureListener(host, message, 0));
    }
}
