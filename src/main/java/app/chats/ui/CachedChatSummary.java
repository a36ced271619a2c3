/*
 * Holds a cached summary of one chat partner (name, image, last message, unread count, timestamp)
 * and converts it to and from a compact byte array. toBytes writes the three strings with
 * DataOutputStream.writeUTF and then the two longs; fromBytes reads them back in that same order.
 * Null strings are written as empty strings and read back as null, so the two can't be told apart
 * after a round trip.
 */
package app.chats.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class CachedChatSummary {
    public final String userName, userImage, lastMessage;
    public final long timestamp, unreadCount;

    /**
     * The unread count comes before the timestamp in the parameter list, while the serialized form
     * stores them in the same order.
     */
    public CachedChatSummary(String userName, String userImage, String lastMessage,
                             long unreadCount, long timestamp) {
        this.userName = userName;
        this.userImage = userImage;
        this.lastMessage = lastMessage;
        this.unreadCount = unreadCount;
        this.timestamp = timestamp;
    }

    public static CachedChatSummary fromBytes(byte[] data) {
        // Empty input, including the empty array toBytes returns on failure, yields null rather
        // than an exception.
        if (data == null || data.length == 0) return null;
        try (DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data))) {
            String name = dis.readUTF();
            String image = dis.readUTF();
            String message = dis.readUTF();
            long unread = dis.readLong();
            long timestamp = dis.readLong();

            // An empty string is mapped back to null, so a field stored as null round-trips as
            // null.
            return new CachedChatSummary(
                    name.isEmpty() ? null : name,
                    image.isEmpty() ? null : image,
                    message.isEmpty() ? null : message,
                    unread,
                    timestamp
            );
        } catch (Exception ignored) {
            // Truncated or malformed bytes make a read throw, and the summary is dropped as null.
            return null;
        }
    }

    /**
     * Null-safe check used before caching; a summary with an empty name counts as having no name.
     */
    public static boolean hasUserName(CachedChatSummary s) {
        return s != null && s.userName != null && !s.userName.isEmpty();
    }

    public byte[] toBytes() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (DataOutputStream dos = new DataOutputStream(bos)) {
            // writeUTF takes a null-free string and fails for strings over 65535 encoded bytes,
            // which lands in the catch below.
            dos.writeUTF(userName != null ? userName : "");
            dos.writeUTF(userImage != null ? userImage : "");
            dos.writeUTF(lastMessage != null ? lastMessage : "");
            dos.writeLong(unreadCount);
            dos.writeLong(timestamp);
            return bos.toByteArray();
        } catch (Exception e) {
            // Callers get an empty array, never null, when encoding fails.
            return new byte[0];
        }
    }
}
