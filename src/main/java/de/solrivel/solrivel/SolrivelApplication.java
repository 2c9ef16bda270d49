package de.solrivel.solrivel;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.qualerex.sdk.chat.StreamChat;

import de.solrivel.solrivel.config.Preferences;
import io.intercom.android.sdk.Intercom;

/**
 * Readies what the rest of the code expects before any screen starts: Preferences, which has no
 * Context of its own, the Facebook SDK, Intercom and the chat client.
 */
public class SolrivelApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Preferences.init(this);
        FacebookSdk.sdkInitialize(this);
        Intercom.initialize(this, getString(R.string.intercom_api_key), getString(R.string.intercom_app_id));
        StreamChat.init(getString(R.string.chat_api_key), this);
    }
}
