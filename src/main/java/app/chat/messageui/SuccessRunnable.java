package app.chat.messageui;

public final class SuccessRunnable implements Runnable {
    public final ResultCallback cb;
    public final int kind;

    public SuccessRunnable(ResultCallback cb, int kind) {
        this.cb = cb;
        this.kind = kind;
    }

    @Override public void run() { cb.onSuccess(null); }
}
