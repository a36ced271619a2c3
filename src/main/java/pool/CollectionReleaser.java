package pool;

import cache.BufferPool;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The list and set pools of the posts loads. A buffer is emptied when it comes back, since
 * collectPosts appends to whatever it is given.
 */
public final class CollectionReleaser {
    public final BufferPool listPool = new BufferPool(4, ArrayList::new);
    public final BufferPool setPool = new BufferPool(2, HashSet::new);

    public void releaseList(ArrayList list) {
        list.clear();
        listPool.release(list);
    }

    public void releaseSet(HashSet set) {
        set.clear();
        setPool.release(set);
    }
}
