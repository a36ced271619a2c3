package cache;

import android.view.View;

/** Kind 2: swallows taps on the promo card so they don't reach the overlay behind it. */
public final class ConsumeClickListener implements View.OnClickListener {
    public final int kind;

    public ConsumeClickListener(int kind) { this.kind = kind; }

    @Override public void onClick(View v) {}
}
