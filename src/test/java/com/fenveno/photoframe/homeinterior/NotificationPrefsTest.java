/*
 * Checks NotificationPrefs against the Robolectric application. An unset key returns whichever
 * default is passed, and subscribeToTopic leaves the topic's flag true. putBooleanPref stores a
 * value that overrides the default.
 */
package com.fenveno.photoframe.homeinterior;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenveno.photoframe.homeinterior.common.NotificationPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Notification prefs: a topic flag is stored once its subscription succeeds; unset keys give the default. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPrefsTest {

    @Test
    public void topicFlagStoredAfterSubscriptionElseDefault() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(NotificationPrefs.getBooleanPref("dp", false, context));
        assertTrue(NotificationPrefs.getBooleanPref("dp", true, context));

        // Subscribing must write "dp" as true, or the false default passed next would come back.
        NotificationPrefs.subscribeToTopic("dp", context);
        assertTrue(NotificationPrefs.getBooleanPref("dp", false, context));

        NotificationPrefs.putBooleanPref("background", false, context);
        assertFalse(NotificationPrefs.getBooleanPref("background", true, context));
    }
}
