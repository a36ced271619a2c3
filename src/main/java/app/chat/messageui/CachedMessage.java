package app.chat.messageui;

/** A message as kept in MessageCache: the time in ms plus the document's strings. */
public final class CachedMessage {
    public long timeMillis;
    public String id, sender, receiver, message, image, seenChat;
    public byte hasImage;
    public boolean seen;
}
