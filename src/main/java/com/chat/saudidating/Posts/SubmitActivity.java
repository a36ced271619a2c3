/*
 * A tap checks that the trimmed text is not empty and a user is signed in. It then writes a new
 * document to posts with a generated id and disables the button until the write ends. On success
 * the screen returns RESULT_OK and finishes; on failure the button comes back and a message is
 * shown.
 */
package com.chat.saudidating.Posts;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.ComponentActivity;

import com.chat.saudidating.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes a new post and returns RESULT_OK, on which the feed fetches the posts newer than its
 * latest.
 */
public final class SubmitActivity extends ComponentActivity implements View.OnClickListener, OnCompleteListener<Void> {
    public EditText input;
    public Button send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_submit_post);
        input = findViewById(R.id.postInput);
        send = findViewById(R.id.postSend);
        send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimming makes text of spaces only count as empty.
        String text = input.getText().toString().trim();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (text.isEmpty() || user == null) {
            // When both checks fail, the empty-text message is the one shown.
            Toast.makeText(this, text.isEmpty() ? R.string.posts_submit_empty : R.string.posts_submit_signed_out,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled until the write ends, so one tap makes one post.
        send.setEnabled(false);
        // document() makes the id on the device before the write, so the post can also store that
        // id as postUid.
        DocumentReference doc = FirebaseFirestore.getInstance().collection("posts").document();
        Map<String, Object> post = new HashMap<>();
        post.put("postUid", doc.getId());
        post.put("user_uid", user.getUid());
        post.put("post_text", text);
        // Uses the device clock, not a server timestamp.
        post.put("post_date", Timestamp.now());
        doc.set(post).addOnCompleteListener(this);
    }

    @Override
    public void onComplete(Task<Void> task) {
        // Called once the write either succeeds or fails.
        if (task.isSuccessful()) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        send.setEnabled(true);
        Toast.makeText(this, R.string.posts_submit_failed, Toast.LENGTH_SHORT).show();
    }
}
