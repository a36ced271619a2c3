package chat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keys with the row index each one sits at; ActionRunnable kind 9 refreshes every key that has a
 * row. A negative index marks a key that is tracked but has no row. The message cache extends it.
 */
public abstract class ItemPositions {
    public final Map<String, Integer> positions = new ConcurrentHashMap<>();

    public abstract void refresh(Integer index, String key);
}
