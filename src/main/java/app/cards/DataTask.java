/*
 * Bundles three separate background jobs, chosen by mode, into one Runnable with four untyped
 * slots. Mode 0 records a card action for CardsFragment and moves to the next card, with an upward
 * swipe for a super like. Mode 1 reads a page of up to 25 messages before or after a cursor from
 * the adapter's MessageCache and posts it back as a PageLoadTask. The default mode deletes a whole
 * chat: its messages, optionally their images, and its cache entry. It blocks on each Firestore
 * step and posts success or error through the helper's handler.
 */
package app.cards;

import android.os.Handler;

import com.chat.saudidating.Message.MessageClass;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.NavigableMap;
import java.util.SortedMap;
import java.util.concurrent.atomic.AtomicBoolean;

import app.chat.messageui.MessageAdapter;
import app.chat.messageui.MessageCache;
import app.chat.messageui.CachedMessage;
import app.chat.messageui.PageLoadTask;
import app.chat.messageui.FirestoreHelper;
import app.chat.messageui.SuccessRunnable;
import app.chat.messageui.ErrorRunnable;
import app.chat.messageui.ResultCallback;

public final class DataTask implements Runnable {

    public final int mode;
    public final Object target, first, second, third;
    public final boolean flag;

    public DataTask(Object target, Object first, Object second, boolean flag, Object third, int mode) {
        this.mode = mode;
        this.target = target;
        this.first = first;
        this.second = second;
        this.flag = flag;
        this.third = third;
    }

    /**
     * Shortcut for mode 0. Note the order: otherThumb is stored in third and superLike in flag.
     */
    public DataTask(CardsFragment host, String otherUid, String otherName, String otherThumb, boolean superLike) {
        this(host, otherUid, otherName, superLike, otherThumb, 0);
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                final CardsFragment f = (CardsFragment) target;
                String[] CACHE = CardsFragment.STRINGS;
                // Here first, second and third are the other user's uid, name and thumb, as the
                // five-argument constructor stores them.
                f.recordAction((String) first, (String) second, (String) third);

                // A super like posts CardsAction mode 4, which swipes up and advances only if no
                // swipe is animating. A plain action advances at once.
                if (this.flag) {
                    CardsFragment.MAIN_HANDLER.post(new CardsAction(f, 4));
                } else {
                    f.advance();
                }
                break;
            }
            case 1: {
                MessageAdapter adapter = (MessageAdapter) target;
                DocumentSnapshot ref = (DocumentSnapshot) first;
                // In this mode first is the cursor document or null, second the loaded messages
                // and third the active flag passed on to PageLoadTask. flag true reads entries
                // before the cursor, and false reads entries after it.
                AtomicBoolean atomicActive = (AtomicBoolean) third;
                List existingMessages = (List) second;
                long cursorTs;
                if (ref != null) {
                    Timestamp ts = ref.getTimestamp("chat_datesent");
                    // The cursor is a time in milliseconds, so 10 s and 500000000 ns give 10500. A
                    // document without chat_datesent falls back to Long.MAX_VALUE.
                    cursorTs = ts != null ? ts.getSeconds() * 1000L + ts.getNanoseconds() / 1000000 : Long.MAX_VALUE;
                } else if (!existingMessages.isEmpty()) {
                    // Without a cursor document, the first message is the cursor when flag is true
                    // and the last when it is false. A missing time or an empty list gives
                    // Long.MAX_VALUE for true and 0 for false, so the page starts from the far
                    // end.
                    MessageClass cursorMsg = (MessageClass) (flag
                            ? existingMessages.get(0)
                            : existingMessages.get(existingMessages.size() - 1));
                    Timestamp ts = cursorMsg.getChatDateSent();
                    cursorTs = ts != null ? ts.getSeconds() * 1000L + ts.getNanoseconds() / 1000000
                            : flag ? Long.MAX_VALUE : 0L;
                } else {
                    cursorTs = flag ? Long.MAX_VALUE : 0L;
                }

                MessageCache index = adapter.cache;
                ArrayList page;

                if (flag) {
                    String cursorKey = MessageCache.sortKey("", cursorTs);
                    // headMap with false leaves out the cursor key. Walking it in descending order
                    // takes the 25 entries nearest before the cursor, nearest first.
                    NavigableMap olderMap = index.sortedEntries.headMap(cursorKey, false);
                    page = new ArrayList<>(25);
                    int count = 0;
                    for (CachedMessage entry : (Collection<CachedMessage>) olderMap.descendingMap().values()) {
                        if (count >= 25) break;
                        page.add(index.toMessage(entry));
                        count++;
                    }
                } else {
                    String cursorKey = MessageCache.sortKey("\uffff", cursorTs);
                    // tailMap with false leaves out the cursor key and iterates in ascending
                    // order, so the page holds the 25 entries nearest after the cursor, in key
                    // order.
                    SortedMap tailMap = index.sortedEntries.tailMap(cursorKey, false);
                    page = new ArrayList<>(25);
                    int count = 0;
                    for (CachedMessage entry : (Collection<CachedMessage>) tailMap.values()) {
                        if (count >= 25) break;
                        page.add(index.toMessage(entry));
                        count++;
                    }
                }

                // The page goes back through the adapter's handler along with the cursor time and
                // the active flag.
                adapter.handler.post(new PageLoadTask(adapter, page, flag, atomicActive, ref, cursorTs));
                break;
            }
            default: {
                FirestoreHelper helper = (FirestoreHelper) target;
                String senderId = (String) first;
                String chatId = (String) second;
                ResultCallback callback = (ResultCallback) third;

                Handler handler = helper.handler;
                FirebaseFirestore firestore = helper.firestore;

                try {
                    CollectionReference messagesRef = firestore.collection("users")
                            .document(senderId)
                            .collection("chats")
                            .document(chatId)
                            .collection("chats");

                    // Tasks.await blocks, so this mode has to run off the main thread. It throws
                    // on failure, and that lands in the catch below.
                    QuerySnapshot snapshot = Tasks.await(messagesRef.get());

                    // With flag set, the images named by chat_image are deleted from Storage
                    // first. A bad URL or a failed delete is skipped, so the message deletes still
                    // run.
                    if (flag) {
                        ArrayList urlTasks = new ArrayList<>();

                        for (QueryDocumentSnapshot doc : snapshot) {
                            String imageUrl = doc.getString("chat_image");

                            if (imageUrl != null && !imageUrl.isEmpty()) {
                                try {
                                    urlTasks.add(com.google.firebase.storage.FirebaseStorage.getInstance().getReferenceFromUrl(imageUrl).delete());
                                } catch (Exception e) {
                                }
                            }
                        }

                        if (!urlTasks.isEmpty()) {
                            try {
                                Tasks.await(Tasks.whenAll(urlTasks));
                            } catch (Exception e) {
                            }
                        }
                    }

                    List<DocumentSnapshot> docs = snapshot.getDocuments();
                    int batchLimit = 500;

                    // Deletes go in batches of at most 500, the Firestore limit on writes per
                    // batch. For example, 1203 documents make batches of 500, 500 and 203, each
                    // awaited before the next one starts.
                    for (int i = 0; i < docs.size(); i += batchLimit) {
                        WriteBatch batch = firestore.batch();
                        int endIndex = Math.min(i + batchLimit, docs.size());
                        List<DocumentSnapshot> batchDocs = docs.subList(i, endIndex);

                        for (DocumentSnapshot doc : batchDocs) {
                            batch.delete(doc.getReference());
                        }

                        Tasks.await(batch.commit());
                    }

                    DocumentReference docRef = firestore.collection("users")
                            .document(senderId)
                            .collection("chats")
                            .document(chatId);

                    // The chat document is deleted only after all its messages are gone.
                    Tasks.await(docRef.delete());
                    // A reopened chat would otherwise show the deleted messages from the cache.
                    MessageCache.all.remove(senderId + "_" + chatId);

                    // The callback always hears back through the helper's handler: success here,
                    // or any failure from the catch.
                    handler.post(new SuccessRunnable(callback, 0));

                } catch (Exception e) {
                    handler.post(new ErrorRunnable(callback, e, 0));
                }
                break;
            }
        }
    }
}
