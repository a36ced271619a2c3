/*
 * Turns the loaded users into swipe cards. CardsFragment hands over its own users list, so the
 * fragment adds the entries and calls the notify methods, and getItemCount simply follows that
 * list's size.
 */
package app.cards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.chat.saudidating.R;
import com.chat.saudidating.Users.UsersClass;

import java.util.List;

/** One card per loaded user: the photo and the name. */
public final class CardAdapter extends RecyclerView.Adapter<CardAdapter.Holder> {

    public final List<UsersClass> users;
    public final RequestManager imageLoader;

    public CardAdapter(List<UsersClass> users, RequestManager imageLoader) {
        this.users = users;
        this.imageLoader = imageLoader;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        UsersClass u = users.get(position);
        holder.name.setText(u.getUser_name());
        // The full image is preferred, and only a null user_image falls back to the thumbnail.
        imageLoader.load(u.getUser_image() != null ? u.getUser_image() : u.getUser_thumb()).into(holder.photo);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final ImageView photo;
        public final TextView name;

        public Holder(View view) {
            super(view);
            photo = view.findViewById(R.id.cards_item_photo);
            name = view.findViewById(R.id.cards_item_name);
        }
    }
}
