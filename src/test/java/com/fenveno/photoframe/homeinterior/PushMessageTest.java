/*
 * Starts FFSNotifications as a service, hands it a RemoteMessage built around a notification
 * payload, and reads what the shadow NotificationManager recorded. A payload's title and body
 * become the notification's title and text, null ones fall back to the app name, and a message
 * with no payload posts nothing.
 */
package com.fenveno.photoframe.homeinterior;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Push messages (FFSNotifications): a notification payload becomes a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * Each call starts a fresh service and returns every notification the manager holds
     * afterwards.
     */
    private List<Notification> receive(RemoteMessage.Notification payload) {
        FFSNotifications service = Robolectric.setupService(FFSNotifications.class);
        service.onMessageReceived(new RemoteMessage(payload));
        return shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void payloadPostsNotification() {
        List<Notification> posted = receive(new RemoteMessage.Notification("New frames", "Ten new frames"));
        assertEquals(1, posted.size());
        assertEquals("New frames", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ten new frames", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void missingTitleAndBodyFallBackToAppName() {
        Notification posted = receive(new RemoteMessage.Notification(null, null)).get(0);
        // The same app name fills both the missing title and the missing body.
        assertEquals("Photo Frames", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Photo Frames", posted.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void messageWithoutNotificationPostsNothing() {
        assertEquals(0, receive(null).size());
    }
}
