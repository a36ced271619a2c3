package app.cards;

import android.content.Context;
import android.widget.Toast;

import com.chat.saudidating.R;

/** Mode 0: the match toast. */
public final class ToastRunnable implements Runnable {

    public final Context context;
    public final int mode;

    public ToastRunnable(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override
    public void run() {
        Toast.makeText(context, R.string.cards_match, Toast.LENGTH_SHORT).show();
    }
}
