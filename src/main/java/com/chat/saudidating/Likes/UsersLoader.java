/*
 * load starts one page query only when a user is signed in, more pages may remain and no query is
 * running. The query sorts by dateField, newest first, takes 20 documents and resumes after the
 * last document seen. onSuccess gets two kinds of results: a QuerySnapshot for a page, and a
 * DocumentSnapshot for a profile lookup that supplies a missing name. Only page results and
 * failures clear the loading flag.
 */
package com.chat.saudidating.Likes;

import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.saudidating.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.cards.CardsFragment;
import app.dispatch.ActionRunnable;

/**
 * Pages one of my lists of people, users/{me}/{collection}, newest first into a UsersAdapter. A
 * scroll near the end posts the next page (ActionRunnable with this loader's kind). Documents that
 * carry no name get name and photo from the person's profile.
 */
public class UsersLoader extends RecyclerView.OnScrollListener implements OnSuccessListener<Object>, OnFailureListener {
    /**
     * A page shorter than this ends the paging.
     */
    public static final int PAGE_SIZE = 20;

    public final int kind;

    public final String collection;

    public final String dateField;

    public final String nameField;

    public final String imageField;

    public final UsersAdapter adapter;

    /**
     * compareAndSet lets only one page query run at a time. Two posts in a row leave the second
     * one returning at once.
     */
    public final AtomicBoolean loading = new AtomicBoolean();

    /**
     * The cursor for startAfter. It is null until the first page arrives, so the first query
     * starts at the newest document.
     */
    public DocumentSnapshot last;

    public boolean hasMore = true;

    /**
     * collection is an index into CardsFragment.STRINGS. A null nameField or imageField means
     * every row fetches its name and photo from the profile.
     */
    public UsersLoader(UsersAdapter adapter, int kind, int collection, String dateField, String nameField, String imageField) {
        this.adapter = adapter;
        this.kind = kind;
        this.collection = CardsFragment.STRINGS[collection];
        this.dateField = dateField;
        this.nameField = nameField;
        this.imageField = imageField;
    }

    public void load() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null || !hasMore || !loading.compareAndSet(false, true)) {
            return;
        }
        Query query = FirebaseFirestore.getInstance().collection(CardsFragment.STRINGS[0]).document(user.getUid())
                .collection(collection).orderBy(dateField, Query.Direction.DESCENDING).limit(PAGE_SIZE);
        if (last != null) {
            query = query.startAfter(last);
        }
        query.get().addOnSuccessListener(this).addOnFailureListener(this);
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        LinearLayoutManager layout = (LinearLayoutManager) view.getLayoutManager();
        // Only downward scrolls count. With 20 rows, a last visible position of 17 already posts
        // (17 ≥ 20 − 3). One scroll can post many times; the guard in load drops the extras.
        if (dy > 0 && hasMore && layout.findLastVisibleItemPosition() >= adapter.getItemCount() - 3) {
            view.post(new ActionRunnable(this, kind));
        }
    }

    @Override
    public void onSuccess(Object result) {
        // A result from the profile lookup below. getString gives null for a missing field, so
        // fill may still write null.
        if (result instanceof DocumentSnapshot) {
            DocumentSnapshot profile = (DocumentSnapshot) result;
            adapter.fill(profile.getId(), profile.getString("user_name"), profile.getString("user_thumb"));
            return;
        }
        List<DocumentSnapshot> docs = ((QuerySnapshot) result).getDocuments();
        // A full page of exactly 20 may be the last one. The next query then returns nothing, and
        // hasMore becomes false.
        hasMore = docs.size() == PAGE_SIZE;
        for (DocumentSnapshot doc : docs) {
            last = doc;
            String name = nameField == null ? null : doc.getString(nameField);
            adapter.add(doc.getId(), name, imageField == null ? null : doc.getString(imageField));
            // Only a success listener is attached, so a failed lookup leaves the row without its
            // name.
            if (name == null) {
                FirebaseFirestore.getInstance().collection(CardsFragment.STRINGS[0]).document(doc.getId()).get()
                        .addOnSuccessListener(this);
            }
        }
        // Cleared only after all rows are added. Profile lookups that are still pending do not
        // keep it set.
        loading.set(false);
    }

    @Override
    public void onFailure(Exception e) {
        // last and hasMore stay unchanged, so a later scroll retries from the same cursor.
        loading.set(false);
        Toast.makeText(adapter.context, R.string.users_load_failed, Toast.LENGTH_SHORT).show();
    }
}
