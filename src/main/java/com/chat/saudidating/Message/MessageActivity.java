/*
 * Runs a one-to-one chat screen between the signed-in user and a peer whose id arrives in the
 * launching intent. onCreate fills the header from intent extras, asks FirestoreHelper for both
 * profiles, and builds a Firestore query that loadMessages hands to a new MessageAdapter for live
 * updates. onResume replaces the peer profile snapshot listener and onPause removes it, so at most
 * one such listener is open per screen. Block status is read and toggled through a per-user
 * "block" subcollection, sends are checked against a process-wide MessageRateLimiter, and onResume
 * may lay a one-off upsell overlay over the window. onDestroy stops the adapter, drops every
 * pending handler task, cancels this screen's uploads and releases view references, and later
 * calls see this through isUnavailable.
 */
package com.chat.saudidating.Message;

import cache.VisibilityTracker;
import cache.ConsumeClickListener;
import cache.MenuRefreshTask;

import databinding.ActivityMessageBinding;

import executor.PromoClickListener;
import executor.PromoCloseListener;
import executor.PromoManager;
import executor.PromoManagerHolder;
import executor.PromoOverlayView;
import executor.PromoPulseAnimator;
import executor.PromoRevealAnimator;
import executor.PromoStyles;
import executor.PromoTextShimmer;

import listeners.BlockStatusListener;

import tasks.CacheTask;

import app.cards.DataTask;

import app.chat.messageui.ActivityCallbacks;
import app.chat.messageui.ActivityTask;
import app.chat.messageui.BlockCheckFailureListener;
import app.chat.messageui.BlockFailureListener;
import app.chat.messageui.BlockStateCallback;
import app.chat.messageui.BlockSuccessListener;
import app.chat.messageui.ChatHeaderCallbacks;
import app.chat.messageui.ClickAction;
import app.chat.messageui.FirestoreHelper;
import app.chat.messageui.HandlerQueue;
import app.chat.messageui.MessageAdapter;
import app.chat.messageui.MessageCallbacks;
import app.chat.messageui.ImageLoader;
import app.chat.messageui.MessageRateLimiter;
import app.chat.messageui.ProfileSnapshotListener;
import app.chat.messageui.UploadCallbacks;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chat.saudidating.Extend.SubscriptionActivity;
import com.chat.saudidating.R;
import com.chat.saudidating.java.Circle;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FieldPath;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import picker.ImagePicker;
import com.google.firebase.storage.UploadTask;

import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The onTrimMemory and onLowMemory overrides below pass the memory level to both the adapter's
 * cache and Glide's memory cache.
 */
public final class MessageActivity extends AppCompatActivity
        implements ComponentCallbacks2 {

    /**
     * Static, so code outside any instance can read it. In this class only onCreate and onDestroy
     * write it.
     */
    public static String currentPeerId;

    public ActivityMessageBinding binding;
    public MessageAdapter messageAdapter;
    public Query conversationQuery;
    public FirestoreHelper firestoreHelper;
    public RequestManager glideRequests;

    public String currentUid;
    public String peerUid;
    public String peerName;
    public String peerThumb;
    public String peerStatus;
    public String myProfileName;
    public String myProfileThumb;

    public volatile int pendingCount = 0;
    /**
     * Bound to the main looper, so tasks posted here from worker threads run where views may be
     * touched. onDestroy drops all of its pending tasks in one call.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards checkIfBlocked so that at most one block check is running.
     */
    public final AtomicBoolean checkingBlock = new AtomicBoolean(false);
    /**
     * Set only in onDestroy. isUnavailable reads it so late callbacks stop touching the screen.
     */
    public final AtomicBoolean isDestroyed = new AtomicBoolean(false);
    public boolean isBlocked;
    public AlertDialog loadingDialog;
    public TextView loadingText;
    /**
     * Once true, loadMessages returns at once. In this class only onDestroy sets it back to false,
     * so a load that started the adapter is not repeated.
     */
    public final AtomicBoolean isLoadingMessages = new AtomicBoolean(false);
    /**
     * A single instance shared by every chat screen. The uploads list below holds this screen's
     * own tasks.
     */
    public final HandlerQueue uploadTasks = HandlerQueue.getInstance();
    // This screen's Storage uploads in flight; other chat screens share the queue but not these.
    public final java.util.List<UploadTask> uploads = new java.util.concurrent.CopyOnWriteArrayList<>();
    /**
     * Held from onCreateOptionsMenu until onDestroy clears it. It stays null if the menu was never
     * created.
     */
    public Menu optionsMenu;
    /**
     * When true, checkIfBlocked skips the Firestore read and applies the isBlocked and
     * isBlockedByPeer values already held.
     */
    public boolean blockStatusKnown = false;
    public boolean isBlockedByPeer;
    /**
     * Handle of the delayed task that onCreate posts only when the intent lacked the peer's name
     * or thumbnail. It stays null otherwise.
     */
    public ActivityTask profileTimeout;
    /**
     * The process-wide limiter taken from MessageRateLimiter.instance in onCreate. isRateLimited
     * synchronizes on it because every chat screen uses the same object.
     */
    public MessageRateLimiter spamFilter;


    /**
     * Static and shared by all avatar loads. PREFER_RGB_565 asks for 2 bytes per pixel instead of
     * 4, and a load that takes longer than 10 000 ms fails and the placeholder stays.
     */
    public static final RequestOptions avatarOptions =
            new RequestOptions()
                    .placeholder(R.drawable.newsoruce)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .timeout(10_000);

    /**
     * Built during construction, before onCreate runs, and holds a reference to this screen
     * through its callbacks.
     */
    public final ImagePicker imagePicker =
            new ImagePicker(this, new UploadCallbacks(this, 0));


    /**
     * Dismissal is posted rather than done inline, so callers on any thread can use it. It does
     * nothing when no dialog exists, which is the case when onCreate found no signed-in user.
     */
    public final void dismissLoadingDialog() {
        if (loadingDialog != null && !isFinishing()) {
            Runnable dismissTask = new ActivityTask(this, 7);
            mainHandler.post(dismissTask);
        }
    }

    /**
     * Unlike dismissal, this touches the dialog directly. The menu handlers that call it run on
     * the main thread, and an exception, for example from a window that is gone, is swallowed.
     */
    public final void showLoadingDialog(String message) {
        if (loadingDialog != null && loadingText != null && !isFinishing()) {
            try {
                loadingText.setText(message);
                if (!loadingDialog.isShowing()) loadingDialog.show();
            } catch (Exception ignored) {
            }
        }
    }

    public final void showToastById(int resId) {
        showToast(getString(resId));
    }

    /**
     * Skipped while finishing. That is why the toasts raised during a closing onCreate or onStart
     * can stay silent.
     */
    public final void showToast(final CharSequence msg) {
        if (!isFinishing()) {
            try {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Touches views only on the main thread. A call from any other thread is handed to mainHandler
     * and returns without changing anything.
     */
    public final void updateHeader() {
        if (isUnavailable()) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {

            Runnable task = new ActivityTask(this, 3);
            mainHandler.post(task);
            return;
        }
        try {


            // Only the first word of the name is shown: "Sara Ali" splits on whitespace runs into
            // ["Sara", "Ali"] and shows "Sara". A name with leading whitespace yields an empty
            // first element. A null name shows the _male_ string.
            binding.titleText.setText(peerName != null ? peerName.split("\\s+")[0] : getString(R.string._male_));
            // The literal "thumb" is treated like a missing thumbnail, so loadAvatar gets null and
            // shows the placeholder.
            final String thumb = (peerThumb != null && !"thumb".equals(peerThumb)) ? peerThumb : null;
            loadAvatar(thumb);

            // A null status leaves the subtitle's previous text in place rather than clearing it.
            Object statusObj = peerStatus;
            if (statusObj != null) {
                binding.subtitleText.setText(statusObj.toString());
            }
        } catch (Exception ignored) {}
    }
    /**
     * Needs both the Glide request manager, which onDestroy nulls, and an available screen. Load
     * errors are swallowed.
     */
    public final void loadAvatar(final String url) {
        if (glideRequests != null && !isUnavailable()) {
            try {


                // A null URL loads the placeholder drawable's resource id as the model, so the
                // view still goes through Glide with the shared options. The avatar view must be a
                // Circle, or the cast throws and is swallowed.
                glideRequests.as(Drawable.class).load(url != null ? url : (Object) R.drawable.newsoruce).apply(avatarOptions).into((Circle) binding.avatar);
            } catch (Exception ignored) {
            }
        }
    }



    /**
     * True once onDestroy has nulled the binding, while finishing, or after isDestroyed is set.
     * Every later view update checks this first.
     */
    public final boolean isUnavailable() {
        return binding == null || isFinishing() || isDestroyed.get();
    }
    /**
     * Three cases: blocked by me hides the loading container and toasts blocked_you. Neither side
     * blocking shows the container. Blocked by the peer only hides it and toasts the creator
     * message. isBlocked wins when both flags are set.
     */
    public final void updateBlockState() {
        // The flag is copied before posting, so the menu refresh uses the value at call time even
        // if isBlocked changes before the task runs.
        final boolean state = isBlocked;
        if (isBlocked) {
            if (binding != null) {
                binding.loadingContainer.setVisibility(View.GONE);
            }
            showToastById(R.string.blocked_you);
        } else if (!isBlockedByPeer) {
            if (binding != null) {
                binding.loadingContainer.setVisibility(View.VISIBLE);
            }
        } else {
            if (binding != null) {
                binding.loadingContainer.setVisibility(View.GONE);
            }
            showToastById(R.string.u_re_blocked_from_the_chat_creator);
        }
        mainHandler.post(new MenuRefreshTask(this, state, 4));
    }

    // Returns true (and shows a toast) when the message has to be held back by the rate limiter.
    public final boolean isRateLimited(String senderId, String message) {
        MessageRateLimiter limiter = spamFilter;
        int result;
        evaluation:
        {
            synchronized (limiter) {
                long now = System.currentTimeMillis();
                // Expired entries are purged at most once every 5000 ms, on the first call after
                // the gap. The calls in between work on possibly stale counts.
                if (now - limiter.lastCleanup >= 5000L) {
                    limiter.cleanup(now);
                    limiter.lastCleanup = now;
                }
                // Result codes feed the switch below: 5 means still inside a cooldown, 2 means too
                // many recent sends, 3 means too many distinct senders, 4 means too many senders
                // of one text, and 1 means allowed.
                if (now < limiter.blockedUntil) {
                    result = 5;
                } else if (limiter.recentCount >= 15) {
                    limiter.startCooldown(now);
                    result = 2;
                } else {
                    int senderHash = senderId.hashCode();
                    // The slot is looked up before deciding anything. A slot with no stored key
                    // means this sender is new, and a new sender is refused once 15 are tracked.
                    int senderSlot = limiter.senderSlot(senderHash, senderId);
                    boolean newSender = limiter.senderKeys[senderSlot] == null;
                    if (newSender && limiter.senderCount >= 15) {
                        limiter.startCooldown(now);
                        result = 3;
                    } else {
                        recordSend:
                        {
                            trackMessage:
                            {
                                // A null or empty message skips duplicate-text tracking entirely
                                // but still counts as a send below.
                                if (message != null && !message.isEmpty()) {
                                    // Hash of the trimmed, lower-cased text
                                    int end = message.length();
                                    // Skips chars at or below the space char from both ends, as
                                    // String.trim does. For " Hi " start becomes 1 and end becomes
                                    // 3.
                                    int start;
                                    for (start = 0; start < end && message.charAt(start) <= ' '; start++) {
                                    }
                                    for (; end > start && message.charAt(end - 1) <= ' '; end--) {
                                    }
                                    int textHash = 0;
                                    // Same 31-multiplier scheme as String.hashCode but on
                                    // lower-cased chars: "Hi" gives 104*31 + 105 = 3329, the same
                                    // as "hi", so case and outer whitespace do not make a text
                                    // new.
                                    for (; start < end; start++) {
                                        textHash = textHash * 31 + Character.toLowerCase(message.charAt(start));
                                    }
                                    // Both the hash and the untrimmed message go to messageSlot.
                                    int messageSlot = limiter.messageSlot(textHash, message);
                                    boolean[] used = limiter.messageUsed;
                                    // The same text is already stored. Each text slot owns four
                                    // sender entries, starting at messageSlot * 4 in
                                    // messageSenders.
                                    if (used[messageSlot]) {
                                        // Up to 4 senders are remembered per identical text
                                        int base = messageSlot * 4;
                                        int senders = limiter.messageSenderCounts[messageSlot];
                                        for (int j = 0; j < senders; j++) {
                                            // A sender already listed for this text adds nothing
                                            // here and goes straight to recording the send.
                                            if (limiter.messageSenders[base + j].equals(senderId)) {
                                                break trackMessage;
                                            }
                                        }
                                        // A fifth distinct sender of the same text starts a
                                        // cooldown. The jump to the end skips all recording, so
                                        // the send is not counted.
                                        if (senders >= 4) {
                                            limiter.startCooldown(now);
                                            result = 4;
                                            break evaluation;
                                        }
                                        limiter.messageSenders[base + senders] = senderId;
                                        limiter.messageSenderCounts[messageSlot] = senders + 1;
                                    } else {
                                        int storedMessages = limiter.messageCount;
                                        // A new text when 15 texts are stored jumps past
                                        // recordSend, so the send returns 1 without touching the
                                        // recent-send ring or the sender table.
                                        if (storedMessages >= 15) {
                                            break recordSend;
                                        }
                                        used[messageSlot] = true;
                                        limiter.messageHashes[messageSlot] = textHash;
                                        limiter.messageTexts[messageSlot] = message;
                                        limiter.messageTimes[messageSlot] = now;
                                        limiter.messageSenderCounts[messageSlot] = 1;
                                        limiter.messageSenders[messageSlot * 4] = senderId;
                                        limiter.messageCount = storedMessages + 1;
                                    }
                                }
                            }
                            long[] times = limiter.recentTimes;
                            int first = limiter.recentStart;
                            int recent = limiter.recentCount;
                            // + binds tighter than &, so this is (first + recent) & 15, a 16-entry
                            // ring. With first 14 and recent 3 the time goes to slot 17 & 15 = 1.
                            // recent is below 15 here, so the write never lands on the oldest
                            // entry.
                            times[0xf & first + recent] = now;
                            limiter.recentCount = recent + 1;
                            // Storing the key, hash and time refreshes a known sender's timestamp.
                            // Only a new sender raises senderCount.
                            limiter.senderKeys[senderSlot] = senderId;
                            limiter.senderHashes[senderSlot] = senderHash;
                            limiter.senderTimes[senderSlot] = now;
                            if (newSender) {
                                limiter.senderCount++;
                            }
                        }
                        result = 1;
                    }
                }
            }
        }

        int msgResId;
        // Result 1 falls to default and returns false with no toast. Every other code shows its
        // message and reports the send as held back.
        switch (result) {
            case 2:
                msgResId = R.string.u_ve_exceeded_the_limit_please_try_again_in_5_seconds;
                break;
            case 3:
                msgResId = R.string._u_ve_reached_the_maximum_number_of_message_you_can_send_in_a_minute;
                break;
            case 4:
                msgResId = R.string.u_ve_send_the_same_chat_make_messages;
                break;
            case 5:
                msgResId = R.string.u_ve_exceeded_the_limit;
                break;
            default:
                return false;
        }

        showToastById(msgResId);
        return true;
    }

    /**
     * Inflates the binding before anything else because most steps below reach views through it.
     * Signed-out or peerless starts still run through to the end, and the isUnavailable and uid
     * checks then skip all loading.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityMessageBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());


        // White status bar with dark icons, so they stay readable on it.
        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        new WindowInsetsControllerCompat(window, decorView).setAppearanceLightStatusBars(true);

        glideRequests = Glide.with(this);
        // Every Glide request from this screen inherits the avatar options unless it overrides
        // them.
        glideRequests.setDefaultRequestOptions(avatarOptions);


        FirebaseUser fUser = FirebaseAuth.getInstance().getCurrentUser();
        firestoreHelper = new FirestoreHelper(this);

        // finish() does not stop this method. currentPeerId, the toolbar and the listeners are
        // still set up, while loadingDialog and loadingText stay null.
        if (fUser == null) {
            showToastById(R.string.session_expired);
            finish();
        } else {
            currentUid = fUser.getUid();
            // Double-checked creation under the class lock, so concurrent first screens end up
            // sharing one limiter. It is built with whichever screen gets there first.
            if (MessageRateLimiter.instance == null) {
                synchronized (MessageRateLimiter.class) {
                    if (MessageRateLimiter.instance == null) {
                        MessageRateLimiter.instance = new MessageRateLimiter(this);
                    }
                }
            }
            spamFilter = MessageRateLimiter.instance;
            // Three extras are tried in turn. The first one that is not null names the peer.
            peerUid = getIntent().getStringExtra("user_sender");
            if (peerUid == null) peerUid = getIntent().getStringExtra("user_profile_uid");
            if (peerUid == null) peerUid = getIntent().getStringExtra("userId");

            // These paddings are raw pixels, not dp, so the dialog looks smaller on dense screens.
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setPadding(50, 50, 50, 50);
            ProgressBar progressBar = new ProgressBar(this);
            progressBar.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
            );
            loadingText = new TextView(this);
            loadingText.setPadding(30, 0, 0, 0);
            loadingText.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
            );
            layout.addView(progressBar);
            layout.addView(loadingText);
            layout.setGravity(Gravity.CENTER_VERTICAL);

            // Not cancelable, so back presses do not close it. Only dismissLoadingDialog and
            // onDestroy do.
            loadingDialog = new AlertDialog.Builder(this)
                    .setView(layout)
                    .setCancelable(false)
                    .create();
        }

        // This static always holds the peer of the most recently created instance, even null.
        // onDestroy clears it while it is still this screen's peer.
        currentPeerId = peerUid;

        setSupportActionBar(binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title stays empty because the custom header views show the peer's name.
            actionBar.setTitle("");
            actionBar.show();
        }

        binding.toolbar.setNavigationOnClickListener(
                new ClickAction(this, 0)
        );

        LinearLayoutManager lm = new StableLinearLayoutManager(this);
        // stackFromEnd anchors the list at the bottom, so the last item of the ascending query,
        // the newest message, sits nearest the input.
        lm.setStackFromEnd(true);
        binding.recyclerView.setLayoutManager(lm);
        binding.recyclerView.setVisibility(View.VISIBLE);

        // These extras must be read before updateHeader, which renders them at once. Any of them
        // may be null until the profile loads arrive.
        peerName = getIntent().getStringExtra("user_profile_name");
        peerThumb = getIntent().getStringExtra("user_profile_thumb");
        peerStatus = getIntent().getStringExtra("user_profile_status");


        updateHeader();
        binding.firstButton.setOnClickListener(
                new ClickAction(this, 1)
        );


        binding.secondButton.setOnClickListener(
                new ClickAction(this, 2)
        );
        // One listener instance serves the name, the status and the avatar, so a tap anywhere on
        // the header does the same thing.
        ClickAction headerClickListener = new ClickAction(this, 3);

        binding.titleText.setOnClickListener(headerClickListener);
        binding.subtitleText.setOnClickListener(headerClickListener);
        binding.avatar.setOnClickListener(headerClickListener);


        if (!isUnavailable()) {

            // A signed-in user with no peer id from any of the three extras is told the user is
            // invalid and the screen closes.
            if (peerUid == null) {
                showToastById(R.string.invalid_user);
                finish();
            } else {
                if (myProfileName == null || myProfileThumb == null) {

                    firestoreHelper.loadProfile(
                            currentUid,
                            new ChatHeaderCallbacks(this, 0)
                    );
                }
                // The 5000 ms task is armed only when the intent left the peer's name or thumbnail
                // unknown.
                if (peerName == null || peerThumb == null) {
                    profileTimeout = new ActivityTask(this, 1);
                    mainHandler.postDelayed(profileTimeout, 5_000);
                }

                // The peer profile is requested even when the intent supplied every field.
                firestoreHelper.loadProfile(
                        peerUid,
                        new ActivityCallbacks(this, 0)
                );
            }
        }
        // Called on every path. It returns at once when either uid is null or the screen is
        // finishing.
        initConversation();
    }

    /**
     * Runs again after each return to the foreground, so the block check repeats on every start.
     */
    @Override
    public final void onStart() {
        super.onStart();
        // A screen that onCreate already closed may still get here; showToast stays silent while
        // it finishes.
        if (currentUid == null || peerUid == null) {
            showToastById(R.string.session_expired);
            finish();
            return;
        }

        // onCreate's earlier finish still leaves this method running, so the guard keeps a closing
        // screen from querying.
        if (!isFinishing()) checkIfBlocked();
    }

    /**
     * Keeps the menu for later use and posts a refresh using the current block flag, so the block
     * item reflects state known before the menu existed.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_in_chat, menu);

        optionsMenu = menu;

        final boolean state = isBlocked;

        mainHandler.post(new MenuRefreshTask(this, state, 4));

        return true;
    }

    /**
     * Each branch returns true to mark the item handled. Unknown ids fall through to the
     * superclass.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Clear and delete submit the same DataTask kind, but clear passes (me, peer, true) while
        // delete passes (peer, me, false), with different callbacks. Both show the loading dialog
        // first.
        if (item.getItemId() == R.id.action_clear) {
            showLoadingDialog(getString(R.string.loading));
            firestoreHelper.worker.submit(
                    new DataTask(firestoreHelper, currentUid, peerUid, true,
                            new UploadCallbacks(this, 1), 2), 5);
            return true;
        } else if (item.getItemId() == R.id.action_delete) {
            showLoadingDialog(getString(R.string.loading));
            firestoreHelper.worker.submit(
                    new DataTask(firestoreHelper, peerUid, currentUid, false,
                            new ChatHeaderCallbacks(this, 1), 2), 5);
            return true;
        } else if (item.getItemId() == R.id.action_block) {
            // A missing uid consumes the tap without doing anything.
            if (currentUid == null || peerUid == null) return true;

            // Toggles the document users/{me}/block/{peer}. Deleting it unblocks, and writing an
            // empty map creates it to block, so the document's existence is the block flag.
            if (isBlocked) {

                UploadCallbacks callbacks = new UploadCallbacks(this, 2);
                firestoreHelper.firestore.collection("users").document(currentUid)
                        .collection("block").document(peerUid).delete()
                        .addOnSuccessListener(new BlockSuccessListener(callbacks, 1))
                        .addOnFailureListener(new BlockFailureListener(callbacks, 1));
            } else {

                ActivityCallbacks callbacks = new ActivityCallbacks(this, 1);
                firestoreHelper.firestore.collection("users").document(currentUid)
                        .collection("block").document(peerUid).set(new HashMap<>())
                        .addOnSuccessListener(new BlockSuccessListener(callbacks, 0))
                        .addOnFailureListener(new BlockFailureListener(callbacks, 0));
            }
            return true;
        } else if (item.getItemId() == R.id.action_vip) {
            startActivity(new Intent(this, SubscriptionActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns early without a uid pair or while another check is running. A known status is
     * applied straight away, and otherwise a 10000 ms task is armed before the Firestore read of
     * the block document starts.
     */
    public final void checkIfBlocked() {
        if (currentUid == null || peerUid == null) return;
        // getAndSet lets only one block check run at a time. The known-status path below is the only place
        // here that clears the flag.
        if (checkingBlock.getAndSet(true)) return;

        if (blockStatusKnown) {

            updateBlockState();
            checkingBlock.set(false);
            return;
        }
        mainHandler.postDelayed(new ActivityTask(this, 0), 10000);


        MessageCallbacks callbacks = new MessageCallbacks(this);
        // Reads the same block document that the menu's block action writes or deletes.
        firestoreHelper.firestore.collection("users").document(currentUid)
                .collection("block").document(peerUid).get()
                .addOnSuccessListener(new BlockStatusListener(firestoreHelper, callbacks, peerUid, currentUid))
                .addOnFailureListener(new BlockCheckFailureListener(callbacks, 1));
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Low memory is treated as the strongest trim level.
        if (messageAdapter != null) messageAdapter.trimCache(TRIM_MEMORY_COMPLETE);
        try {
            Glide.get(this).clearMemory();
        } catch (Exception ignored) {
        }
    }

    /**
     * The system's level is passed unchanged to both caches, so each decides how much to drop.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (messageAdapter != null) messageAdapter.trimCache(level);
        try {
            Glide.get(this).trimMemory(level);
        } catch (Exception ignored) {
        }
    }

    /**
     * Rebuilds the adapter from conversationQuery. Calls during a layout pass retry after 50 ms,
     * and calls from other threads are re-posted to the main thread, because setAdapter must not
     * run in either situation.
     */
    public final void loadMessages() {
        if (isUnavailable() || isLoadingMessages.get()) return;
        try {
            RecyclerView rv = binding.recyclerView;
            if (rv.isComputingLayout()) {

                mainHandler.postDelayed(
                        new ActivityTask(this, 6), 50);
                return;
            }
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(
                        new ActivityTask(this, 6));
                return;
            }

            binding.loadingContainer.setVisibility(View.VISIBLE);

            // The old adapter stops listening before the new one starts, so two live listeners
            // never feed the same list.
            if (messageAdapter != null && messageAdapter.listening.get()) {
                try {
                    messageAdapter.stopListening();
                } catch (Exception ignored) {
                }
            }

            // The adapter is keyed by "{me}_{peer}", for example "u1_u2", which is a different key
            // from the one the peer's own screen would use.
            MessageAdapter newAdapter = new MessageAdapter(
                    conversationQuery,
                    this,
                    currentUid + "_" + peerUid
            );

            // Detaching first makes the RecyclerView drop the old adapter's views before the new
            // one attaches.
            binding.recyclerView.setAdapter(null);
            binding.recyclerView.setAdapter(newAdapter);
            messageAdapter = newAdapter;


            MessageCallbacks callbacks = new MessageCallbacks(this);
            // If the adapter has not built its image loader yet, the callbacks are parked in
            // pendingCallbacks, where the adapter can pick them up.
            ImageLoader listener = newAdapter.imageLoader;
            if (listener != null) {
                listener.imageClickListener = callbacks;
            } else {
                newAdapter.pendingCallbacks = callbacks;
            }

            newAdapter.startListening();
            // The flag is set only after startListening returns. A throw leaves it false, so the
            // retry posted below can run again.
            isLoadingMessages.set(true);

        } catch (Exception e) {

            // Failures post a delayed task after 1000 ms and show a plain-text toast.
            mainHandler.postDelayed(
                    new ActivityTask(this, 8), 1000);
            showToast("Failed to load messages");
        }
    }
    /**
     * Needs both uids and an available screen. The query is built once and reused by every later
     * loadMessages.
     */
    public final void initConversation() {
        if (currentUid == null || peerUid == null) return;
        if (isUnavailable()) return;
        try {
            if (conversationQuery == null) {

                // Messages live under users/{me}/chats/{peer}/chats. The second orderBy on the
                // document id gives messages that share a chat_datesent value a fixed order
                // between snapshots.
                conversationQuery = firestoreHelper.firestore
                        .collection("users")
                        .document(currentUid)
                        .collection("chats")
                        .document(peerUid)
                        .collection("chats")
                        .orderBy("chat_datesent", Query.Direction.ASCENDING)
                        .orderBy(FieldPath.documentId(), Query.Direction.ASCENDING);
            }
            loadMessages();
        } catch (Exception e) {

            mainHandler.postDelayed(
                    new ActivityTask(this, 8), 1000);
            showToast("Failed to initialize conversation");
        }
    }
    /**
     * Marks the app visible, redraws the avatar, restarts a stopped adapter, replaces the peer
     * listener and may show the promo. The listener and block work are skipped while finishing.
     */
    @Override
    public final void onResume() {
        super.onResume();

        // onPause sets this back to false.
        VisibilityTracker.INSTANCE.setActive(true);

        if (!isUnavailable() && peerThumb != null) {
            // The same "thumb" rule as updateHeader applies. The avatar is reloaded only when a
            // thumbnail value exists at all.
            final String thumb = !"thumb".equals(peerThumb) ? peerThumb : null;
            loadAvatar(thumb);
        }

        if (messageAdapter != null) {
            // The adapter is restarted only when it exists and is stopped. Before the first
            // successful load it is null and nothing happens here.
            if (!messageAdapter.listening.get()) {
                try {
                    messageAdapter.startListening();
                } catch (Exception e) {
                    mainHandler.post(
                            new ActivityTask(this, 8));
                }
            }
        }

        // This guard also keeps peerUid non-null here, since onCreate finishes the screen whenever
        // no peer id was found.
        if (!isFinishing()) {

            // Any older registration is removed before a new one is added, so repeated resumes
            // never stack snapshot listeners.
            ListenerRegistration registration = firestoreHelper.profileListener;
            if (registration != null) {
                registration.remove();
            }
            firestoreHelper.profileListener = firestoreHelper.firestore
                    .collection("users")
                    .document(peerUid)
                    .addSnapshotListener(new ProfileSnapshotListener(
                            firestoreHelper,
                            new ChatHeaderCallbacks(this, 2)
                    ));

            // Block state is also re-read on the helper's worker thread at each resume, separately
            // from checkIfBlocked in onStart.
            firestoreHelper.worker.submit(
                    new BlockStateCallback(firestoreHelper, currentUid, peerUid, 2), 5);
        }

        PromoManager promoManager = PromoManagerHolder.manager;
        // The refresh runs on every resume, whether or not the promo is shown below.
        promoManager.refresh(
                this,
                firestoreHelper.firestore,
                currentUid,
                new ActivityTask(this, 9)
        );

        // A promo is shown with a 1-in-5 chance (reduced) or a 2-in-5 chance otherwise. It needs
        // the manager neither hiding nor suppressing promos, and PromoStyles.shown is static, so it
        // appears at most once per process.
        if (!promoManager.isHidden() &&
                !promoManager.isSuppressed() &&
                ThreadLocalRandom.current().nextInt(5) < (promoManager.isReduced() ? 1 : 2) &&
                !PromoStyles.shown) {

            // The flag is set before any view is built, so a throw while building still counts as
            // shown.
            PromoStyles.shown = true;

            // Screen classes use the height in dp. For example, 2400 px at density 3 is 800 dp:
            // not under 650 and not over 800, so the scale is 1.0 and the portrait card is 320 dp,
            // or 960 px, wide.
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float density = dm.density;
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;

            boolean isLandscape = screenWidth > screenHeight;
            // These tests overlap, so the order in each ternary decides: small is checked before
            // medium, and large applies only above 800 dp.
            boolean isSmallScreen = (screenHeight / density) < 500;
            boolean isMediumScreen = (screenHeight / density) < 650;
            boolean isLargeScreen = (screenHeight / density) > 800;

            final float scaleFactor = isSmallScreen ? 0.65f
                    : isMediumScreen ? 0.80f
                    : isLargeScreen ? 1.10f : 1.0f;

            final int paddingMedium = (int) (16 * density * scaleFactor);
            final int paddingSmall = (int) (12 * density * scaleFactor);
            final int paddingXSmall = (int) (8 * density * scaleFactor);
            final int paddingTiny = (int) (6 * density * scaleFactor);
            final int paddingMini = (int) (4 * density * scaleFactor);

            // In landscape the width is the smaller of 60% of the screen and 400 dp. For 2400 x
            // 1080 px at density 3 that is min(1440, 1200) = 1200 px.
            final int dialogWidth = isLandscape
                    ? Math.min((int) (screenWidth * 0.6f), (int) (400 * density))
                    : (int) ((isSmallScreen ? 260
                    : isMediumScreen ? 290
                    : isLargeScreen ? 340 : 320) * density);

            // The landscape header is always 52 dp. In portrait it grows with the screen class, up
            // to 140 dp.
            final int headerHeight = (int) (isLandscape ? 52 * density
                    : (isSmallScreen ? 85
                    : isMediumScreen ? 90
                    : isLargeScreen ? 140 : 120) * density);

            // Keeps 48 dp clear of the screen edges. For a height of 1080 px at density 3 this is
            // 936 px.
            final int maxDialogHeight = (int) (screenHeight - 48 * density);

            final float crownTextSize = isLandscape ? 18f
                    : isSmallScreen ? 22f
                    : isMediumScreen ? 40f
                    : isLargeScreen ? 64f : 56f;

            final float vipTextSize = isLandscape ? 8f
                    : isSmallScreen ? 10f
                    : isMediumScreen ? 12f
                    : isLargeScreen ? 18f : 15f;

            final float titleTextSize = isSmallScreen ? 15f
                    : isMediumScreen ? 18f
                    : isLargeScreen ? 26f : 22f;

            final float subtitleTextSize = isSmallScreen ? 10f
                    : isMediumScreen ? 11f
                    : isLargeScreen ? 14f : 12f;

            final float bodyTextSize = isSmallScreen ? 11f
                    : isMediumScreen ? 13f
                    : isLargeScreen ? 17f : 15f;

            final float buttonTextSize = isSmallScreen ? 13f
                    : isMediumScreen ? 14f
                    : isLargeScreen ? 18f : 16f;

            final float cornerRadius = 12 * density;
            final float cardElevation = 32f * density;
            final float translationZ = 16f * density;

            // ARGB color with alpha E0, so the dim layer is mostly opaque black.
            final int overlayColor = 0xE0000000;

            final FrameLayout overlay = new FrameLayout(this);
            FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            overlay.setLayoutParams(overlayParams);
            overlay.setBackgroundColor(overlayColor);
            // Clickable and focusable, so taps and focus stop at the overlay and never reach the
            // chat beneath it.
            overlay.setClickable(true);
            overlay.setFocusable(true);
            overlay.setAlpha(0f);

            PromoOverlayView particleOverlay = new PromoOverlayView(this);
            overlay.addView(particleOverlay);

            LinearLayout card = new LinearLayout(this);
            FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(
                    dialogWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            cardParams.gravity = Gravity.CENTER;
            card.setLayoutParams(cardParams);
            card.setOrientation(LinearLayout.VERTICAL);
            card.setBackgroundColor(0xFFFFFFFF);
            card.setElevation(cardElevation);
            // With clipToOutline set, the header gradient and the children are clipped to the
            // card's background outline.
            card.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            card.setClipToOutline(true);

            LinearLayout headerLayout = new LinearLayout(this);
            headerLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    headerHeight
            ));
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            headerLayout.setGravity(Gravity.CENTER);
            // Created once per process and then reused. Later promos would share the same
            // drawable.
            if (PromoStyles.crownBackground == null) {
                PromoStyles.crownBackground = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                        new int[]{0xFFFFD700, 0xFFFFA500, 0xFFFF6347, 0xFF9C27B0});
            }
            headerLayout.setBackground(PromoStyles.crownBackground);

            TextView crown = new TextView(this);
            crown.setText("👑");
            crown.setTextSize(TypedValue.COMPLEX_UNIT_SP, crownTextSize);
            crown.setGravity(Gravity.CENTER);
            headerLayout.addView(crown);

            // The VIP badge and its shimmer are built only in portrait.
            if (!isLandscape) {
                TextView vipBadge = new TextView(this);
                vipBadge.setText("⭐ VIP ⭐");
                vipBadge.setTextColor(0xFFFFFFFF);
                vipBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, vipTextSize);
                vipBadge.setTypeface(null, android.graphics.Typeface.BOLD);
                vipBadge.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams vipParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                vipParams.topMargin = paddingMini;
                vipBadge.setLayoutParams(vipParams);
                headerLayout.addView(vipBadge);

                new PromoTextShimmer(vipBadge, 1);
            }

            card.addView(headerLayout);

            ScrollView scrollView = new ScrollView(this);
            // In landscape the scroll area gets a fixed height, 936 - 156 = 780 px in the example
            // above, so the card fits the screen. In portrait it wraps, and the reveal animator is
            // given the heights instead.
            LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    isLandscape ? (maxDialogHeight - headerHeight) : ViewGroup.LayoutParams.WRAP_CONTENT
            );
            scrollView.setLayoutParams(scrollParams);
            scrollView.setFillViewport(true);
            scrollView.setVerticalScrollBarEnabled(false);

            LinearLayout content = new LinearLayout(this);
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            content.setLayoutParams(contentParams);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setPadding(paddingMedium, paddingSmall, paddingMedium, paddingSmall);
            content.setGravity(Gravity.CENTER_HORIZONTAL);

            TextView title = new TextView(this);
            title.setText(R.string.ready_to_boost);
            title.setTextColor(0xFF1A1A1A);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
            title.setTypeface(null, android.graphics.Typeface.BOLD);
            title.setGravity(Gravity.CENTER);
            content.addView(title);

            TextView subtitle = new TextView(this);
            subtitle.setText(R.string.limited_time_offer_act_now);
            subtitle.setTextColor(0xFF616161);
            subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, subtitleTextSize);
            subtitle.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            subParams.topMargin = paddingMini;
            subParams.bottomMargin = paddingXSmall;
            subtitle.setLayoutParams(subParams);
            content.addView(subtitle);

            // A parallel array to featureIcons. The loop indexes both arrays with i up to this
            // array's length, so both must keep the same number of entries.
            int[] featureTexts = {
                    R.string.ad_free_experience,
                    R.string.custom_profile_with_leader_in_5_seconds,
                    R.string.get_leader_profile_1_million_in_15_days_guaranteed,
                    R.string.get_leader_profile_with_top_10_certified,
                    R.string.get_profile_badge_500_500k_in_15_days,
                    R.string.get_profile_badge_500_in_15_days,
                    R.string.up_to_6_personal_photos,
                    R.string.premium_video_lounge

            };

            int[] featureIcons = {
                    R.drawable.ic_vip_police,
                    R.drawable.ic_vip_like,
                    R.drawable.ic_vip_photo,
                    R.drawable.ic_vip_formatting,
                    R.drawable.ic_vip_chat,
                    R.drawable.ic_vip_preset,
                    R.drawable.ic_vip_notes,
                    2131230950
            };


            TextView[] features = new TextView[featureTexts.length];

            for (int i = 0; i < featureTexts.length; i++) {
                TextView feature = new TextView(this);
                feature.setText(featureTexts[i]);
                feature.setTextColor(0xFF212121);
                feature.setTextSize(TypedValue.COMPLEX_UNIT_SP, bodyTextSize);
                feature.setTypeface(null, android.graphics.Typeface.BOLD);
                feature.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

                feature.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        featureIcons[i], 0, 0, 0);
                feature.setCompoundDrawablePadding(paddingXSmall);

                // Only the first and last feature icons get the orange tint.
                if ((i == 0 || i == 7) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Drawable[] drawables = feature.getCompoundDrawablesRelative();
                    Drawable startDrawable = drawables[0];
                    if (startDrawable != null) {
                        startDrawable.setTint(0xFFFF9800);
                    }
                }

                LinearLayout.LayoutParams featureParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                featureParams.topMargin = paddingTiny;
                feature.setLayoutParams(featureParams);

                // Each row starts invisible and 50 dp to the left. The staggered animation below
                // brings it into place.
                feature.setAlpha(0f);
                feature.setTranslationX(-50f * density);

                content.addView(feature);
                features[i] = feature;
            }

            TextView button = new TextView(this);
            button.setText(getString(R.string.purchase_now));
            button.setTextColor(0xFFFFFFFF);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);
            button.setTypeface(null, android.graphics.Typeface.BOLD);
            button.setGravity(Gravity.CENTER);
            button.setPadding(0, paddingSmall, 0, paddingSmall);
            button.setClickable(true);
            button.setFocusable(true);

            // Built once like the header gradient. The corner radius from the first build is kept
            // even if the density differs later.
            if (PromoStyles.buttonBackground == null) {
                PromoStyles.buttonBackground = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[]{0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5});
                PromoStyles.buttonBackground.setCornerRadius(cornerRadius);
            }
            button.setBackground(PromoStyles.buttonBackground);

            // The ripple is added only from API 23, where TextView gains setForeground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PromoStyles.rippleColor == null) {
                    PromoStyles.rippleColor = ColorStateList.valueOf(0x40FFFFFF);
                }
                button.setForeground(new RippleDrawable(PromoStyles.rippleColor, null, null));
            }

            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            buttonParams.topMargin = paddingSmall;
            button.setLayoutParams(buttonParams);
            content.addView(button);

            TextView skip = new TextView(this);
            skip.setText(R.string.maybe_later);
            skip.setTextColor(0xFF9E9E9E);
            skip.setTextSize(TypedValue.COMPLEX_UNIT_SP, subtitleTextSize);
            skip.setGravity(Gravity.CENTER);
            skip.setPadding(0, paddingXSmall, 0, paddingMini);
            skip.setClickable(true);
            skip.setFocusable(true);
            LinearLayout.LayoutParams skipParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            skipParams.topMargin = paddingMini;
            skip.setLayoutParams(skipParams);
            content.addView(skip);

            scrollView.addView(content);
            card.addView(scrollView);
            overlay.addView(card);

            // Portrait cards go through the reveal animator with the height limits computed above.
            // Landscape cards rely on the fixed scroll height instead.
            if (!isLandscape) {
                card.post(new PromoRevealAnimator(
                        card, maxDialogHeight, scrollView, headerHeight));
            }

            overlay.setTranslationZ(translationZ);
            // Added to the decor view, so the overlay covers the whole window, toolbar included,
            // and raised Z keeps it above siblings.
            ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
            rootView.addView(overlay);
            overlay.bringToFront();

            // A hardware layer is used for the scale, alpha and rotation animation that starts
            // from half size, tilted -5 degrees.
            card.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            card.setScaleX(0.5f);
            card.setScaleY(0.5f);
            card.setAlpha(0f);
            card.setRotation(-5f);

            overlay.animate()
                    .alpha(1f)
                    .setDuration(300)
                    .start();

            card.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .alpha(1f)
                    .rotation(0f)
                    .setDuration(500)
                    .setInterpolator(PromoStyles.bounceInterpolator)
                    .withEndAction(
                            new CacheTask(card, 9))
                    .start();

            new PromoPulseAnimator(crown);

            new PromoTextShimmer(button, 0);

            // Rows start 500 ms in, as the 500 ms card animation ends, then 100 ms apart. The
            // eighth row, i = 7, starts at 1200 ms and settles at 1600 ms.
            for (int i = 0; i < features.length; i++) {
                features[i].animate()
                        .alpha(1f)
                        .translationX(0f)
                        .setStartDelay(500 + (i * 100))
                        .setDuration(400)
                        .setInterpolator(PromoStyles.staggerInterpolator)
                        .start();
            }

            button.setOnClickListener(
                    new PromoCloseListener(overlay, 0));

            skip.setOnClickListener(
                    new PromoClickListener(overlay, 0));

            overlay.setOnClickListener(
                    new PromoClickListener(overlay, 1));

            // Giving the card its own click listener makes it clickable, so taps inside it stop
            // there instead of reaching the overlay's listener.
            card.setOnClickListener(
                    new ConsumeClickListener(2));
        }
    }

    /**
     * Clears the visibility flag and removes the peer profile listener. Nulling the field keeps
     * the next onResume from removing it twice.
     */
    @Override
    public final void onPause() {
        super.onPause();

        VisibilityTracker.INSTANCE.setActive(false);

        FirestoreHelper helper = firestoreHelper;
        ListenerRegistration registration = helper.profileListener;
        if (registration != null) {
            registration.remove();
            helper.profileListener = null;
        }
    }

    /**
     * Teardown runs in an order that matters. First the peer marker and flags are updated, so
     * pending callbacks see isUnavailable as true. Then listeners and handler tasks go, then
     * uploads, and the view references are dropped last.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // A newer screen may hold another peer by now.
        if (java.util.Objects.equals(currentPeerId, peerUid)) currentPeerId = null;
        isDestroyed.set(true);
        // Reset so that no stale load state remains after destruction.
        isLoadingMessages.set(false);

        if (messageAdapter != null) {
            try {
                if (messageAdapter.listening.get()) messageAdapter.stopListening();
            } catch (Exception ignored) {
            }
        }
        if (binding != null) {
            try {
                binding.recyclerView.setAdapter(null);
            } catch (Exception ignored) {
            }
        }

        // The null token removes every pending task, including the block and profile timeouts and
        // any load retry.
        mainHandler.removeCallbacksAndMessages(null);

        // Only this screen's unfinished uploads are cancelled; those of other screens go on.
        java.util.List<UploadTask> pending = uploads;
        for (UploadTask opTask : pending) {
            if (!opTask.isComplete()) {
                opTask.cancel();
            }
        }
        pending.clear();

        // Cancels any avatar load still in flight before the request manager is dropped.
        if (binding != null && glideRequests != null) {
            glideRequests.clear(binding.avatar);
        }

        glideRequests = null;
        // Dismissed directly: the posted dismissal would be dropped with the cleared handler.
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        // Nulling the binding makes isUnavailable return true from here on.
        binding = null;
        optionsMenu = null;
        loadingDialog = null;
        conversationQuery = null;
    }


}
