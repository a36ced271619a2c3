/*
 * Holds the views of one favourite row, each found once by id from the inflated root, so a row is
 * bound through these fields instead of repeated lookups. inflate builds the favorite_item layout
 * and wraps it in a new binding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chat.saudidating.R;
import com.chat.saudidating.java.Circle;

public final class FavoriteItemBinding {
    public final View root;

    public final Circle profileImage;

    public final View clickArea;

    public final TextView name;

    public final View menuButton;

    public final ImageView itemImage;

    public FavoriteItemBinding(View root) {
        this.root = root;
        this.profileImage = root.findViewById(R.id.favorite_photo);
        this.clickArea = root.findViewById(R.id.favorite_click);
        this.name = root.findViewById(R.id.favorite_name);
        this.menuButton = root.findViewById(R.id.favorite_menu);
        this.itemImage = root.findViewById(R.id.favorite_image);
    }

    public static FavoriteItemBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // Inflating with attachToRoot false lets parent supply only the layout params; the caller
        // attaches the returned root itself.
        return new FavoriteItemBinding(inflater.inflate(R.layout.favorite_item, parent, false));
    }
}
