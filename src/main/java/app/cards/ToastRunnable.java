package app.cards;

import android.content.Context;
import android.widget.Toast;

import com.chat.saudidating.R;

/** The match toast. mode is not read: CardsAction passes only 0. */
public final class ToastRunnable implements Runnable {

    public final Context context;

    public ToastRunnable(Context context, int mode) {
        this.context = context;
    }

    @Override
    public void run() {
        Toast.makeText(context, R.string.cards_match, Toast.LENGTH_SHORT).show();
    }
}
