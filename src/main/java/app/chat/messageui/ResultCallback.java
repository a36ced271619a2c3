package app.chat.messageui;

/** Outcome of one request of the message screen; onSuccess gets the result or null. */
public interface ResultCallback {
    void onSuccess(Object result);

    void onFailure();
}
