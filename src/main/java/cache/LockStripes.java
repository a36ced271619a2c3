package cache;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A fixed set of read-write locks; a key's hash masked by mask picks its lock.
 */
public final class LockStripes {
    public final int mask;
    public final ReentrantReadWriteLock[] locks;

    // stripes must be a power of two for the mask to cover every lock.
    public LockStripes(int stripes) {
        mask = stripes - 1;
        locks = new ReentrantReadWriteLock[stripes];
        for (int i = 0; i < stripes; i++) locks[i] = new ReentrantReadWriteLock();
    }
}
