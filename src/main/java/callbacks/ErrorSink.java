package callbacks;

import app.chat.messageui.UploadCallbacks;

/** An image upload failed; the owning pick callback hides the dialog and tells the user. */
public final class ErrorSink {
    public final Object owner;

    public ErrorSink(Object owner, int kind) {
        this.owner = owner;
    }

    public void fail(String msg) {
        ((UploadCallbacks) owner).onPickError(msg);
    }
}
