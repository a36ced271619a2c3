package app.cards;

import androidx.core.util.Pools;

import java.util.HashMap;

/** Reuses the small document maps of the card writes; Firestore copies a map at set(), so it can come back before commit. */
public final class MapPool {

    public final Pools.SynchronizedPool<HashMap<String, Object>> pool = new Pools.SynchronizedPool<>(8);

    public HashMap<String, Object> obtain() {
        HashMap<String, Object> m = pool.acquire();
        return m != null ? m : new HashMap<>();
    }

    public void release(HashMap<String, Object> m) {
        m.clear();
        pool.release(m);
    }
}
