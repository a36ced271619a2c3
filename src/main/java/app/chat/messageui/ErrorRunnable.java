package app.chat.messageui;

public final class ErrorRunnable implements Runnable {
    public final ResultCallback cb;
    public final Exception e;
    public final int kind;

    public ErrorRunnable(ResultCallback cb, Exception e, int kind) {
        this.cb = cb;
        this.e = e;
        this.kind = kind;
    }

    @Override public void run() { cb.onFailure(); }
}
