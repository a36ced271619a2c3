package cache;

import android.view.View;

/** Swallows taps on the promo card so they don't reach the overlay behind it. */
public final class ConsumeClickListener implements View.OnClickListener {

    public ConsumeClickListener(int kind) {}

    @Override public void onClick(View v) {}
}
