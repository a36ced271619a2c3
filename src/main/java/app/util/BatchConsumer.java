package app.util;

/** Takes one value (a WriteBatch to fill, or a loaded snapshot); declares no checked exception, so callers need no try. */
public interface BatchConsumer {
    void accept(Object value);
}
