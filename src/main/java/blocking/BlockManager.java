/*
 * Reads users/{me}/block/{peer} in Firestore; one BlockStatusListener takes both the success and
 * the failure of that read and reports to the callback. getInstance ignores its context and
 * returns the one shared instance.
 */
package blocking;

import android.content.Context;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import listeners.BlockStatusListener;

/** Looks up whether the signed-in user and a peer have blocked each other. */
public final class BlockManager {
    public static final BlockManager instance = new BlockManager();

    public static BlockManager getInstance(Context context) { return instance; }

    public void checkBlockStatus(String peerUid, BlockStatusCallback cb) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user, onError gets "Not signed in" and no read is made.
        if (user == null) { cb.onError("Not signed in"); return; }
        BlockStatusListener l = new BlockStatusListener(null, cb, peerUid, user.getUid());
        FirebaseFirestore.getInstance().collection("users").document(user.getUid())
                .collection("block").document(peerUid).get().addOnSuccessListener(l).addOnFailureListener(l);
    }
}
