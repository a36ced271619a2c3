package listeners;

/**
 * Told when a page load starts and ends; message is "network" for connection failures.
 */
public interface LoadStatusListener {
    void onLoadStatus(boolean loading, boolean error, String message);
}
