package layoutbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chat.saudidating.R;

/**
 * The views of R.layout.chats_fragment.
 */
public final class ChatsFragmentBinding {
    public final SwipeRefreshLayout swipeRefresh;
    public final RecyclerView chatList;

    public ChatsFragmentBinding(View root) {
        swipeRefresh = (SwipeRefreshLayout) root;
        chatList = root.findViewById(R.id.chatList);
    }

    public static ChatsFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.chats_fragment, parent, false);
        if (attachToParent) parent.addView(root);
        return new ChatsFragmentBinding(root);
    }

    public View getRoot() { return swipeRefresh; }
}
