/*
 * Binds favourite rows from entries. Each row shows the name, and the thumbnail through Glide with
 * a default avatar as placeholder. Its full-size image is hidden and tagged with the favourite's
 * image url, so a later file callback can tell whether the row still shows the same favourite. The
 * list is filled and notified from outside the adapter.
 */
package com.chat.saudidating.Favorite;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chat.saudidating.R;

import java.util.ArrayList;

import app.favorites.ui.FavoriteClickListener;
import app.favorites.ui.FavoriteEntry;
import app.favorites.ui.FavoriteViewHolder;
import databinding.FavoriteItemBinding;
import events.ErrorSink;

/** Favourite rows: photo and name; a tap shows the full picture, the menu button the row's actions. */
public final class FavoritesAdapter extends RecyclerView.Adapter<FavoriteViewHolder> {
    public final ArrayList<FavoriteEntry> entries = new ArrayList<>();

    @Override
    public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FavoriteItemBinding binding = FavoriteItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent);
        return new FavoriteViewHolder(binding, new ErrorSink(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(FavoriteViewHolder holder, int position) {
        FavoriteEntry entry = entries.get(position);
        FavoritesClass favorite = entry.favorites;
        holder.binding.name.setText(favorite.fav_name);
        Glide.with(holder.context).load(favorite.fav_thumb).placeholder(R.drawable.default_avatar).into(holder.binding.profileImage);
        holder.binding.itemImage.setVisibility(View.GONE);
        // Tag and visibility are reset on every bind because a recycled row may still hold the
        // previous favourite's picture.
        holder.binding.itemImage.setTag(favorite.fav_image);
        // A favourite without an image url gets a null listener, which also removes the handler a
        // recycled row had before.
        holder.binding.clickArea.setOnClickListener(favorite.fav_image == null ? null : new FavoriteClickListener(holder, favorite.fav_image, 0));
        holder.binding.menuButton.setOnClickListener(new FavoriteClickListener(holder, entry.userId, 1));
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }
}
