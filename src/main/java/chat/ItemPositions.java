package chat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keys with an index; ActionRunnable kind 9 refreshes every key whose index is not negative (a
 * negative one marks a key tracked but skipped). The message cache extends it.
 */
public abstract class ItemPositions {
    public final Map<String, Integer> positions = new ConcurrentHashMap<>();

    public abstract void refresh(Integer index, String key);
}
