/*
 * Runs the entry screen where a user picks sign-up or login, by email or through the Facebook SDK,
 * and sends each outcome to the next activity or to a dialog. Taps either open an activity at once
 * or first show the privacy dialog, with mConfirmationType recording which path its confirm
 * callback resumes. The Facebook path goes from the login callback to a Graph request for the
 * email, an optional wait for the SDK profile, and then a server sync whose state string picks the
 * follow-up screen. Every dialog uses the fragment tag "dialog", so showing one replaces whichever
 * is on screen. onActivityResult serves both the SDK callback manager and photos picked for the
 * verification dialog.
 */
package de.solrivel.solrivel.login;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.material.snackbar.Snackbar;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.aboutFaqLegals.LegalsActivity;
import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.managers.FacebookManager;
import de.solrivel.solrivel.profile.OnPhotosReturnedListener;
import de.solrivel.solrivel.signup.DialogFragmentEmailConfirmation;
import de.solrivel.solrivel.signup.DialogFragmentVerification;
import de.solrivel.solrivel.signup.SignUpActivity;
import de.solrivel.solrivel.signup.SignUpPaywallActivity;
import de.solrivel.solrivel.signup.SignupModel;
import de.solrivel.solrivel.utils.StringUtils;
import de.solrivel.solrivel.utils.ViewUtils;

import io.intercom.android.sdk.Intercom;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, privacy-dialog confirmation, touches and
 * maintenance notices, so callers can pass this.
 */
public class LoginChoiceActivity extends AppCompatActivity implements
        View.OnClickListener, PrivacyStatementDialogFragment.OnConfirmListener, View.OnTouchListener,
        OnMaintenanceListener {
    private static final String TAG = "LoginChoiceActivity";

    /**
     * Created in onCreate and fed from onActivityResult; without that forwarding the SDK login
     * result never reaches the callback registered below.
     */
    private CallbackManager mCallbackManager;
    /**
     * Receives picked photos in onActivityResult and is set from outside through
     * setPhotosReturnedListener.
     */
    private OnPhotosReturnedListener onPhotosReturnedListener;
    /**
     * The default 0 matches no case in onConfirm, so a confirm before any button choice does
     * nothing.
     */
    private int mConfirmationType = 0; // 1 = email sign up, 2 = Facebook

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_choice);

        ImageView ivBack = findViewById(R.id.ivBack);
        ConstraintLayout btnSignUpEmail = findViewById(R.id.btn_sign_up_email);
        ConstraintLayout btnSignUpFacebook = findViewById(R.id.btn_sign_up_facebook);
        ConstraintLayout btnLogIn = findViewById(R.id.btn_log_in);
        ConstraintLayout btnLogInFacebook = findViewById(R.id.btn_log_in_facebook);
        TextView btnFeaturesPricing = findViewById(R.id.btn_features_pricing);


        // Every control goes to the single onClick, which branches on the view id.
        ivBack.setOnClickListener(this);
        btnSignUpEmail.setOnClickListener(this);
        btnSignUpFacebook.setOnClickListener(this);
        btnLogIn.setOnClickListener(this);
        btnLogInFacebook.setOnClickListener(this);
        btnFeaturesPricing.setOnClickListener(this);

        // Makes Intercom in-app messages visible while this screen is shown.
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.VISIBLE);
        // The callback is registered on the LoginManager singleton, so it handles the login that
        // loginWithFacebook starts from onConfirm.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    // Kept in a field so the tracker's own callback can stop it.
                    private ProfileTracker mProfileTracker;

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d(TAG, "onSuccess: token received");

                        // With the needed permissions, the email is fetched; otherwise the event
                        // is tracked with the granted and declined lists, the session is logged
                        // out and the missing-permissions dialog is shown.
                        if (FacebookManager.getInstance().checkPermissions()) {
                            // The response arrives asynchronously in onCompleted, after the fields
                            // parameter below is set and executeAsync is called.
                            GraphRequest request = GraphRequest.newMeRequest(
                                    loginResult.getAccessToken(),
                                    new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(
                                                JSONObject object,
                                                GraphResponse response) {
                                            Log.v(TAG, response.toString());
                                            // Starting empty means a null object and a missing
                                            // "email" key, which makes getString throw
                                            // JSONException, both reach continueWithRegistration
                                            // as "" and take its missing-email branch.
                                            String email = "";
                                            try {
                                                if (object != null) {
                                                    email = object.getString("email");
                                                }
                                            } catch (JSONException e) {
                                                Log.e(TAG, "Error parsing JSON");
                                            }
                                            continueWithRegistration(email);
                                        }
                                    });
                            Bundle parameters = new Bundle();
                            parameters.putString("fields", "id,email");
                            request.setParameters(parameters);
                            request.executeAsync();
                        } else {
                            HashMap<String, String> errorInfo = new HashMap<>();
                            errorInfo.put("cause", "User denied or missing Facebook permissions");
                            errorInfo.put("granted", FacebookManager.getInstance().getAllowedPermissions());
                            errorInfo.put("declined", FacebookManager.getInstance().getDeclinedPermissions());
                            CurrentUserManager.getInstance().trackEvents(
                                    LoginChoiceActivity.this,
                                    "facebook_missing_permissions",
                                    errorInfo
                            );
                            FacebookManager.getInstance().logOut();
                            showMissingPermissionsDialog();
                        }
                    }

                    // Chooses between the missing-email path, which logs out and shows a dialog,
                    // and the sync path, which first needs an SDK profile to exist.
                    private void continueWithRegistration(String email) {
                        if (StringUtils.isEmpty(email)) {
                            HashMap<String, String> errorInfo = new HashMap<>();
                            errorInfo.put("cause", "Missing or not verified email on Facebook account");
                            errorInfo.put("granted", FacebookManager.getInstance().getAllowedPermissions());
                            errorInfo.put("declined", FacebookManager.getInstance().getDeclinedPermissions());
                            CurrentUserManager.getInstance().trackEvents(
                                    LoginChoiceActivity.this,
                                    "facebook_missing_email",
                                    errorInfo
                            );
                            FacebookManager.getInstance().logOut();
                            showMissingFbEmailDialog();
                        } else {
                            // The email is stored before the profile wait, so it is already in
                            // preferences whichever branch ends up calling getFacebookUser.
                            Preferences.getInstance().setString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.USER_EMAIL", email);
                            // When the SDK has no current profile yet, the sync waits for the
                            // first profile change; otherwise it starts at once, and both ways
                            // show the progress dialog first.
                            if (Profile.getCurrentProfile() == null) {
                                mProfileTracker = new ProfileTracker() {
                                    @Override
                                    protected void onCurrentProfileChanged(
                                            Profile oldProfile,
                                            Profile currentProfile) {
                                        // Stopping first means later profile changes cannot start
                                        // a second sync.
                                        mProfileTracker.stopTracking();
                                        showProgressDialog();
                                        getFacebookUser();
                                    }
                                };
                                // no need to call startTracking() on mProfileTracker
                                // because it is called by its constructor, internally.
                            } else {
                                Log.d(TAG, "onSuccess: " + FacebookManager.getInstance().getUserId());
                                showProgressDialog();
                                getFacebookUser();
                            }
                        }
                    }

                    // A cancelled login leaves the screen as it is, with nothing tracked.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // The SDK message is shown as it is and also sent to tracking under the
                        // "nserror" key; the anchor is the local button captured from onCreate.
                        Snackbar.make(
                                btnLogInFacebook,
                                exception.getMessage(),
                                Snackbar.LENGTH_LONG
                        ).show();

                        HashMap<String, String> errorInfo = new HashMap<>();
                        errorInfo.put("cause", "Error from FacebookSDK.");
                        errorInfo.put("nserror", exception.getMessage());
                        CurrentUserManager.getInstance().trackEvents(LoginChoiceActivity.this,
                                "intro_login", errorInfo);
                    }
                });

        // Make the terms and help phrases of the disclaimer clickable
        TextView tvDisclaimer = findViewById(R.id.tvDisclaimer);
        // Both phrases must appear in the disclaimer, or it stays plain text. indexOf takes the
        // first match and the end is exclusive: for the text "See Terms or Help" and the phrase
        // "Terms", the span covers 4 to 9.
        String termsText = getResources().getString(R.string.facebook_info_disclaimer_clickable_terms);
        String helpText = getResources().getString(R.string.facebook_info_disclaimer_clickable_help);
        if (tvDisclaimer.getText().toString().contains(termsText) && tvDisclaimer.getText().toString().contains(helpText)) {
            int termsStartIndex = tvDisclaimer.getText().toString().indexOf(termsText);
            int termsEndIndex = termsStartIndex + termsText.length();

            int helpStartIndex = tvDisclaimer.getText().toString().indexOf(helpText);
            int helpEndIndex = helpStartIndex + helpText.length();

            // The spans are set on a copy and then written back with setText.
            Spannable spannable = new SpannableString(tvDisclaimer.getText());

            ClickableSpan term = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    startActivity(new Intent(LoginChoiceActivity.this, LegalsActivity.class));
                }

                @Override
                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    // Setting only the colour without calling super drops the default link colour
                    // and underline of ClickableSpan.
                    ds.setColor(getResources().getColor(R.color.text_solrivel));
                }
            };

            ClickableSpan help = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intercom.client().displayMessenger();
                }

                @Override
                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    ds.setColor(getResources().getColor(R.color.text_solrivel));
                }
            };
            spannable.setSpan(term, termsStartIndex, termsEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(help, helpStartIndex, helpEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvDisclaimer.setText(spannable);
            // Without LinkMovementMethod the TextView does not pass taps to the clickable spans.
            tvDisclaimer.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void onConfirm() {
        // Resumes the choice saved in onClick once the privacy dialog is confirmed: 1 opens email
        // sign-up and 2 starts the Facebook login.
        switch (mConfirmationType) {
            case 1:
                startActivity(new Intent(LoginChoiceActivity.this, SignUpActivity.class));
                break;
            case 2:
                loginWithFacebook();
                break;
        }
    }

    private void loginWithFacebook() {
        // The result comes back through onActivityResult to mCallbackManager and then to the
        // callback registered in onCreate.
        LoginManager.getInstance().logInWithReadPermissions(
                this,
                Arrays.asList(FacebookManager.getInstance().getPermissions())
        );
    }

    @Override
    public void onClick(View v) {
        // For the sign-up choices, the confirmation type is set right after the dialog is shown;
        // this works because onConfirm comes only from a later tap. Email login is the only choice
        // that finishes this screen.
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.btn_sign_up_email:
                showDialog(true);
                mConfirmationType = 1;
                break;
            case R.id.btn_sign_up_facebook:
            case R.id.btn_log_in_facebook:
                showDialog(true);
                mConfirmationType = 2;
                break;
            case R.id.btn_log_in:
                startActivity(new Intent(LoginChoiceActivity.this, LoginEmailActivity.class));
                finish();
                break;
            case R.id.btn_features_pricing:
                showFeaturesPricing();
                break;
        }
    }

    /**
     * Saves the login type, then syncs the user with the current Facebook token and the cache dir.
     * The listener may run off the main thread, so its handling is posted with runOnUiThread.
     */
    private void getFacebookUser() {
        Preferences.getInstance().setString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.LOGIN_TYPE", CurrentUserManager.FACEBOOK_LOGIN_TYPE);
        CurrentUserManager.getInstance(this).syncDataAndSave(
                null,
                getResources(),
                getContentResolver(),
                new CurrentUserManager.OnUserSavedListener() {
                    @Override
                    public void onUserSaved(boolean success, final String state) {
                        LoginChoiceActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (success) {
                                    Intent login = new Intent(LoginChoiceActivity.this, LoginActivity.class);
                                    // Clear-top with a new task makes LoginActivity the front of
                                    // the task, and the extra asks it to go straight to the main
                                    // screen.
                                    login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    login.putExtra(LoginActivity.EXTRA_DO_ENTER_MAIN, true);
                                    startActivity(login);
                                    finish();
                                } else {
                                    // The removal is committed here and not by a following show
                                    // call, because some states (unverified,
                                    // verification_needs_purchase and unknown ones) show no new
                                    // dialog, and the progress dialog must still close.
                                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                    Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                                    if (prev != null) {
                                        ft.remove(prev).commit();
                                    }

                                    // Only blocked, noGender, notFemale and emailInvalid log the
                                    // Facebook session out; the other states keep it for the next
                                    // step.
                                    switch (state) {
                                        case "email_not_confirmed": {
                                            SignupModel model = new SignupModel();
                                            // The email is taken from the user data kept under the
                                            // cache dir.
                                            model.setEmail(CurrentUserManager.getInstance()
                                                    .getUser(getCacheDir()).getEmail());
                                            showEmailConfirmationDialog(model);
                                            break;
                                        }
                                        case "unverified":
                                            // Only the flag is stored; no dialog or screen
                                            // follows, so the user stays on this screen.
                                            Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.WAITING_VERIFICATION", true);
                                            break;
                                        case "blocked":
                                            FacebookManager.getInstance().logOut();
                                            showBlockedUserDialog();
                                            break;
                                        case "noGender":
                                            FacebookManager.getInstance().logOut();
                                            showNoGenderDialog();
                                            break;
                                        case "notFemale":
                                            FacebookManager.getInstance().logOut();
                                            showNotFemaleDialog();
                                            break;
                                        case "verification_details_needed":
                                            showVerificationDialog();
                                            break;
                                        case "verification_needs_purchase":
                                            // The paywall replaces this screen, so the user does
                                            // not come back here on back.
                                            startActivity(new Intent(LoginChoiceActivity.this, SignUpPaywallActivity.class));
                                            finish();
                                            break;
                                        case "emailInvalid":
                                            FacebookManager.getInstance().logOut();
                                            showMissingFbEmailDialog();
                                            break;
                                        // The maintenance dialog was removed above with the
                                        // progress dialog, so it is shown again.
                                        case "maintenance":
                                            onMaintenanceActive();
                                            break;
                                        default:
                                            // Any state not listed above, including one from a
                                            // newer server, ends in this generic toast.
                                            Toast.makeText(LoginChoiceActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                                            break;
                                    }
                                }
                            }
                        });
                    }
                },
                getCacheDir(),
                FacebookManager.getInstance().getToken()
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The callback manager gets every result first, so Facebook login results reach the SDK
        // callback before the photo check below.
        super.onActivityResult(requestCode, resultCode, data);
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        // A photo picked in the verification dialog goes back to it.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The MediaStore DATA column gives a file path for the picked content URI. A cursor
            // with no rows, a missing column (index -1) or a null path closes the cursor and
            // returns without calling the listener.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
            if (cursor == null || cursor.getCount() < 1) {
                if (cursor != null) cursor.close();
                return;
            }
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            if (columnIndex < 0 || cursor.getString(columnIndex) == null) {
                cursor.close();
                return;
            }
            File imageFile = new File(cursor.getString(columnIndex));
            cursor.close();
            // The request code is passed on so the listener can tell which photo request returned.
            onPhotosReturnedListener.onPhotosReturned(requestCode, imageFile, data);
        }
    }

    /**
     * Called by the verification dialog so that photos picked here go back to it.
     */
    public void setPhotosReturnedListener(OnPhotosReturnedListener onPhotosReturnedListener) {
        this.onPhotosReturnedListener = onPhotosReturnedListener;
    }

    /**
     * With withConfirm true, this activity receives onConfirm; both calls in onClick pass true.
     */
    private void showDialog(boolean withConfirm) {
        // Create the fragment and show it as a dialog.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        PrivacyStatementDialogFragment newFragment = PrivacyStatementDialogFragment.newInstance(withConfirm);
        if (withConfirm) {
            newFragment.setOnConfirmListener(this);
        }
        // show adds the new dialog and commits the same transaction, which also performs the
        // removal above.
        newFragment.show(ft, "dialog");
    }

    private void showProgressDialog() {
        // Create the fragment and show it as a dialog.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // show can throw IllegalStateException once the state is saved, which can happen here
        // because the call comes from asynchronous SDK callbacks; the error is only logged, and no
        // progress dialog appears.
        DialogFragment newFragment = LoginActivity.ProgressDialogFragment.newInstance();
        try {
            newFragment.show(ft, "dialog");
        } catch (IllegalStateException e) {
            Log.e(TAG, "Exception in newFragment.show", e);
        }
    }

    /**
     * Uses the same replace-by-tag pattern as showDialog, with no confirm listener.
     */
    private void showFeaturesPricing() {
        // Create the fragment and show it as a dialog.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        FeaturesPricingDialogFragment newFragment = FeaturesPricingDialogFragment.newInstance();
        newFragment.show(ft, "dialog");
    }

    /**
     * Reached after a login without the needed permissions, once the session has been logged out.
     */
    private void showMissingPermissionsDialog() {
        // Create the fragment and show it as a dialog.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        DialogFragment newFragment = DialogFragmentMissingPermissions.newInstance();
        newFragment.show(ft, "dialog");
    }

    /**
     * Shown for the notFemale sync state, after logout.
     */
    private void showNotFemaleDialog() {
        // Create the fragment and show it as a dialog.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        DialogFragment newFragment = DialogFragmentNotFemale.newInstance();
        newFragment.show(ft, "dialog");
    }

    /**
     * Shown for the noGender sync state, after logout.
     */
    private void showNoGenderDialog() {
        // Create the fragment and show it as a dialog.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        DialogFragment newFragment = DialogFragmentNoGender.newInstance();
        newFragment.show(ft, "dialog");
    }

    /**
     * Shown both when the Graph request gives no email and for the emailInvalid sync state.
     */
    private void showMissingFbEmailDialog() {
        // Create the fragment and show it as a dialog.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        DialogFragment newFragment = DialogFragmentFbEmail.newInstance();
        newFragment.show(ft, "dialog");
    }

    /**
     * Shown for the blocked sync state, after logout.
     */
    private void showBlockedUserDialog() {
        // Create the fragment and show it as a dialog.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        DialogFragment newFragment = DialogFragmentBlocked.newInstance();
        newFragment.show(ft, "dialog");
    }

    /**
     * Returning false lets the touch go on to click handling, so the animation adds to the click
     * without replacing it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ViewUtils.animateImageViewClick(v, event);
        return false;
    }

    /**
     * Called from outside through OnMaintenanceListener and from the maintenance sync state, and
     * replaces any dialog under the shared tag.
     */
    @Override
    public void onMaintenanceActive() {
        // Create the fragment and show it as a dialog.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        DialogFragment newFragment = DialogFragmentMaintenance.newInstance();
        newFragment.show(ft, "dialog");
    }

    /**
     * Shown for verification_details_needed; photos it requests come back through onActivityResult
     * to the listener it sets.
     */
    private void showVerificationDialog() {
        // Create the fragment and show it as a dialog.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        DialogFragment newFragment = DialogFragmentVerification.newInstance();
        newFragment.show(ft, "dialog");
    }

    /**
     * Receives a model that holds only the cached user's email.
     */
    private void showEmailConfirmationDialog(SignupModel model) {
        // Create the fragment and show it as a dialog.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        DialogFragment newFragment = DialogFragmentEmailConfirmation.newInstance(model, false);
        newFragment.show(ft, "dialog");
    }
}
