package loaders;

import app.chats.ui.ChatsPage;
import app.chats.ui.ChatsRepository;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.Query;

import java.util.concurrent.Callable;

/**
 * Fetches the next network page after repository.lastDocument. Unlike LoadChatsCallable it never
 * serves the cached first page, or paging would repeat those rows.
 */
public final class ChatsPageLoader implements Callable<ChatsPage> {
    public final ChatsRepository repository;

    // ChatsAdapter passes a kind; there is only one.
    public ChatsPageLoader(ChatsRepository repository, int kind) {
        this.repository = repository;
    }

    @Override
    public ChatsPage call() throws Exception {
        repository.loading.set(true);
        try {
            CollectionReference c = repository.currentCollection();
            if (c == null) return ChatsRepository.emptyPage();
            Query q = c.orderBy("user_datesent", Query.Direction.DESCENDING).limit(20L);
            if (repository.lastDocument != null) q = q.startAfter(repository.lastDocument);
            return repository.buildPage(Tasks.await(q.get()), false);
        } finally {
            repository.loading.set(false);
        }
    }
}
