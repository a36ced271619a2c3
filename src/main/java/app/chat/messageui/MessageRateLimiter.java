package app.chat.messageui;

import android.content.Context;

/**
 * The tables MessageActivity.isRateLimited reads, one per process; every access holds its lock.
 * At most 15 sends within BURST ms (a ring of 16 times); within WINDOW ms at most 15 peers and 15
 * distinct texts, each text sent to at most 4 peers. BURST is the shorter, or the peer limit could never
 * be reached before the send limit. Peers and texts sit in open-addressed tables of CAP slots.
 */
public final class MessageRateLimiter {
    public static final long WINDOW = 60_000L, COOLDOWN = 5_000L, BURST = 10_000L;
    public static final int CAP = 32;
    public static volatile MessageRateLimiter instance;

    public long lastCleanup, blockedUntil;
    public final long[] recentTimes = new long[16];
    public int recentStart, recentCount;

    public String[] senderKeys = new String[CAP];
    public int[] senderHashes = new int[CAP];
    public long[] senderTimes = new long[CAP];
    public int senderCount;

    public boolean[] messageUsed = new boolean[CAP];
    public int[] messageHashes = new int[CAP];
    public String[] messageTexts = new String[CAP];
    public long[] messageTimes = new long[CAP];
    public int[] messageSenderCounts = new int[CAP];
    public String[] messageSenders = new String[CAP * 4];
    public int messageCount;

    // The Context is not kept: this instance outlives every screen.
    public MessageRateLimiter(Context context) {}

    public void startCooldown(long now) {
        blockedUntil = now + COOLDOWN;
    }

    public int senderSlot(int hash, String key) {
        int i = (hash ^ hash >>> 16) & (CAP - 1);
        while (senderKeys[i] != null && !(senderHashes[i] == hash && senderKeys[i].equals(key))) i = (i + 1) & (CAP - 1);
        return i;
    }

    public int messageSlot(int textHash, String message) {
        int i = (textHash ^ textHash >>> 16) & (CAP - 1);
        while (messageUsed[i] && !(messageHashes[i] == textHash
                && messageTexts[i].trim().equalsIgnoreCase(message.trim()))) i = (i + 1) & (CAP - 1);
        return i;
    }

    public void cleanup(long now) {
        while (recentCount > 0 && now - recentTimes[recentStart] >= BURST) {
            recentStart = (recentStart + 1) & 15;
            recentCount--;
        }
        // Both tables are rebuilt from their live entries, since a hole would cut a probe chain.
        String[] keys = senderKeys;
        int[] hashes = senderHashes;
        long[] times = senderTimes;
        senderKeys = new String[CAP];
        senderHashes = new int[CAP];
        senderTimes = new long[CAP];
        senderCount = 0;
        for (int i = 0; i < CAP; i++) {
            if (keys[i] == null || now - times[i] >= WINDOW) continue;
            int s = senderSlot(hashes[i], keys[i]);
            senderKeys[s] = keys[i];
            senderHashes[s] = hashes[i];
            senderTimes[s] = times[i];
            senderCount++;
        }
        boolean[] used = messageUsed;
        int[] mHashes = messageHashes, counts = messageSenderCounts;
        String[] texts = messageTexts, senders = messageSenders;
        long[] mTimes = messageTimes;
        messageUsed = new boolean[CAP];
        messageHashes = new int[CAP];
        messageTexts = new String[CAP];
        messageTimes = new long[CAP];
        messageSenderCounts = new int[CAP];
        messageSenders = new String[CAP * 4];
        messageCount = 0;
        for (int i = 0; i < CAP; i++) {
            if (!used[i] || now - mTimes[i] >= WINDOW) continue;
            int s = messageSlot(mHashes[i], texts[i]);
            messageUsed[s] = true;
            messageHashes[s] = mHashes[i];
            messageTexts[s] = texts[i];
            messageTimes[s] = mTimes[i];
            messageSenderCounts[s] = counts[i];
            System.arraycopy(senders, i * 4, messageSenders, s * 4, 4);
            messageCount++;
        }
    }
}
