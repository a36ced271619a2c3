package app.chats.ui;

import sort.DateComparator;

/**
 * Utility class containing shared comparators and pure helpers for chats.
 */
public abstract class ChatUtils {
    /**
     * Shared comparator used to order chats with the most recent items first.
     */
    public static final DateComparator recentFirstComparator =
            new DateComparator(13);


    /**
     * Heuristically detect network-related errors.
     *
     * @param msg message text
     * @return true if appears network-related
     */
    public static boolean isNetworkError(String msg) {
        // The match is case-sensitive, so "Network" or "TIMEOUT" does not count. Null gives false.
        return msg != null && (msg.contains("network") || msg.contains("timeout"));
    }


}
