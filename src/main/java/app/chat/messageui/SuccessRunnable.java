/*
 * When run, reports success with a null result to its callback.
 */
package app.chat.messageui;

public final class SuccessRunnable implements Runnable {
    public final ResultCallback cb;

    public SuccessRunnable(ResultCallback cb, int kind) {
        this.cb = cb;
    }

    @Override public void run() { cb.onSuccess(null); }
}
