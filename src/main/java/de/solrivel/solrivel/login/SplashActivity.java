/*
 * Entry screen that reads push-notification extras, decides how the stored session should be
 * resumed, and routes the user onward. A chat notification is remembered in fields, while other
 * system-event extras are written straight into Preferences. Without a FacebookManager login the
 * user goes to LoginActivity. An email login first repeats the login on a background thread to
 * refresh the access token, and any other login goes straight to processLogin. processLogin then
 * opens MainActivity or, for a failure state, a dialog; every dialog shares the "dialog" tag and
 * replaces the one before it. A background check for voided purchases runs on every launch.
 */
package de.solrivel.solrivel.login;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.solrivel.solrivel.MainActivity;
import de.solrivel.solrivel.R;
import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.managers.FacebookManager;
import de.solrivel.solrivel.managers.StorageManager;
import de.solrivel.solrivel.models.RestUser;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.network.ObjectMapperStyled;
import de.solrivel.solrivel.network.TransferResultModel;
import de.solrivel.solrivel.profile.OnPhotosReturnedListener;
import de.solrivel.solrivel.signup.DialogFragmentEmailConfirmation;
import de.solrivel.solrivel.signup.DialogFragmentVerification;
import de.solrivel.solrivel.signup.SignUpPaywallActivity;
import de.solrivel.solrivel.signup.SignupModel;
import de.solrivel.solrivel.utils.StringUtils;

import io.intercom.android.sdk.Intercom;

import org.codehaus.jackson.JsonNode;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

/**
 * If user is already logged in to FacebookManager, the user's data is synced and the user is sent to MainActivity,
 * otherwise the LoginActivity is started.
 */
public class SplashActivity extends AppCompatActivity implements DialogFragmentBlocked.BlockedCallback,
        DialogFragmentFirstInfo.DismissFirstInfoCallback, AuthorizationFailedDialogFragment.DismissAuthorizationFailed, OnMaintenanceListener {

    private static final String TAG = "SplashActivity";

    public static final String NOTIFICATION_EXTRA_FROM = "notification_from";
    /**
     * Marker stored in mNotificationFrom when the launch came from a chat notification;
     * processLogin compares against it after a successful sync.
     */
    public static final String NOTIFICATION_NEW_CHAT = "notification_new_chat";

    /**
     * Both fields are set only when channel_id parses as two integer parts; they are read once
     * login has succeeded.
     */
    private String mNotificationFrom;
    private String mChannelId;
    /**
     * True between onStart and onStop. The login callback opens MainActivity only while this is
     * true, but finishes the splash either way.
     */
    private boolean mIsActive;
    /**
     * Receives image picks forwarded from onActivityResult; it has to be set before such a result
     * arrives.
     */
    private OnPhotosReturnedListener onPhotosReturnedListener;
    /**
     * Created on the main thread in onCreate, so runnables posted to it run on the UI thread.
     */
    private Handler mHandler;
    /**
     * Raw body of the email login response; it is written from the login worker thread and then
     * passed to processLogin.
     */
    private String mResponse = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        setContentView(R.layout.activity_splash);
        Log.d(TAG, "SplashActivity created");
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            String chatId = extras.getString("channel_id");
            if (chatId != null && !chatId.isEmpty()) {
                // The channel id is split on '-'. For example, "12-34" gives ["12","34"], and both
                // parts are integers, so it is accepted. "12-abc" and "12" are ignored.
                String[] ids = chatId.split("-");
                if (ids.length > 1 && StringUtils.isInteger(ids[0]) && StringUtils.isInteger(ids[1])) {
                    mNotificationFrom = NOTIFICATION_NEW_CHAT;
                    mChannelId = chatId;
                }
            }
            String systemEvent = extras.getString("system_event");
            if (systemEvent != null) {
                // Each marker is matched with contains, in this order, so a value holding several
                // markers only takes the first branch that matches.
                if (systemEvent.contains("system:user:verified")) {
                    showSolrivelVerifiedUser();
                } else if (systemEvent.contains("system:relationship:requested")) {
                    // Requests and accepted relationships set the same three flags; a match sets
                    // the red dot and chat-fragment flags but not the requests flag.
                    Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.SHOW_RED_DOT", true);
                    Preferences.getInstance().setBoolean(".MATCH_OPEN_CHAT_FRAGMENT", true);
                    Preferences.getInstance().setBoolean(".MATCH_OPEN_CHAT_REQUESTS", true);
                } else if (systemEvent.contains("system:relationship:accepted")) {
                    Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.SHOW_RED_DOT", true);
                    Preferences.getInstance().setBoolean(".MATCH_OPEN_CHAT_FRAGMENT", true);
                    Preferences.getInstance().setBoolean(".MATCH_OPEN_CHAT_REQUESTS", true);
                } else if (systemEvent.contains("system:match")) {
                    Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.SHOW_RED_DOT", true);
                    Preferences.getInstance().setBoolean(".MATCH_OPEN_CHAT_FRAGMENT", true);
                } else if (systemEvent.contains("system:travel:similar")) {
                    Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.SHOW_RED_DOT", true);
                    Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.TRAVEL_OPEN_TRIPS", true);
                    // The fourth colon-separated part is parsed as the trip id. For example,
                    // "system:travel:similar:42" adds "42" to the stored set.
                    int tripId = Integer.parseInt(systemEvent.split(":")[3]);
                    // When nothing is stored yet a new set is started. Ids are kept as strings in
                    // a set, so repeated notifications for one trip store it only once.
                    Set<String> tripIds = Preferences.getInstance().getStringSet("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.TRIPS_WITH_SIMILAR");
                    if (tripIds == null) {
                        tripIds = new HashSet<>();
                    }
                    tripIds.add(String.valueOf(tripId));
                    Preferences.getInstance().setStringSet("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.TRIPS_WITH_SIMILAR", tripIds);

                }
            }
            String verificationGcmType = extras.getString("gcm_type");
            if (verificationGcmType != null) {
                // Any gcm_type extra, whatever its value, marks the user as waiting for
                // verification.
                Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.WAITING_VERIFICATION", true);
            }
            // print out all extras
            for (String keyExtra : extras.keySet()) {
                // Logged at error level; a null value is printed as NULL.
                Log.e(TAG, keyExtra + " : " + (extras.get(keyExtra) != null ? extras.get(keyExtra) : "NULL"));
            }
        }
        // check if FacebookManager is logged in
        if (!FacebookManager.getInstance().isLoggedIn()) {
            // send user to the LoginActivity
            startLoginActivity();
        } else if (Preferences.getInstance().loggedViaEmail()) {
            // Network calls run on a new thread, and every UI reaction is posted back through
            // runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Logs in again with the stored email and password to obtain a fresh
                        // access token before the user data is synced.
                        TransferResultModel transferResultModel = NetworkConnection.loginWithEmail(Preferences.getInstance().getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.USER_EMAIL"),
                                Preferences.getInstance().getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.USER_PASSWORD"));
                        if (transferResultModel.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            mResponse = transferResultModel.getResponse();
                            ObjectMapperStyled objectMapper = new ObjectMapperStyled();
                            JsonNode json = objectMapper.readTree(mResponse);
                            String token = json.get("access_token").getTextValue();
                            // The token has to be saved before processLogin, because processLogin
                            // reads ACCESS_TOKEN from Preferences when it starts the sync.
                            Preferences.getInstance().setString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.ACCESS_TOKEN", token);
                            processLogin(mResponse);
                        } else {
                            // Any status other than 200 is treated as a failed authorization and
                            // shown on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showAuthorizationFailedDialog();
                                }
                            });
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "Email login failed", e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAuthorizationFailedDialog();
                            }
                        });
                    }
                }
            }).start();

        } else {
            // Logins other than email skip the re-login and sync with a null response plus
            // whatever access token is already stored.
            processLogin(null);
        }

        // disable premiums if any purchases were voided
        doVoidedPurchasesRequest();
    }

    /**
     * Asks CurrentUserManager to sync and cache the user, passing the login response (null for
     * non-email logins), the cache directory and the stored access token. The listener reports
     * success plus a state string. Both are handled on the UI thread: success leads onward to
     * MainActivity, and each failure state picks its own reaction below.
     */
    private void processLogin(String response) {
        CurrentUserManager.getInstance(this).syncDataAndSave(response, getResources(), getContentResolver(), new CurrentUserManager.OnUserSavedListener() {
            @Override
            public void onUserSaved(final boolean success, final String state) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            // If the activity was stopped while the sync ran, MainActivity is not
                            // started, but the splash still finishes.
                            if (mIsActive) {
                                // send user to MainActivity
                                if (mNotificationFrom != null && mNotificationFrom.equals(NOTIFICATION_NEW_CHAT)) {
                                    Preferences.getInstance().setBoolean(".MATCH_OPEN_CHAT_FRAGMENT", true);
                                    Preferences.getInstance().setString(".MATCH_CONVERSATION_ID", mChannelId);
                                    Preferences.getInstance().setString(".CHAT_CHANNEL_TYPE", "messaging");
                                }
                                Intent mainActivity = new Intent(SplashActivity.this, MainActivity.class);
                                startActivity(mainActivity);
                            }
                            finish();
                        } else {
                            switch (state) {
                                case "blocked":
                                    // The blocked state shows its dialog for every login type;
                                    // Facebook logins are logged out first.
                                    if (Preferences.getInstance().loggedViaFacebook()) {
                                        FacebookManager.getInstance().logOut();
                                    }
                                    showBlockedUserDialog();
                                    break;
                                // notFemale and noGender log out and show a dialog only for
                                // Facebook logins. For other logins nothing happens and the splash
                                // stays open.
                                case "notFemale":
                                    if (Preferences.getInstance().loggedViaFacebook()) {
                                        FacebookManager.getInstance().logOut();
                                        showNotFemaleDialog();
                                    }
                                    break;
                                case "noGender":
                                    if (Preferences.getInstance().loggedViaFacebook()) {
                                        FacebookManager.getInstance().logOut();
                                        showNoGenderDialog();
                                    }
                                    break;
                                case "emailInvalid":
                                    // Facebook users are asked for a missing email, while other
                                    // logins get the authorization-failed dialog. The return only
                                    // leaves this runnable, just as the break would.
                                    if (Preferences.getInstance().loggedViaFacebook()) {
                                        FacebookManager.getInstance().logOut();
                                        showMissingFbEmailDialog();
                                        return;
                                    } else {
                                        showAuthorizationFailedDialog();
                                    }
                                    break;
                                case "verification_details_needed":
                                    // The verification dialog is shown after 500 ms through
                                    // mHandler. If showing it throws IllegalStateException, for
                                    // instance because the activity state was already saved, the
                                    // error is only logged.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                showVerificationDialog();
                                            } catch (IllegalStateException e) {
                                                Log.e(TAG, e.getMessage(), e);
                                            }
                                        }
                                    }, 500);
                                    break;
                                case "verification_needs_purchase":
                                    // Opens the paywall and finishes the splash, so back
                                    // navigation does not return here.
                                    startActivity(new Intent(SplashActivity.this,
                                            SignUpPaywallActivity.class));
                                    finish();
                                    break;
                                case "email_not_confirmed":
                                    // Pre-fills the confirmation dialog with the email of the user
                                    // in the cache.
                                    SignupModel signupModel = new SignupModel();
                                    signupModel.setEmail(CurrentUserManager.getInstance().getUser(getCacheDir()).getEmail());
                                    showEmailConfirmationDialog(signupModel);
                                    break;
                                case "unverified":
                                    // Only sets the waiting-for-verification flag; no screen is
                                    // opened and the splash stays visible.
                                    Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.WAITING_VERIFICATION", true);
                                    break;
                                // Nothing is done for this state here; onMaintenanceActive shows
                                // the maintenance dialog when it is called.
                                case "maintenance":
                                    break;
                                // Any state not listed above shows the authorization-failed
                                // dialog.
                                default:
                                    showAuthorizationFailedDialog();
                                    break;
                            }
                        }
                    }
                });
            }
        }, getCacheDir(), Preferences.getInstance().getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.ACCESS_TOKEN"));
    }

    public void setPhotosReturnedListener(OnPhotosReturnedListener onPhotosReturnedListener) {
        this.onPhotosReturnedListener = onPhotosReturnedListener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Continues only for a successful result that carries a data URI.
        if (resultCode == Activity.RESULT_OK
                && data != null
                && data.getData() != null) {

            // Resolves the picked URI to a file path through the MediaStore DATA column, using the
            // first row returned.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(data.getData(),
                    filePathColumn, null, null, null);
            // When no row, no DATA column or a null path comes back, the cursor is closed and the
            // listener is not called.
            if (cursor == null || cursor.getCount() < 1) {
                if (cursor != null) cursor.close();
                return; // no cursor or no record
            }
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            if (columnIndex < 0 || cursor.getString(columnIndex) == null) { // no column index or no path
                cursor.close();
                return;
            }
            File imageFile = new File(cursor.getString(columnIndex));

            cursor.close();

            // The listener receives the request code, the resolved file and the original result
            // intent.
            onPhotosReturnedListener.onPhotosReturned(requestCode, imageFile, data);
        }
    }

    /**
     * Every show helper follows the same pattern. Any fragment tagged "dialog" is removed and the
     * new one is shown under that tag in the same transaction, replacing the previous dialog.
     */
    private void showVerificationDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        DialogFragmentVerification dialogFragmentVerification = DialogFragmentVerification.newInstance();
        dialogFragmentVerification.show(transaction, "dialog");
    }

    private void showEmailConfirmationDialog(SignupModel signupModel) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        DialogFragmentEmailConfirmation dialogFragmentEmailConfirmation = DialogFragmentEmailConfirmation.newInstance(signupModel, false);
        dialogFragmentEmailConfirmation.show(transaction, "dialog");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read by the login callback to decide whether to start MainActivity.
        mIsActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsActive = false;
    }

    /**
     * Marks the cached user as verified and saves it back. Any exception while reading or saving
     * is logged, and the event is still tracked and the congratulations dialog still shown.
     */
    private void showSolrivelVerifiedUser() {
        try {
            RestUser currentUser = CurrentUserManager.getInstance().getUser(getCacheDir());
            currentUser.setState("verified");
            StorageManager.getInstance().saveUserToCache(getCacheDir(), currentUser);
        } catch (Exception e) {
            Log.e(TAG, "run: ", e);
        }

        CurrentUserManager.getInstance().trackEvents(this, "did_became_verified", null);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        DialogFragmentCongrats dialogFragmentCongrats = DialogFragmentCongrats.newInstance();
        dialogFragmentCongrats.show(transaction, "dialog");
    }

    private void showBlockedUserDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        DialogFragmentBlocked dialogFragmentBlocked = DialogFragmentBlocked.newInstance();
        dialogFragmentBlocked.show(transaction, "dialog");
    }

    private void showMissingFbEmailDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        DialogFragmentFbEmail dialogFragmentFbEmail = DialogFragmentFbEmail.newInstance();
        dialogFragmentFbEmail.show(transaction, "dialog");
    }

    private void showNotFemaleDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        DialogFragmentNotFemale dialogFragmentNotFemale = DialogFragmentNotFemale.newInstance();
        dialogFragmentNotFemale.show(transaction, "dialog");
    }

    private void showNoGenderDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        DialogFragmentNoGender dialogFragmentNoGender = DialogFragmentNoGender.newInstance();
        dialogFragmentNoGender.show(transaction, "dialog");
    }

    private void showFirstInfoDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        DialogFragmentFirstInfo dialogFragmentFirstInfo = DialogFragmentFirstInfo.newInstance();
        dialogFragmentFirstInfo.show(transaction, "dialog");
    }

    /**
     * show throws IllegalStateException if called after the activity has saved its state. Here
     * that case is caught and only printed.
     */
    private void showAuthorizationFailedDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        DialogFragment dialogFragmentAuthorizationFailed =
                AuthorizationFailedDialogFragment.newInstance();
        try {
            dialogFragmentAuthorizationFailed.show(transaction, "dialog");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs out of Intercom and registers an anonymous Intercom user before opening LoginActivity.
     * The splash then finishes, so back does not return to it.
     */
    private void startLoginActivity() {
        Intercom.client().logout();
        Intercom.client().registerUnidentifiedUser();
        Intent loginActivity = new Intent(this, LoginActivity.class);
        startActivity(loginActivity);
        finish();
    }

    @Override
    public void onDismiss() {
        // Closes the splash when the dialog reporting through this callback is dismissed.
        finish();
    }

    @Override
    public void onDismissFirstInfo() {
        // After the first-info dialog has been confirmed, recreate reruns onCreate and with it the
        // login routing; without confirmation the splash simply finishes.
        if (Preferences.getInstance().getBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.FIRST_INFO_CONFIRMED")) {
            recreate();
        } else {
            finish();
        }
    }

    @Override
    public void onDismissAuthorizationFailed() {
        // A dismissed authorization-failed dialog sends the user back to the login flow.
        startLoginActivity();
    }

    @Override
    public void onMaintenanceActive() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        DialogFragmentMaintenance dialogFragmentMaintenance = DialogFragmentMaintenance.newInstance();
        dialogFragmentMaintenance.show(transaction, "dialog");
    }

    /**
     * Runs on its own thread at every launch. It exchanges a refresh token for an access token,
     * then fetches the voided purchases for this app's package name. A non-empty reply turns
     * premiums off. Any other status leaves premiums unchanged, and an IOException is logged.
     */
    private void doVoidedPurchasesRequest() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sends an OAuth refresh-token grant as a form-encoded body and expects
                    // access_token in the JSON of a 200 reply.
                    TransferResultModel playAccountResponse = NetworkConnection.refreshGoogleToken("client_id=YOUR_CLIENT_ID.apps.googleusercontent.com&client_secret=YOUR_CLIENT_SECRET&refresh_token=YOUR_REFRESH_TOKEN&grant_type=refresh_token");
                    if (playAccountResponse.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                        ObjectMapperStyled mapper = new ObjectMapperStyled();
                        String accessToken = mapper.readTree(playAccountResponse.getResponse()).get("access_token").getTextValue();
                        TransferResultModel voidedPurchasesResponse = NetworkConnection.getVoidedPurchases(getPackageName(), accessToken);

                        if (voidedPurchasesResponse.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                            JsonNode voidedPurchasesJson = mapper.readTree(voidedPurchasesResponse.getResponse());
                            // size counts the top-level fields or elements, so an empty object or
                            // array gives 0 and leaves premiums as they are.
                            if (voidedPurchasesJson.size() > 0) {
                                Preferences.getInstance().setPremiums(false);
                            }
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Voided Worker exception: ", e);
                }
            }
        }).start();
    }
}
