package callbacks;

import app.chat.messageui.UploadCallbacks;

/** Kind 22: an image upload failed; the owning pick callback hides the dialog and tells the user. */
public final class ErrorSink {
    public final Object owner;
    public final int kind;

    public ErrorSink(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    public void fail(String msg) {
        ((UploadCallbacks) owner).onPickError(msg);
    }
}
