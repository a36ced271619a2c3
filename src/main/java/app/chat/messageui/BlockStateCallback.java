package app.chat.messageui;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentSnapshot;

/**
 * On the worker when the chat comes to the front: marks the conversation read. My summary's
 * unread count goes to 0 and the peer's messages in the peer's copy become seen, which turns on
 * the seen tick on the peer's screen.
 */
public final class BlockStateCallback implements Runnable {
    public final FirestoreHelper h;
    public final String uid, peer;

    public BlockStateCallback(FirestoreHelper h, String uid, String peer, int kind) {
        this.h = h;
        this.uid = uid;
        this.peer = peer;
    }

    @Override public void run() {
        try {
            if (Tasks.await(h.chat(uid, peer).get()).exists()) h.chat(uid, peer).update("user_unread", 0L);
            for (DocumentSnapshot d : Tasks.await(h.chat(peer, uid).collection("chats")
                    .whereEqualTo("chat_sender", peer).whereEqualTo("chat_seenchat", "no").get()).getDocuments()) {
                d.getReference().update("chat_seenchat", "yes");
            }
        } catch (Exception ignored) {
            // Read marks are best effort; the next resume tries again.
        }
    }
}
