/*
 * Checks under Robolectric that session_expired, the toast MessageActivityTest expects when no one
 * is signed in, resolves through R to its English text.
 */
package com.chat.saudidating;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void linkedResourcesAreReadThroughR() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Your session has expired. Please sign in again.", context.getString(R.string.session_expired));
    }
}
