/*
 * Gathers the fragment's deferred steps in one Runnable chosen by mode. Mode 0 sets up the card
 * stack, its animations and the button handlers once the fragment is ready. Mode 1 starts the
 * profile load, and its ProfileLoader goes on to the cached liked and noped reads. Mode 2 starts a
 * card load guarded by loadState. Later modes advance, swipe up for a super like, reload
 * preferences, reset or force the load, and any mode above 7 posts a toast.
 */
package app.cards;

import app.swipe.SwipeAnimBuilder;
import app.swipe.SwipeDirection;
import app.swipe.InterpolatorBuilder;
import app.cache.SwipeAnimation;
import app.profile.ProfileSuccessListener;
import app.cache.ProfileFailureListener;

import android.content.Context;
import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;

import com.chat.saudidating.java.Ripple;
import com.chat.saudidating.java.cards.CardsLayout;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;

import java.util.concurrent.atomic.AtomicInteger;

public final class CardsAction implements Runnable {

    public final int mode;
    public final CardsFragment host;

    public CardsAction(CardsFragment host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public void run() {
        final CardsFragment host = this.host;
        final String[] CACHE = CardsFragment.STRINGS;

        switch (mode) {
            case 0: {
                if (!host.isReady()) return;

                host.cardsLayout = new CardsLayout(host.requireContext(), host);
                host.cardsLayout.maxShow = 1;
                host.cardsLayout.stackMode = 2;
                host.cardsLayout.maxDegree = 30.0F;
                int stackSize = host.cardsLayout.stackSize;
                // degreeStep spreads the 30 degrees over the stack, so stackSize 3 gives 10
                // degrees per card. An empty stack leaves degreeStep unchanged instead of dividing
                // by zero.
                if (stackSize > 0) {
                    host.cardsLayout.degreeStep = 30.0F / stackSize;
                }

                SwipeAnimBuilder leftBuilder = new SwipeAnimBuilder();
                leftBuilder.direction = SwipeDirection.Left;
                leftBuilder.duration = 500;
                host.leftAnim = leftBuilder.build();

                SwipeAnimBuilder rightBuilder = new SwipeAnimBuilder();
                rightBuilder.direction = SwipeDirection.Right;
                rightBuilder.duration = 500;
                host.rightAnim = rightBuilder.build();

                SwipeAnimBuilder topBuilder = new SwipeAnimBuilder();
                topBuilder.direction = SwipeDirection.Top;
                topBuilder.duration = 500;
                host.topAnim = topBuilder.build();

                InterpolatorBuilder interpolatorBuilder = new InterpolatorBuilder();
                interpolatorBuilder.duration = 200;
                DecelerateInterpolator interpolator = InterpolatorBuilder.INTERPOLATOR;
                // This 200 ms animator is the one UnmatchRunnable puts on the layout before it
                // scrolls a card back on rewind.
                SwipeAnimation anim = new SwipeAnimation(interpolatorBuilder.direction, 200, interpolator, 3);
                host.swipeAnimator = anim;

                // With no binding there is no view to wire up, but the layout and animations built
                // above are still kept on host.
                if (host.binding != null) {
                    host.binding.cardsList.setLayoutManager(host.cardsLayout);
                    host.binding.passButton.setOnClickListener(new CardClickHandler(host, 0));
                    host.binding.likeButton.setOnClickListener(new CardClickHandler(host, 1));
                    host.binding.superLikeButton.setOnClickListener(new CardClickHandler(host, 2));
                    host.binding.rewindButton.setOnClickListener(new CardClickHandler(host, 3));
                    // These mode numbers are the ones CardClickHandler switches on.
                    host.binding.matchesButton.setOnClickListener(new CardClickHandler(host, 4));

                    Ripple ripple = host.binding.rippleView;
                    // The ripple starts only when it is not already running, so repeating this
                    // step doesn't reset its start time.
                    if (!ripple.animating) {
                        ripple.startTime = SystemClock.uptimeMillis();
                        ripple.animating = true;
                        ripple.postInvalidateOnAnimation();
                    }
                }
                break;
            }
            case 1: {
                FirebaseFirestore db = host.db;
                // The cache read and the server read both start before any result arrives. The
                // cache read's success and failure listeners each get the pending server task and
                // the mode 0 ProfileLoader that applies a profile snapshot.
                if (!host.isCurrent()) return;
                Task<DocumentSnapshot> cacheTask = db.collection(CACHE[0]).document(host.uid).get(Source.CACHE);
                Task<DocumentSnapshot> serverTask = host.db.collection(CACHE[0]).document(host.uid).get();
                ProfileLoader loader = new ProfileLoader(host, 0);

                cacheTask.addOnSuccessListener(new ProfileSuccessListener(host, loader, serverTask, "Failed to load profile"))
                        .addOnFailureListener(new ProfileFailureListener(host, serverTask, loader, "Failed to load profile", 1));
                break;
            }
            case 2: {
                AtomicInteger ls = host.loadState;
                int current = ls.get();
                // compareAndSet from 0 or 2 to 1 lets only one caller start loadCards. If the
                // fragment is not ready or another load holds the state, the empty state shows
                // only when there are no users at all.
                if (host.isReady() && (current == 0 || current == 2) && ls.compareAndSet(current, 1)) {
                    host.loadCards();
                } else if (host.users.isEmpty()) {
                    host.showEmptyState();
                }
                break;
            }
            case 3: {
                host.advance();
                break;
            }
            case 4: {
                CardsFragment f = host;
                // DataTask mode 0 posts this for a super like. The card leaves upward and the
                // index moves on, but not while another swipe is still animating.
                if (!f.isSwiping()) {
                    f.swipe(SwipeDirection.Top);
                    f.advance();
                }
                break;
            }
            case 5: {
                CardsFragment.reloadPreferences(host);
                break;
            }
            case 6: {
                // Only state 2 goes back to 0, and any other state is left alone.
                host.loadState.compareAndSet(2, 0);
                break;
            }
            case 7: {
                // Unlike mode 2, this calls loadCards without checking or setting loadState.
                host.loadCards();
                break;
            }
            default: {
                Context ctx = host.getContext();
                // Mode 8, which ProfileSnapshotListener posts after its commit, ends here. A
                // fragment without a context shows nothing.
                if (ctx != null) CardsFragment.MAIN_HANDLER.post(new ToastRunnable(ctx, 0));
                break;
            }
        }
    }
}
