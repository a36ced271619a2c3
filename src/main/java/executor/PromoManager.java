package executor;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.Objects;

/**
 * Decides whether upgrade promos may show, from the user's purchase records
 * (users/{uid}/purchases). The last answer is kept on the device, so it is known at once on the
 * next start.
 */
public final class PromoManager implements OnCompleteListener<QuerySnapshot> {
    public SharedPreferences prefs;
    public String uid;
    /** Null until a purchase read for uid has answered. */
    public Boolean paid;
    public Runnable done;

    /** Re-reads the purchases of uid; done, if any, runs once the answer is in. */
    public void refresh(Context context, FirebaseFirestore firestore, String uid, Runnable done) {
        prefs = context.getApplicationContext().getSharedPreferences("promo_prefs", Context.MODE_PRIVATE);
        if (!Objects.equals(uid, this.uid)) {
            paid = uid != null && prefs.contains("paid_" + uid) ? prefs.getBoolean("paid_" + uid, false) : null;
        }
        this.uid = uid;
        this.done = done;
        if (uid == null) return;
        firestore.collection("users").document(uid).collection("purchases").get().addOnCompleteListener(this);
    }

    @Override
    public void onComplete(Task<QuerySnapshot> task) {
        if (task.isSuccessful() && uid != null) {
            paid = !task.getResult().isEmpty();
            prefs.edit().putBoolean("paid_" + uid, paid).apply();
        }
        if (done != null) done.run();
    }

    /** A paying user sees no promos. */
    public boolean isHidden() {
        return Boolean.TRUE.equals(paid);
    }

    /** Signed out, nothing can be bought. */
    public boolean isSuppressed() {
        return uid == null;
    }

    /** Not yet known to be unpaid: promos show less often. */
    public boolean isReduced() {
        return paid == null;
    }
}
