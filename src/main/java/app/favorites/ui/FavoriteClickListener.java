/*
 * Handles two kinds of click on a favorites row. Kind 0 loads text through the shared FileCache
 * with a HolderCallback. Every other kind opens a popup menu whose item clicks go to a
 * MenuItemHandler for that user id. Both do nothing while the holder is marked selected.
 */
package app.favorites.ui;

import menus.MenuItemHandler;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import callbacks.HolderCallback;

import downloads.FileCache;

public final class FavoriteClickListener implements View.OnClickListener {
    public final int kind;

    public final FavoriteViewHolder holder;

    public final String text;

    public FavoriteClickListener(FavoriteViewHolder holder, String text, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.text = text;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                FavoriteViewHolder holder = this.holder;
                if (!holder.selected) {
                    FileCache fileCache = FileCache.getInstance(holder.context);
                    fileCache.load(this.text, new HolderCallback(this.holder, 15));
                }
                break;
            default:
                // In this branch the stored text is passed to the menu handler as the user id.
                String userId = this.text;

                FavoriteViewHolder holder2 = this.holder;
                if (!holder2.selected) {
                    final Context context = holder2.context;
                    // Any exception from building or showing the popup is caught and reported with
                    // a short toast, so the click does not crash.
                    try {
                        PopupMenu popupMenu = new PopupMenu(context, v);
                        popupMenu.getMenuInflater().inflate(2131623938, popupMenu.getMenu());
                        popupMenu.setOnMenuItemClickListener(new MenuItemHandler(this.holder, userId, 3));
                        popupMenu.show();
                    } catch (Exception e) {
                        Toast.makeText(context, 2131887039, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }
}
