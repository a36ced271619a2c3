/*
 * Holds the views of one favorites row and two mutable flags, selected and pressed, that both
 * start false. The constructor shows a placeholder image and makes the click area clickable and
 * focusable with the theme's selectable background.
 */
package app.favorites.ui;

import databinding.FavoriteItemBinding;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import com.chat.saudidating.java.Circle;

import events.ErrorSink;

import androidx.recyclerview.widget.RecyclerView;

public final class FavoriteViewHolder extends RecyclerView.ViewHolder {
    public boolean pressed;

    public boolean selected;

    public final FavoriteItemBinding binding;

    public final Context context;

    public final ErrorSink item;

    public FavoriteViewHolder(FavoriteItemBinding binding, ErrorSink item) {
        super(binding.root);
        this.selected = false;
        this.pressed = false;
        this.binding = binding;
        this.item = item;

        Context context = binding.root.getContext();
        this.context = context;

        Circle profileImage = binding.profileImage;
        profileImage.setVisibility(View.VISIBLE);
        profileImage.setImageResource(2131231076);

        View radio = binding.clickArea;
        radio.setClickable(true);
        radio.setFocusable(true);
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, resolveAttribute follows the theme attribute to a concrete
        // resource id, and setBackgroundResource needs that id to draw the press feedback.
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        int backgroundResourceId = typedValue.resourceId;
        radio.setBackgroundResource(backgroundResourceId);
    }
}
