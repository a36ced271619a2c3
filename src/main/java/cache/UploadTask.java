/*
 * Each step stops the run on failure and posts its own UploadErrorTask kind: 4 for running out of
 * memory while decoding or compressing, 2 for an unreadable image, 3 when compress returns false,
 * 5 for another compress error, 6 for a failed upload and 1 for a missing download URL. The upload
 * sits in activity.uploads only while it is awaited. Tasks.await blocks this thread, so run must
 * stay off the main thread.
 */
package cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import app.chat.messageui.ActivityTask;
import app.chat.messageui.HandlerQueue;
import app.chat.messageui.UploadErrorTask;

import callbacks.ErrorSink;

import com.chat.saudidating.Message.MessageActivity;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * On the upload executor: decodes the picked image at most MAX_SIDE px wide or high, compresses it to
 * JPEG, uploads it to chat_images/{uid}/ and sends its download URL as an image message. Each failing
 * step posts its UploadErrorTask kind to the main thread.
 */
public final class UploadTask implements Runnable {
    /**
     * Sampling works in powers of two, so the decoded side can end well under this bound.
     */
    public static final int MAX_SIDE = 1280;

    public final HandlerQueue mgr;
    public final MessageActivity activity;
    public final Uri uri;
    public final ErrorSink sink;
    public final String uid;

    public UploadTask(HandlerQueue mgr, MessageActivity activity, Uri uri, ErrorSink sink, String uid) {
        this.mgr = mgr;
        this.activity = activity;
        this.uri = uri;
        this.sink = sink;
        this.uid = uid;
    }

    @Override public void run() {
        byte[] jpeg;
        Bitmap bitmap;
        try {
            // Errors other than running out of memory leave bitmap null and report kind 2, as an
            // image without a size does.
            bitmap = decode();
        } catch (OutOfMemoryError e) {
            fail(4);
            return;
        } catch (Exception e) {
            bitmap = null;
        }
        if (bitmap == null) { fail(2); return; }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // JPEG quality is 80 of 100.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            // The bitmap is recycled before ok is checked, as it is not needed either way.
            bitmap.recycle();
            if (!ok) { fail(3); return; }
            jpeg = out.toByteArray();
        } catch (OutOfMemoryError e) {
            fail(4);
            return;
        } catch (Exception e) {
            fail(5);
            return;
        }
        // The upload time in milliseconds names the file, inside the sender's uid folder.
        StorageReference ref = FirebaseStorage.getInstance().getReference()
                .child("chat_images/" + uid + "/" + System.currentTimeMillis() + ".jpg");
        com.google.firebase.storage.UploadTask upload = ref.putBytes(jpeg);
        // The finally below removes the upload from activity.uploads whether it succeeds or fails.
        activity.uploads.add(upload);
        try {
            // Blocks until the upload ends and throws if it fails or the wait is interrupted.
            Tasks.await(upload);
        } catch (Exception e) {
            fail(6);
            return;
        } finally {
            activity.uploads.remove(upload);
        }
        Uri url;
        try {
            url = Tasks.await(ref.getDownloadUrl());
        } catch (Exception e) {
            // The upload itself succeeded here; only the URL lookup failed.
            fail(1);
            return;
        }
        // The message carries the download URL string; ActivityTask kind 4 and UploadErrorTask
        // kind 0 are handed to send.
        activity.firestoreHelper.send(activity, uid, activity.peerUid, null, url.toString(), activity.peerName, activity.peerThumb,
                activity.myProfileName, activity.myProfileThumb, new ActivityTask(activity, 4), new UploadErrorTask(sink, 0));
        // Runs on this worker thread as soon as send returns, without waiting for the send to
        // finish.
        activity.dismissLoadingDialog();
    }

    public Bitmap decode() throws Exception {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, o);
        }
        // A size that is not positive means the bounds pass could not read the image, so null
        // comes back and kind 2 follows.
        if (o.outWidth <= 0 || o.outHeight <= 0) return null;
        int sample = 1;
        while (Math.max(o.outWidth, o.outHeight) / sample > MAX_SIDE) sample *= 2;
        o.inJustDecodeBounds = false;
        o.inSampleSize = sample;
        // The stream is opened again because the bounds pass used up the first one.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, o);
        }
    }

    public void fail(int kind) {
        // Errors reach the main thread through mgr.handler; a successful run posts nothing here.
        mgr.handler.post(new UploadErrorTask(sink, kind));
    }
}
