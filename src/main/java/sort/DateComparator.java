package sort;

import com.chat.saudidating.Chats.ChatsClass;
import com.google.firebase.Timestamp;

import java.util.Comparator;

/**
 * Newest user_datesent first; chats without a date go last, as in ChatsAdapter.insertSorted.
 */
public final class DateComparator implements Comparator<ChatsClass> {
    // ChatUtils passes a kind; this comparator has only one order.
    public DateComparator(int kind) {}

    @Override
    public int compare(ChatsClass a, ChatsClass b) {
        Timestamp x = a.getUser_datesent(), y = b.getUser_datesent();
        if (x == null) return y == null ? 0 : 1;
        if (y == null) return -1;
        return y.compareTo(x);
    }
}
