/*
 * One listener object handles both reads, and it tells them apart by whether bySelf is set yet, so
 * each instance serves one check. The constructor sends nothing: the first read must already have
 * this listener attached.
 */
package listeners;

import app.chat.messageui.FirestoreHelper;

import blocking.BlockStatusCallback;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

/**
 * Two reads in turn: users/{me}/block/{peer} (I blocked the peer), then users/{peer}/block/{me}
 * (the peer blocked me); then the callback gets both.
 */
public final class BlockStatusListener implements OnSuccessListener<DocumentSnapshot>, OnFailureListener {
    public final BlockStatusCallback cb;
    public final String peerUid, currentUid;
    /**
     * This stays null until the first read succeeds, and then holds whether my block document
     * exists.
     */
    public Boolean bySelf;

    public BlockStatusListener(FirestoreHelper h, BlockStatusCallback cb, String peerUid, String currentUid) {
        this.cb = cb;
        this.peerUid = peerUid;
        this.currentUid = currentUid;
    }

    @Override public void onSuccess(DocumentSnapshot snap) {
        if (bySelf == null) {
            bySelf = snap.exists();
            // The second read reuses this listener, so its answer reaches the else branch.
            FirebaseFirestore.getInstance().collection("users").document(peerUid)
                    .collection("block").document(currentUid).get()
                    .addOnSuccessListener(this).addOnFailureListener(this);
        } else {
            // The peer's block comes first and mine second. A failure in either read goes only to
            // onError, without any partial result.
            cb.onBlockStatus(snap.exists(), bySelf);
        }
    }

    @Override public void onFailure(Exception e) { cb.onError(e.getMessage()); }
}
