/*
 * Gets a block check's result, or an error message instead.
 */
package blocking;

public interface BlockStatusCallback {
    void onError(String error);

    void onBlockStatus(boolean byPeer, boolean bySelf);
}
