/*
 * Checks SubscriptionActivity under Robolectric with a billing client whose paid state
 * setPaidForTest switches. It covers how both promo prompts open it, unpaid and paid purchases,
 * the links to the donators and donation screens, the purchase timeout, and the backed-off retry
 * of a failed purchase record. Each test calls open() first, which sets c and a and runs pending
 * main-looper work. records() and promoHidden() then read what the activity wrote under
 * users/me/purchases. signIn and signOut reset the uid property, the database and the paid flag,
 * so no test's purchase carries into the next.
 */
package com.chat.saudidating.Extend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.chat.saudidating.Donators.DonationActivity;
import com.chat.saudidating.Donators.DonatorsActivity;
import com.chat.saudidating.R;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FirebaseFirestore;

import java.time.Duration;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.dispatch.PurchaseFailureListener;
import executor.PromoBanner;
import executor.PromoCloseListener;
import executor.PromoManager;

/** SubscriptionActivity as the upgrade prompts open it, signed in as "me", on the billing and Firestore stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {
    final FirebaseFirestore db = FirebaseFirestore.getInstance();
    ActivityController<SubscriptionActivity> c;
    SubscriptionActivity a;

    @Before
    public void signIn() {
        System.setProperty("stub.auth.uid", "me");
        FirebaseFirestore.clearForTest();
        BillingClient.setPaidForTest(false);
    }

    @After
    public void signOut() {
        System.clearProperty("stub.auth.uid");
        BillingClient.setPaidForTest(false);
    }

    void idle(long ms) {
        // Advances the main looper's clock by ms and runs whatever comes due, so delayed retries
        // fire at exact times; idle(0) runs only work that is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void open(Intent i) {
        // open(null) builds the screen with no intent, as tests that do not care about the caller
        // need.
        c = Robolectric.buildActivity(SubscriptionActivity.class, i).setup();
        a = c.get();
        idle(0);
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    void tap(int id) {
        a.findViewById(id).performClick();
    }

    int records() {
        // The number of purchase records written for "me".
        return db.collection("users/me/purchases").get().getResult().size();
    }

    boolean promoHidden() {
        // A new PromoManager refreshed for "me" and run to completion reports whether the current
        // records hide the promo.
        PromoManager m = new PromoManager();
        m.refresh(a, db, "me", null);
        idle(0);
        return m.isHidden();
    }

    @Test
    public void theChatAndPostsPromptsOpenTheScreenWithBothOffers() {
        // One bare Activity hosts both prompts, a button with PromoCloseListener and the banner
        // from PromoBanner; each click starts one activity, so the loop reads two intents in
        // order.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(host);
        host.setContentView(frame);
        Button purchaseNow = new Button(host);
        frame.addView(purchaseNow);
        purchaseNow.setOnClickListener(new PromoCloseListener(purchaseNow, 0));
        purchaseNow.performClick();
        PromoBanner.show(host, frame);
        host.findViewById(R.id.promoBanner).performClick();
        for (int n = 0; n < 2; n++) {
            Intent i = shadowOf(host).getNextStartedActivity();
            assertEquals(SubscriptionActivity.class.getName(), i.getComponent().getClassName());
            open(i);
            assertEquals("VIP  $9.99", text(R.id.subscription_vip_offer));
            assertEquals("Verified  $2.99", text(R.id.subscription_verified_offer));
        }
    }

    @Test
    public void buyingUnpaidGrantsNothingAndSaysSo() {
        open(null);
        // Each buy shows the progress view at once and hides it once the looper runs; unpaid,
        // neither product writes a record or hides the promo.
        for (int button : new int[] {R.id.subscription_buy_vip, R.id.subscription_buy_verified}) {
            tap(button);
            assertEquals(View.VISIBLE, a.findViewById(R.id.subscription_progress).getVisibility());
            idle(0);
            assertEquals(View.GONE, a.findViewById(R.id.subscription_progress).getVisibility());
            assertEquals("Not purchased", text(R.id.subscription_status));
        }
        assertEquals(0, records());
        assertFalse(promoHidden());
    }

    @Test
    public void aPaidPurchaseIsRecordedAndAcknowledged() {
        open(null);
        // Set after open(), so only the purchase sees the paid state.
        BillingClient.setPaidForTest(true);
        tap(R.id.subscription_buy_verified);
        idle(0);
        assertEquals("Your subscription is active", text(R.id.subscription_status));
        Map<String, Object> rec = db.collection("users/me/purchases").get().getResult().getDocuments().get(0).getData();
        // The record lists the bought product id and a Firestore Timestamp for the purchase time.
        assertEquals(Collections.singletonList("subscription_verified"), rec.get("purchase_products"));
        assertTrue(rec.get("purchase_time") instanceof Timestamp);
        assertTrue(promoHidden());
        List<Purchase> owned = new ArrayList<>();
        // Querying owned subscriptions through the activity's own client shows the purchase was
        // acknowledged.
        a.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (r, list) -> owned.addAll(list));
        idle(0);
        assertTrue(owned.get(0).isAcknowledged());
    }

    @Test
    public void donatorsAndDonateOpenTheirScreensAndCloseFinishes() {
        // Donator dates 100 s and 200 s; the donators list must show the later one, Newer, first.
        db.document("donators/d1").set(Map.of("donator_name", "Older", "donator_date", new Timestamp(100, 0)));
        db.document("donators/d2").set(Map.of("donator_name", "Newer", "donator_date", new Timestamp(200, 0)));
        open(null);
        tap(R.id.subscription_donators);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(DonatorsActivity.class.getName(), i.getComponent().getClassName());
        DonatorsActivity d = Robolectric.buildActivity(DonatorsActivity.class, i).setup().get();
        idle(0);
        assertEquals(Arrays.asList("Newer", "Older"), Arrays.asList(d.names.getItem(0), d.names.getItem(1)));
        tap(R.id.subscription_donate);
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(DonationActivity.class.getName(), i.getComponent().getClassName());
        Robolectric.buildActivity(DonationActivity.class, i).setup();
        tap(R.id.subscription_close);
        assertTrue(a.isFinishing());
    }

    @Test
    public void thePurchaseTimeoutToastsAndResetsOnlyWhileActive() {
        open(null);
        // While the activity is resumed, the timeout toasts, clears processing and resets the
        // status text.
        a.setProcessing(true);
        a.timeout.run();
        assertEquals("The purchase took too long and was cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(a.processing);
        assertEquals("Not purchased", text(R.id.subscription_status));
        ShadowToast.reset();
        // After pause and stop, the same timeout neither toasts nor clears processing.
        c.pause().stop();
        a.setProcessing(true);
        a.timeout.run();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(a.processing);
    }

    @Test
    public void aFailedRecordIsRetriedAfter1_2_4SecondsThenGivenUpAndNothingOnceInactive() throws Exception {
        open(null);
        Purchase p = new Purchase("{\"orderId\":\"GPA.1\",\"productIds\":[\"subscription_vip\"],\"purchaseTime\":1000,"
                + "\"purchaseState\":0,\"purchaseToken\":\"tok\",\"acknowledged\":true}", "");
        a.setProcessing(true);
        // Attempt n waits 1000 << n ms, i.e. 1000, 2000 and 4000 ms; one ms short there is no
        // record and at the deadline there is one. The database is cleared each round so the count
        // starts at 0.
        for (int n = 0; n < 3; n++) {
            FirebaseFirestore.clearForTest();
            new PurchaseFailureListener(a, n, p).onFailure(new Exception("offline"));
            idle((1000L << n) - 1);
            assertEquals(0, records());
            idle(1);
            assertEquals(1, records());
        }
        a.setProcessing(true);
        // Attempt 3 gives up at once: it toasts, clears processing and schedules nothing, so 10
        // seconds later there is still no record.
        new PurchaseFailureListener(a, 3, p).onFailure(new Exception("offline"));
        assertEquals("Your purchase could not be recorded. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertFalse(a.processing);
        FirebaseFirestore.clearForTest();
        idle(10_000);
        assertEquals(0, records());

        ShadowToast.reset();
        // Once paused and stopped, neither a first failure nor a last one writes a record or
        // toasts.
        c.pause().stop();
        new PurchaseFailureListener(a, 0, p).onFailure(new Exception("offline"));
        new PurchaseFailureListener(a, 3, p).onFailure(new Exception("offline"));
        idle(10_000);
        assertEquals(0, records());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
