package com.chat.saudidating.Matches;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.chat.saudidating.Likes.UsersFragment;

/** The matches list on its own screen (the cards' matches button). */
public final class MatchesActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, UsersFragment.of(6)).commit();
        }
    }
}
