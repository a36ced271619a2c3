/*
 * The chats screen's root view is itself the SwipeRefreshLayout; the cast throws
 * ClassCastException if any other root is passed.
 */
package layoutbinding;

import android.view.View;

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
}
