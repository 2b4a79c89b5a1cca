/*
 * Turns each incoming push message into a status-bar notification. The message's data map is read
 * into a PushNotification and logged. A tap then opens the push activity with the notification's
 * type and object id as extras. Every notification uses the same id, so a new push replaces the
 * one already shown instead of stacking.
 */
package com.mitevex.humanetcore.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.NavigationManager;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.activities.PushActivity;
import com.mitevex.humanetcore.model.PushNotification;
import com.mitevex.humanetcore.model.enums.NotificationType;

/**
 * Parses push notification data and show in status bar
 */
public class AppFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Gson gson = new Gson();

        // Gson first writes the string data map out as JSON and then reads it into
        // PushNotification. Map keys therefore fill the model fields of the same name, and absent
        // keys leave those fields at their defaults.
        PushNotification notification = gson.fromJson(gson.toJson(remoteMessage.getData()),
                PushNotification.class);
        logNotification(notification);
        showNotification(notification);
    }

    private void showNotification(PushNotification notification) {
        String msg = App.getInstance().getString(R.string.app_name);
        final NotificationManager mgr =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, NavigationManager.getPushActivityClass());
        // The type is sent as an int through NotificationType.toInt, so the receiving activity
        // must map it back the same way.
        intent.putExtra(PushActivity.TYPE, NotificationType.toInt(notification.getType()));
        intent.putExtra(PushActivity.OBJECT_ID, notification.getId());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent for this
        // activity. Only the latest push's type and id reach the activity when it is tapped.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The title and expanded text show the app name, and the push's own title appears as the
        // content text.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(msg)
                        .setSound(soundUri)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentText(notification.getTitle());
        builder.setContentIntent(pendingIntent);

        Notification notify = builder.build();
        // Auto-cancel removes the notification from the bar once it is tapped.
        notify.flags = Notification.FLAG_AUTO_CANCEL;
        // A fixed id of 1984 means each call replaces the notification left by the previous push.
        mgr.notify(1984, notify);
    }

    private void logNotification(PushNotification notification) {
        Log.d("NOTIFICATION", "Title: " + notification.getTitle());
        Log.d("NOTIFICATION", "Type: " + notification.getType());
        Log.d("NOTIFICATION", "Id: " + notification.getId());

    }
}
