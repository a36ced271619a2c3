/*
 * Lists donator names, newest donator_date first, from the donators collection. The query starts
 * in onCreate and the activity is its own listener: on success each document's donator_name is
 * added to the adapter in result order, and on failure a short toast appears and the list stays
 * empty.
 */
package com.chat.saudidating.Donators;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.chat.saudidating.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

/** The people who donated, newest first (collection donators). */
public final class DonatorsActivity extends AppCompatActivity implements OnSuccessListener<QuerySnapshot>, OnFailureListener {
    public ArrayAdapter<String> names;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.donators_title);
        ListView list = new ListView(this);
        names = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(names);
        setContentView(list);
        FirebaseFirestore.getInstance().collection("donators").orderBy("donator_date", Query.Direction.DESCENDING).get()
                .addOnSuccessListener(this).addOnFailureListener(this);
    }

    @Override
    public void onSuccess(QuerySnapshot snapshot) {
        for (DocumentSnapshot doc : snapshot.getDocuments()) {
            // ArrayAdapter.add notifies the ListView for each name by default, so rows appear
            // without a separate refresh.
            names.add(doc.getString("donator_name"));
        }
    }

    @Override
    public void onFailure(Exception e) {
        Toast.makeText(this, R.string.donators_load_failed, Toast.LENGTH_SHORT).show();
    }
}
