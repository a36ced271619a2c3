/*
 * Builds the list in code for one kind, kept in the fragment's arguments. The adapter creates the
 * loader, which serves both as the list's scroll listener and as the first ActionRunnable, posted
 * so it runs after the list is attached.
 */
package com.chat.saudidating.Likes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.saudidating.R;

import app.dispatch.ActionRunnable;

/** A list of people, picked by the ActionRunnable kind of its loader (3 likes, 4 loves, 6 matches, 12 nopes). */
public final class UsersFragment extends Fragment {
    /**
     * The kind is kept in the arguments, which Android restores when it re-creates the fragment.
     */
    public static UsersFragment of(int kind) {
        UsersFragment fragment = new UsersFragment();
        Bundle args = new Bundle();
        args.putInt("kind", kind);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        // A view needs an id for RecyclerView to save and restore its scroll state.
        list.setId(R.id.users_list);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        UsersAdapter adapter = new UsersAdapter(inflater.getContext(), requireArguments().getInt("kind"));
        list.setAdapter(adapter);
        list.addOnScrollListener(adapter.loader);
        list.post(new ActionRunnable(adapter.loader, adapter.loader.kind));
        return list;
    }
}
