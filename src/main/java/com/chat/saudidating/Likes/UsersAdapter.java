/*
 * Holds one {uid, name, photo} array per row and shows each in a user_item view. The constructor
 * picks the loader by kind, and that loader calls add for each fetched document and fill when a
 * profile arrives later. onBindViewHolder tags each row view with its array, so the one click
 * listener shared by all rows reads uid, name and photo back from the tag and passes them to
 * openChat, which starts MessageActivity.
 */
package com.chat.saudidating.Likes;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chat.saudidating.Loves.LovesLoader;
import com.chat.saudidating.Matches.MatchesLoader;
import com.chat.saudidating.Message.MessageActivity;
import com.chat.saudidating.Nopes.NopesLoader;
import com.chat.saudidating.R;

import java.util.ArrayList;

/** Rows of people (uid, name, photo); a tap opens the chat with that person. */
public final class UsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    public final Context context;

    public final UsersLoader loader;

    // {uid, name, photo url}
    public final ArrayList<String[]> rows = new ArrayList<>();

    /**
     * Kind 3 gives LikesLoader, 4 LovesLoader and 6 MatchesLoader; any other value, 12 included,
     * falls to NopesLoader.
     */
    public UsersAdapter(Context context, int kind) {
        this.context = context;
        switch (kind) {
            case 3:
                loader = new LikesLoader(this);
                break;
            case 4:
                loader = new LovesLoader(this);
                break;
            case 6:
                loader = new MatchesLoader(this);
                break;
            default:
                loader = new NopesLoader(this);
                break;
        }
    }

    /**
     * Appends at the end and notifies only the new position. Name and image may be null here until
     * fill supplies them.
     */
    public void add(String uid, String name, String image) {
        rows.add(new String[] {uid, name, image});
        notifyItemInserted(rows.size() - 1);
    }

    /**
     * Updates every row whose uid matches, so a uid that appears twice is filled in both places;
     * for rows [a, b, a], fill(a, …) changes positions 0 and 2.
     */
    public void fill(String uid, String name, String image) {
        for (int i = 0; i < rows.size(); i++) {
            String[] row = rows.get(i);
            if (row[0].equals(uid)) {
                row[1] = name;
                row[2] = image;
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The adapter itself listens to every row; the clicked row is found through the view's
        // tag, not the holder position.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_item, parent, false);
        view.setOnClickListener(this);
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String[] row = rows.get(position);
        // The tag is set again on each bind, so a recycled view always carries the row it is
        // showing now.
        holder.itemView.setTag(row);
        ((TextView) holder.itemView.findViewById(R.id.user_name)).setText(row[1]);
        // The default avatar shows while the photo loads.
        Glide.with(context).load(row[2]).placeholder(R.drawable.default_avatar)
                .into((ImageView) holder.itemView.findViewById(R.id.user_photo));
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public void onClick(View v) {
        // Set by onBindViewHolder.
        String[] row = (String[]) v.getTag();
        openChat(v.getContext(), row[0], row[1], row[2]);
    }

    /**
     * Sends the person as three string extras under the user_profile_* keys.
     */
    public static void openChat(Context context, String uid, String name, String thumb) {
        context.startActivity(new Intent(context, MessageActivity.class)
                .putExtra("user_profile_uid", uid)
                .putExtra("user_profile_name", name)
                .putExtra("user_profile_thumb", thumb));
    }
}
