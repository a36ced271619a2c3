/*
 * Reports one image-upload problem through an ErrorSink. Kind 0 shows a toast on the activity of
 * the sink's owner. Kinds 1 to 5 and any other kind pass a fixed message to ErrorSink.fail.
 */
package app.chat.messageui;

import callbacks.ErrorSink;

import com.chat.saudidating.Message.MessageActivity;

/**
 * Runnable that reports an image upload problem through an {@link ErrorSink},
 * selected by kind.
 */
public final class UploadErrorTask implements Runnable {
    public final int kind;
    public final ErrorSink sink;

    public UploadErrorTask(ErrorSink errorSink, int k) {
        kind = k;
        sink = errorSink;
    }

    @Override public final void run() {
        ErrorSink t = sink;
        switch (kind) {
            // The cast requires the sink's owner to be an UploadCallbacks, as it is for the sink
            // built in onImagePicked.
            case 0: MessageActivity activity = ((UploadCallbacks)
                t.owner).activity;
                activity.showToastById(
                2131886418);
                break;
            case 1: t.fail("Failed to get download URL"); break;
            case 2: t.fail("Failed to load image"); break;
            case 3: t.fail("Failed to compress image"); break;
            case 4: t.fail("Out of memory"); break;
            case 5: t.fail("Processing failed");break;
            default: t.fail("Failed to upload image");
        }
    }
}
