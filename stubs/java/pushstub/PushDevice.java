// Stand-in for the phone's part of the push service (Firebase Cloud Messaging), not the real one: it
// gives this installation of the app a push token and, while the app runs, fetches the pushes that
// the API stand-in queued for that token (apistub/PushQueue, GET /push/{token} at the address of the
// system property solrivel.api.address) and hands each to the app's receiver, the service that the
// manifest registers for com.google.firebase.MESSAGING_EVENT. Started as a content provider
// (stubs/AndroidManifest.xml), the way Firebase starts itself with the app; Robolectric starts no
// provider by itself, so there the test sets it up.
package pushstub;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.Scanner;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushDevice extends ContentProvider {
    /** The polling thread of the app that runs now; an older one stops when it is replaced. */
    private static volatile Thread current;

    @Override
    public boolean onCreate() {
        Application app = (Application) getContext().getApplicationContext();
        // after Application.onCreate, as the app's code expects its set-up done
        new Handler(Looper.getMainLooper()).post(() -> start(app));
        return true;
    }

    private static void start(Application app) {
        ResolveInfo info = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        if (info == null) {
            return;
        }
        FirebaseMessagingService receiver;
        try {
            receiver = (FirebaseMessagingService) Class.forName(info.serviceInfo.name).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // what Android does when it creates a service
        receiver.attach(app, null, info.serviceInfo.name, null, app, null);
        receiver.onCreate();

        SharedPreferences store = app.getSharedPreferences("pushstub", Context.MODE_PRIVATE);
        String token = store.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            store.edit().putString("token", token).apply();
            receiver.onNewToken(token);
        }
        String device = token;
        Thread poll = new Thread(() -> {
            while (current == Thread.currentThread()) {
                deliver(receiver, device);
                SystemClock.sleep(500);
            }
        }, "push-stand-in");
        poll.setDaemon(true);
        current = poll;
        poll.start();
    }

    private static void deliver(FirebaseMessagingService receiver, String token) {
        String address = System.getProperty("solrivel.api.address");
        if (address == null) {
            return;
        }
        try (Scanner in = new Scanner(new URL(address + "/push/" + token).openStream(), "UTF-8")) {
            JSONArray pushes = new JSONArray(in.useDelimiter("\\A").next());
            for (int i = 0; i < pushes.length(); i++) {
                JSONObject push = pushes.getJSONObject(i);
                RemoteMessage.Builder message = new RemoteMessage.Builder(token);
                for (Iterator<String> keys = push.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    message.addData(key, push.getString(key));
                }
                receiver.onMessageReceived(message.build());
            }
        } catch (IOException | JSONException e) {
            Log.w("PushDevice", "No pushes fetched", e);
        }
    }

    // no data of its own to give

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
