package cache2;

/**
 * Sizes of the chat cache's pools and how long a cached summary is kept.
 */
public final class CacheLimits {
    public final int streamPoolSize, listPoolSize;
    public final long summaryMaxAgeMs;

    public CacheLimits(int streamPoolSize, int listPoolSize, long summaryMaxAgeMs) {
        this.streamPoolSize = streamPoolSize;
        this.listPoolSize = listPoolSize;
        this.summaryMaxAgeMs = summaryMaxAgeMs;
    }
}
