package app.chat.messageui;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;

/**
 * users/{uid} read: live, it hands the status line to the header; read once, a UserProfile, or
 * onFailure when the document is missing or the read fails.
 */
public final class ProfileSnapshotListener implements EventListener<DocumentSnapshot>,
        OnSuccessListener<DocumentSnapshot>, OnFailureListener {
    public final ResultCallback cb;

    public ProfileSnapshotListener(FirestoreHelper h, ResultCallback cb) {
        this.cb = cb;
    }

    @Override public void onEvent(DocumentSnapshot snap, FirebaseFirestoreException e) {
        String status = snap != null ? snap.getString("user_status") : null;
        if (status != null) cb.onSuccess(status);
    }

    @Override public void onSuccess(DocumentSnapshot snap) {
        if (!snap.exists()) { cb.onFailure(); return; }
        cb.onSuccess(new UserProfile(snap.getString("user_name"), snap.getString("user_thumb"),
                snap.getString("user_status")));
    }

    @Override public void onFailure(Exception e) { cb.onFailure(); }
}
