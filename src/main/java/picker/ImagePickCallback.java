/*
 * Receives the outcome of one image pick: the chosen Uri, an error text, or a cancel.
 */
package picker;

import android.net.Uri;

public interface ImagePickCallback {
    void onImagePicked(Uri uri);

    void onPickError(String errorMessage);

    void onCancel();
}
