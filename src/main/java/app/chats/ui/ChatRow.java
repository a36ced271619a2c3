/*
 * Display row for one chat partner, built by ChatsRepository.toChatRow, with a short first name
 * derived from the full name.
 */
package app.chats.ui;

public final class ChatRow {
    public final String userId;
    /**
     * Volatile so that values set after construction are visible to other threads; firstName is
     * computed only once and does not follow later changes to name.
     */
    public volatile String name, image, firstName, lastMessage;
    public volatile long unreadCount;

    public ChatRow(String userId, String name, String image, String lastMessage, long unreadCount) {
        this.userId = userId;
        this.name = name;
        this.image = image;
        this.firstName = extractFirstName(name);
        // A null message becomes an empty string, so lastMessage is never null after construction.
        this.lastMessage = lastMessage != null ? lastMessage : "";
        this.unreadCount = unreadCount;
    }

    // First space-separated word of the name, ignoring leading spaces
    private static String extractFirstName(String name) {
        if (name == null || name.isEmpty()) return "Unknown User";
        int length = name.length();
        int start = 0;
        while (start < length && name.charAt(start) == ' ') start++;
        if (start == length) return "Unknown User";
        int end = name.indexOf(' ', start);
        // For "  Ana Lee", start is 2 and end is 5, giving "Ana"; a name with no later space
        // returns the rest of the string.
        if (end == -1) return start != 0 ? name.substring(start) : name;
        return name.substring(start, end);
    }
}
