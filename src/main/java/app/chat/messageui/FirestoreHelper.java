/*
 * Builds the Firestore paths and writes of the message screen. Each user keeps a summary document
 * at users/{uid}/chats/{peer}, with a chats subcollection holding that user's copy of the
 * messages. send fills both users' copies and both summaries in one batch, so either every write
 * lands or none does. loadProfile reads a user document through ProfileSnapshotListener, which
 * serves as both its success and its failure listener.
 */
package app.chat.messageui;

import android.os.Handler;
import android.os.Looper;

import com.chat.saudidating.Message.MessageActivity;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.WriteBatch;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

/** Firestore access of the message screen. */
public final class FirestoreHelper {
    public final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    public final Handler handler = new Handler(Looper.getMainLooper());
    // Background threads for the blocking work (Tasks.await refuses the main thread).
    public final ExecutorService worker = HandlerQueue.getInstance().executor;
    public ListenerRegistration profileListener;

    public FirestoreHelper(MessageActivity activity) {}

    /**
     * Returns the summary of uid's conversation with peer. Its chats subcollection holds uid's
     * copy of the messages.
     */
    public DocumentReference chat(String uid, String peer) {
        return firestore.collection("users").document(uid).collection("chats").document(peer);
    }

    /** users/{uid} as a UserProfile; a missing document counts as a failure. */
    public void loadProfile(String uid, ResultCallback cb) {
        ProfileSnapshotListener l = new ProfileSnapshotListener(this, cb);
        firestore.collection("users").document(uid).get().addOnSuccessListener(l).addOnFailureListener(l);
    }

    /**
     * Writes the message under one id into both users' copies and refreshes both chat summaries, in
     * one batch. text is null for an image message.
     */
    public void send(MessageActivity a, String from, String to, String text, String imageUrl, String toName,
                     String toThumb, String fromName, String fromThumb, Runnable onSuccess, Runnable onFailure) {
        Timestamp now = Timestamp.now();
        // document() with no argument makes a fresh random id, and the peer's copy reuses
        // mine.getId(), so both copies share one id.
        DocumentReference mine = chat(from, to).collection("chats").document();
        HashMap<String, Object> msg = new HashMap<>();
        msg.put("chat_datesent", now);
        msg.put("chat_sender", from);
        msg.put("chat_receiver", to);
        // Empty strings, not nulls, stand for a missing text or image.
        msg.put("chat_message", text != null ? text : "");
        msg.put("chat_image", imageUrl != null ? imageUrl : "");
        msg.put("chat_seenchat", "no");
        HashMap<String, Object> own = new HashMap<>();
        own.put("user_receiver", to);
        own.put("user_name", toName);
        own.put("user_image", toThumb);
        // An image message shows as Photo in the summaries.
        own.put("user_message", text != null ? text : "Photo");
        own.put("user_datesent", now);
        own.put("user_unread", 0L);
        // The peer's summary starts as a copy of mine and then swaps in the sender's uid, name and
        // photo. It also raises the peer's unread count by one on the server instead of setting it
        // to 0.
        HashMap<String, Object> peers = new HashMap<>(own);
        peers.put("user_receiver", from);
        peers.put("user_name", fromName);
        peers.put("user_image", fromThumb);
        peers.put("user_unread", FieldValue.increment(1));
        WriteBatch batch = firestore.batch();
        batch.set(mine, msg);
        batch.set(chat(to, from).collection("chats").document(mine.getId()), msg);
        // Merging leaves the summaries' other fields as they are.
        batch.set(chat(from, to), own, SetOptions.merge());
        batch.set(chat(to, from), peers, SetOptions.merge());
        // Success and failure each get their own RunOnResult wrapping the matching Runnable.
        batch.commit().addOnSuccessListener(new RunOnResult(onSuccess)).addOnFailureListener(new RunOnResult(onFailure));
    }
}
