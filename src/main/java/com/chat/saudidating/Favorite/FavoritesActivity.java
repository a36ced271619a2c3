package com.chat.saudidating.Favorite;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chat.saudidating.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.favorites.ui.FavoritesActionHandler;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

/**
 * My favourites, newest first, PAGE_SIZE at a time. The first page (at start and on pull to
 * refresh) brings one more page by itself; after that pages come on scrolling.
 */
public final class FavoritesActivity extends AppCompatActivity {
    public static final int PAGE_SIZE = 20;

    // A first-page load is in flight.
    public final AtomicBoolean pending = new AtomicBoolean();

    public final CompositeDisposable disposables = new CompositeDisposable();

    public final FavoritesLoader favoritesLoader = new FavoritesLoader(this);

    public final FavoritesAdapter adapter = new FavoritesAdapter();

    public boolean hasMore;

    public boolean autoLoad;

    public SwipeRefreshLayout refresh;

    // the load-more spinner under the list
    public View more;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        refresh = findViewById(R.id.favorites_refresh);
        more = findViewById(R.id.favorites_more);
        RecyclerView list = findViewById(R.id.favorites_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        list.addOnScrollListener(favoritesLoader);
        refresh.setOnRefreshListener(new FavoritesActionHandler(this, 1));
        setLoading(true);
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    // Every caller passes true.
    public void setLoading(boolean loading) {
        refresh.setRefreshing(true);
        if (pending.compareAndSet(false, true)) {
            autoLoad = true;
            disposables.add(favoritesLoader.page(true)
                    .subscribe(new FavoritesActionHandler(this, 2), new FavoritesActionHandler(this, 3)));
        }
    }

    /** append false replaces the rows with this first page. refreshing is not read: the callers close their own indicator. */
    public void displayFavorites(List items, boolean append, boolean refreshing) {
        if (!append) {
            adapter.entries.clear();
        } else {
            hasMore = favoritesLoader.lastDocument.get() != null;
        }
        adapter.entries.addAll(items);
        adapter.notifyDataSetChanged();
    }

    public boolean isActive() {
        return !isFinishing() && !isDestroyed();
    }

    public void finishRefresh() {
        refresh.setRefreshing(false);
        pending.set(false);
    }

    public void finishLoading() {
        more.setVisibility(View.GONE);
    }

    public void showMessage(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }
}
