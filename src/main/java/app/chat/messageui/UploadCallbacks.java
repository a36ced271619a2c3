package app.chat.messageui;

import android.net.Uri;

import cache.UploadTask;
import callbacks.ErrorSink;

import com.chat.saudidating.Message.MessageActivity;

import java.util.concurrent.ExecutorService;

import picker.ImagePickCallback;

/**
 * Image pick and upload callbacks plus result callbacks of the message screen,
 * selected by kind.
 */
public final class UploadCallbacks
        implements ImagePickCallback, ResultCallback {
    public final int kind;
    public final MessageActivity activity;

    public UploadCallbacks(MessageActivity a, int k) {
        kind = k;
        this.activity = a;
    }

    /** Invoked by the image picker with the selected image Uri. */
    @Override
    public void onImagePicked(Uri imageUri) {
        // The loading dialog is shown before the upload is submitted. The error and cancel
        // callbacks dismiss it.
        this.activity.showLoadingDialog(
                this.activity.getString(2131886872));
        HandlerQueue uploadTasks =  this.activity.uploadTasks;
        // The uid is read at pick time and passed to the upload task.
        final String uid = this.activity.currentUid;
        // The sink's owner is this callback. UploadErrorTask kind 0 casts it back to reach the
        // activity.
        final ErrorSink errorSink = new ErrorSink(this, 22);
        ((ExecutorService) uploadTasks.executor).submit(new UploadTask(
        uploadTasks,
        this.activity, imageUri,
                errorSink,
        uid));
    }

    /** Hides the processing dialog and shows the error. */
    @Override
    public void onPickError(String errorMessage) {
        this.activity.dismissLoadingDialog();
        this.activity.showToast(errorMessage);
    }

    /** Hides the processing dialog. */
    @Override
    public void onCancel() {
        this.activity.dismissLoadingDialog();
    }

    @Override
    public void onFailure() {
        // Only kind 1 dismisses the loading dialog on failure. Other kinds only show a toast.
        switch (kind) {
            case 1:
                this.activity.dismissLoadingDialog();
                this.activity.showToastById(2131886376);
                return;
            default:
                this.activity.showToastById(2131886420);
        }
    }

    @Override
    public void onSuccess(Object result) {
        switch (kind) {
            case 1:
                this.activity.dismissLoadingDialog();
                try {
                    // Exceptions from finish() are ignored.
                    this.activity.finish();
                } catch (Exception e) {}
                return;
            default:
                // The known-status flag is cleared before the block state is checked again.
                this.activity.blockStatusKnown = false;
                this.activity.showToastById(2131887151);
                this.activity.checkIfBlocked();
        }
    }

}
