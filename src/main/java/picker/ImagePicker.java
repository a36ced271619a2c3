package picker;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Launches an image chooser and hands the picked Uri to the callback. Built while the activity is
 * constructed, the only time registerForActivityResult is allowed.
 */
public final class ImagePicker implements ActivityResultCallback<ActivityResult> {
    public final ImagePickCallback cb;
    public final ActivityResultLauncher<Intent> launcher;

    public ImagePicker(ComponentActivity activity, ImagePickCallback cb) {
        this.cb = cb;
        launcher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this);
    }

    @Override public void onActivityResult(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK) cb.onCancel();
        else if (result.getData() == null || result.getData().getData() == null) cb.onPickError("No image selected");
        else cb.onImagePicked(result.getData().getData());
    }
}
