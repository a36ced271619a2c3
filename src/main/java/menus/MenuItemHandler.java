package menus;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.saudidating.Favorite.FavoritesAdapter;
import com.chat.saudidating.Favorite.FavoritesQuery;
import com.chat.saudidating.Message.MessageActivity;
import com.chat.saudidating.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import app.favorites.ui.FavoriteViewHolder;

/**
 * Kind 3: the menu of a favourite row. "Send message" opens the chat with userId; "Remove from
 * favourites" deletes the favourite and then its row. The row ignores clicks while the delete runs.
 */
public final class MenuItemHandler implements PopupMenu.OnMenuItemClickListener, OnSuccessListener<Void>, OnFailureListener {
    public final int kind;

    public final FavoriteViewHolder holder;

    public final String userId;

    public MenuItemHandler(FavoriteViewHolder holder, String userId, int kind) {
        this.holder = holder;
        this.userId = userId;
        this.kind = kind;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        FavoriteViewHolder holder = this.holder;
        int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        if (item.getItemId() == R.id.favorite_message) {
            holder.context.startActivity(new Intent(holder.context, MessageActivity.class)
                    .putExtra("user_profile_uid", userId)
                    .putExtra("user_profile_name", holder.binding.name.getText().toString())
                    .putExtra("user_profile_thumb", ((FavoritesAdapter) holder.getBindingAdapter()).entries.get(position).favorites.fav_thumb));
        } else {
            holder.selected = true;
            FavoritesQuery.favorites().document(userId).delete().addOnSuccessListener(this).addOnFailureListener(this);
        }
        return true;
    }

    @Override
    public void onSuccess(Void unused) {
        holder.selected = false;
        int position = holder.getBindingAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            FavoritesAdapter adapter = (FavoritesAdapter) holder.getBindingAdapter();
            adapter.entries.remove(position);
            adapter.notifyItemRemoved(position);
        }
    }

    @Override
    public void onFailure(Exception e) {
        holder.selected = false;
        holder.item.fail(holder.context.getString(R.string.favorite_remove_failed));
    }
}
