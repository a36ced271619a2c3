package com.chat.saudidating;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.firestore.FirebaseFirestore;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

/** Signed in as "me" on an empty Firestore stand-in; waitFor runs the main looper until a condition holds. */
public abstract class SignedInTest {
    @Before
    public void signIn() {
        System.setProperty("stub.auth.uid", "me");
        FirebaseFirestore.clearForTest();
    }

    @After
    public void signOut() {
        System.clearProperty("stub.auth.uid");
    }

    // Firestore answers on the main looper, Glide and animations take their time: up to 10 s
    protected void waitFor(BooleanSupplier done) {
        for (long end = System.nanoTime() + 10_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            LockSupport.parkNanos(10_000_000);
        }
        assertTrue(done.getAsBoolean());
    }
}
