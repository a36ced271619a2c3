/*
 * Round-trips CachedChatSummary through toBytes and fromBytes and checks that its fields survive,
 * null strings included, and that null, empty or cut-short bytes decode to null rather than to a
 * partial summary.
 */
package app.chats.ui;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

public class CachedChatSummaryTest {
    @Test
    public void roundTripKeepsFieldsAndTurnsNullsBackIntoNulls() {
        CachedChatSummary back = CachedChatSummary.fromBytes(
                new CachedChatSummary("Sara", null, "hi", 3, 1700000000000L).toBytes());
        assertEquals("Sara", back.userName);
        assertNull(back.userImage);
        assertEquals("hi", back.lastMessage);
        assertEquals(3, back.unreadCount);
        assertEquals(1700000000000L, back.timestamp);
        assertTrue(CachedChatSummary.hasUserName(back));
        // A summary whose name was null reads back without one, so hasUserName is false.
        assertFalse(CachedChatSummary.hasUserName(CachedChatSummary.fromBytes(
                new CachedChatSummary(null, null, null, 0, 0).toBytes())));
    }

    @Test
    public void emptyOrTruncatedInputReadsAsAbsent() {
        byte[] data = new CachedChatSummary("Sara", "img", "hi", 1, 2).toBytes();
        // Dropping the last three bytes leaves the data incomplete, which must read as no summary
        // at all.
        assertNull(CachedChatSummary.fromBytes(Arrays.copyOf(data, data.length - 3)));
        assertNull(CachedChatSummary.fromBytes(new byte[0]));
        assertNull(CachedChatSummary.fromBytes(null));
    }
}
