/*
 * Calls the ResultCallback's onFailure when run, so that a failure can be posted to a thread.
 */
package app.chat.messageui;

public final class ErrorRunnable implements Runnable {
    public final ResultCallback cb;

    public ErrorRunnable(ResultCallback cb, Exception e, int kind) {
        this.cb = cb;
    }

    @Override public void run() { cb.onFailure(); }
}
