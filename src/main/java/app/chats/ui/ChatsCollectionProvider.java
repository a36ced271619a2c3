package app.chats.ui;

import com.google.firebase.firestore.CollectionReference;

/**
 * Supplies the CollectionReference to load chats from.
 */
public interface ChatsCollectionProvider {
    /**
     * Called before each query. It may throw; currentCollection then treats the state as offline.
     */
    CollectionReference get();
}
