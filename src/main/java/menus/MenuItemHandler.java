/*
 * One handler serves both the menu click and the answer of any delete it starts. It reads the
 * row's position again when the delete answers, because rows may have moved or gone in the
 * meantime.
 */
package menus;

import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.saudidating.Favorite.FavoritesAdapter;
import com.chat.saudidating.Favorite.FavoritesQuery;
import com.chat.saudidating.Likes.UsersAdapter;
import com.chat.saudidating.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import app.favorites.ui.FavoriteViewHolder;

/**
 * The menu of a favourite row. "Send message" opens the chat with userId; "Remove from favourites"
 * deletes the favourite and then its row. The row ignores clicks while the delete runs. kind is not
 * read: FavoriteClickListener passes only 3.
 */
public final class MenuItemHandler implements PopupMenu.OnMenuItemClickListener, OnSuccessListener<Void>, OnFailureListener {
    public final FavoriteViewHolder holder;

    public final String userId;

    public MenuItemHandler(FavoriteViewHolder holder, String userId, int kind) {
        this.holder = holder;
        this.userId = userId;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int position = holder.getBindingAdapterPosition();
        // A row that is being removed or not yet bound has no position. The click is then reported
        // as unhandled and nothing runs.
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        if (item.getItemId() == R.id.favorite_message) {
            // The name comes from the row's text view, and the thumbnail from the adapter entry at
            // the current position.
            UsersAdapter.openChat(holder.context, userId, holder.binding.name.getText().toString(),
                    ((FavoritesAdapter) holder.getBindingAdapter()).entries.get(position).favorites.fav_thumb);
        } else {
            // The flag is set before the delete starts and is cleared by both onSuccess and
            // onFailure.
            holder.selected = true;
            FavoritesQuery.favorites().document(userId).delete().addOnSuccessListener(this).addOnFailureListener(this);
        }
        return true;
    }

    @Override
    public void onSuccess(Void unused) {
        holder.selected = false;
        int position = holder.getBindingAdapterPosition();
        // A row that lost its position while the delete was running is left alone.
        if (position != RecyclerView.NO_POSITION) {
            FavoritesAdapter adapter = (FavoritesAdapter) holder.getBindingAdapter();
            // Removing the entry before notifying keeps the data and the list in step. For
            // example, removing position 2 of 5 leaves 4 entries, and the rows after it move up by
            // one.
            adapter.entries.remove(position);
            adapter.notifyItemRemoved(position);
        }
    }

    @Override
    public void onFailure(Exception e) {
        holder.selected = false;
        // On failure the row stays, and the favorite_remove_failed text goes through the holder's
        // item.
        holder.item.fail(holder.context.getString(R.string.favorite_remove_failed));
    }
}
