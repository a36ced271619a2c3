/*
 * Shows one padded text with the donation instructions as the whole screen; the 16 is
 * density-independent and is scaled to pixels by the display density.
 */
package com.chat.saudidating.Donators;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.chat.saudidating.R;

/** Tells how to support the app with a donation. */
public final class DonationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.donation_title);
        TextView text = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText(R.string.donation_text);
        setContentView(text);
    }
}
