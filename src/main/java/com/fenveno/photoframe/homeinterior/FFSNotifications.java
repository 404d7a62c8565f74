/*
 * Turns incoming Firebase Cloud Messaging messages that carry a notification payload into a local
 * high-priority notification; messages without that payload are ignored. A missing title or body
 * is replaced by the app name.
 */
package com.fenveno.photoframe.homeinterior;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FFSNotifications extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        if (remoteMessage.getNotification() == null) {
            //no notification payload
            return;
        }

        String title;
        String body;

        if (remoteMessage.getNotification().getTitle() != null) {
            title = remoteMessage.getNotification().getTitle();
        } else {
            title = getResources().getString(R.string.app_name);
        }

        if (remoteMessage.getNotification().getBody() != null) {
            body = remoteMessage.getNotification().getBody();
        } else {
            body = getResources().getString(R.string.app_name);
        }

        showNotification(title, body);
    }

    /**
     * Posts on the channel whose id comes from the default_notification_channel_id resource. The
     * big-text style lets long bodies expand, and the notification is removed when tapped. The
     * fixed id 0 means each new message replaces the one still showing.
     */
    public void showNotification(String title, String body) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, getResources().getString(R.string.default_notification_channel_id));
        mBuilder.setContentTitle(title);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentText(body);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(body);

        mBuilder.setStyle(bigTextStyle);

        mBuilder.setAutoCancel(true);
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationManagerCompat.from(this).notify(0, mBuilder.build());
    }
}
