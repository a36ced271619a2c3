/*
 * Shows a favourite's full picture once FileCache has the file. The owner is cast to
 * FavoriteViewHolder and the file is decoded to a bitmap, which is placed in the row's image only
 * while that image's tag still equals the fetched url. A file that does not decode ends the same
 * way as a reported error: the holder item's fail with the favourite-open-failed text.
 */
package callbacks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.chat.saudidating.R;

import java.io.File;

import app.favorites.ui.FavoriteViewHolder;
import downloads.FileCache;

/** A favourite's picture from FileCache, shown in its row. */
public final class HolderCallback implements FileCache.Callback {
    public final Object owner;

    public HolderCallback(Object owner, int kind) {
        this.owner = owner;
    }

    @Override
    public void onFile(String url, File file) {
        FavoriteViewHolder holder = (FavoriteViewHolder) owner;
        ImageView image = holder.binding.itemImage;
        // The row may have been rebound to another favourite meanwhile.
        if (url.equals(image.getTag())) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap == null) {
                onError(null);
                return;
            }
            image.setImageBitmap(bitmap);
            image.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onError(Exception e) {
        FavoriteViewHolder holder = (FavoriteViewHolder) owner;
        holder.item.fail(holder.context.getString(R.string.favorite_open_failed));
    }
}
