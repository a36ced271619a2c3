/*
 * Inflates activity_message without a parent and looks up each view of the chat screen once by id,
 * keeping them in final fields. A field is null when its id is missing from the inflated layout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.saudidating.R;
import com.chat.saudidating.java.Circle;

/** Views of the chat screen (activity_message). */
public final class ActivityMessageBinding {
    public final View root;
    public final Toolbar toolbar;
    public final TextView titleText, subtitleText;
    public final Circle avatar;
    public final RecyclerView recyclerView;
    // The input bar: attach button, text and send button.
    public final View loadingContainer, firstButton, secondButton;
    public final EditText messageText;

    public ActivityMessageBinding(View root) {
        this.root = root;
        toolbar = root.findViewById(R.id.toolbar);
        titleText = root.findViewById(R.id.titleText);
        subtitleText = root.findViewById(R.id.subtitleText);
        avatar = root.findViewById(R.id.avatar);
        recyclerView = root.findViewById(R.id.recyclerView);
        loadingContainer = root.findViewById(R.id.loadingContainer);
        firstButton = root.findViewById(R.id.firstButton);
        secondButton = root.findViewById(R.id.secondButton);
        messageText = root.findViewById(R.id.messageText);
    }

    public static ActivityMessageBinding inflate(LayoutInflater inflater) {
        // No parent is given, so setContentView supplies the root's layout params.
        return new ActivityMessageBinding(inflater.inflate(R.layout.activity_message, null, false));
    }

    /**
     * Returns the same view as the public root field.
     */
    public View getRoot() { return root; }
}
