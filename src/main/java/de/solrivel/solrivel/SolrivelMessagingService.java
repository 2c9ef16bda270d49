/*
 * Handles Firebase Cloud Messaging callbacks. A refreshed token is written to Preferences, and
 * each incoming data payload is posted as a notification. A match push first stores its channel id
 * and only then fires the local broadcast, so a receiver reading .MATCH_CONVERSATION_ID already
 * finds the new value.
 */
package de.solrivel.solrivel;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.login.SplashActivity;

import java.util.Map;

/**
 * Receives the app's pushes. A new token is stored for CurrentUserManager.configureStreamClient to
 * register; a match is handed to SearchTripsActivity through the local "match" broadcast; every
 * push becomes a notification whose tap starts SplashActivity with the push's data as extras.
 */
public class SolrivelMessagingService extends FirebaseMessagingService {

    /**
     * The same id is used both to create the channel and to build the notification. On API 26 and
     * later, a notification whose channel does not exist is not shown.
     */
    private static final String CHANNEL = "solrivel";

    @Override
    public void onNewToken(String token) {
        Preferences.getInstance().setString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.PUSH_TOKEN", token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String systemEvent = data.get("system_event");
        // contains rather than equals, so any event string that includes "system:match" counts. A
        // push without the key gives null and is skipped.
        if (systemEvent != null && systemEvent.contains("system:match")) {
            // read by MatchTripActivity, which SearchTripsActivity opens on the broadcast
            Preferences.getInstance().setString(".MATCH_CONVERSATION_ID", data.get("channel_id"));
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("match"));
        }

        Intent splash = new Intent(this, SplashActivity.class);
        splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every data entry becomes a String extra under its own key, so the splash screen reads
        // exactly the keys the push carried.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            splash.putExtra(entry.getKey(), entry.getValue());
        }
        // The millisecond clock cast to int keeps its low 32 bits. That value is used as both the
        // request code and the notification id, so separate pushes normally get separate
        // PendingIntents and notifications instead of replacing each other.
        int id = (int) System.currentTimeMillis();
        PendingIntent tap = PendingIntent.getActivity(this, id, splash, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Creating an existing channel again does
        // not reset it, so calling this on every push is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // setAutoCancel removes the notification once it is tapped.
        manager.notify(id, new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(data.get("message"))
                .setAutoCancel(true)
                .setContentIntent(tap)
                .build());
    }
}
