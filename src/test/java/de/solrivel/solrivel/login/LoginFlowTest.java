/*
 * Walks through the start, intro, login-choice, email-login and password-reset screens, and the
 * Facebook path, under Robolectric against ApiStandIn's server and its example users. The screens
 * do their network work off the main thread and post the results to the main looper. The helpers
 * therefore idle that looper in a polling loop until an activity is started or a dialog appears
 * under the tag "dialog". Stored logins are written straight into Preferences, and a Facebook
 * login into the SDK's static token and profile, which tearDown clears. Tests that take the server
 * down or put it into maintenance restore it in a finally block.
 */
package de.solrivel.solrivel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.kyleduo.switchbutton.SwitchButton;

import de.solrivel.solrivel.ApiStandIn;
import de.solrivel.solrivel.MainActivity;
import de.solrivel.solrivel.R;
import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.managers.FacebookManager;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.network.ObjectMapperStyled;
import de.solrivel.solrivel.profile.ProfileOptionsFragmentTest;
import de.solrivel.solrivel.signup.DialogFragmentEmailConfirmation;
import de.solrivel.solrivel.signup.DialogFragmentVerification;
import de.solrivel.solrivel.signup.DialogFragmentWarning;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The start and the login screens against the API stand-in, with its example users.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /**
     * Prefix of the preference names that the tests write and read.
     */
    private static final String KEY = "de.solrivel.Solrivel.PREFERENCE_FILE_KEY.";

    @Before
    public void setUp() {
        // Run before every test, so the server is there whichever test runs first in the JVM.
        ApiStandIn.start();
    }

    @After
    public void tearDown() {
        // The Facebook SDK keeps the token and profile statically, so they are cleared after each
        // test to keep one test's Facebook login out of the next.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /** Idles the main looper until the activity starts another one, while worker threads run. */
    private static Intent awaitStart(Activity activity) throws InterruptedException {
        // Up to 300 rounds of idle, check and 50 ms sleep, about 15 seconds, before the test
        // fails.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        // fail throws, so the return below only exists because the method must return a value.
        fail("nothing was started");
        return null;
    }

    private static Fragment awaitDialog(FragmentActivity activity, Class<?> type) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Every dialog in these screens is looked up under the tag "dialog"; isInstance
            // rejects null, so the loop goes on while no dialog or a different one is shown.
            Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog");
            if (type.isInstance(dialog)) {
                return dialog;
            }
            Thread.sleep(50);
        }
        fail("no " + type.getSimpleName() + " was shown");
        return null;
    }

    private static void assertStarts(Class<?> expected, Intent intent) {
        // Compares the component class name of the started intent with the expected activity's
        // name.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    private static void loginWithFacebook(String facebookId) {
        // Marks the stored login as Facebook and installs a token and profile for the given id, as
        // the Facebook SDK would after a login.
        Preferences.getInstance().setString(KEY + "LOGIN_TYPE", CurrentUserManager.FACEBOOK_LOGIN_TYPE);
        // The token text starts with "fb-token-", so a later check can tell it apart from the
        // access token the server issues.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-" + facebookId, FacebookSdk.getApplicationId(),
                facebookId, Arrays.asList(FacebookManager.getInstance().getPermissions()), null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null));
        Profile.setCurrentProfile(new Profile(facebookId, "First", null, "Last", "First Last", null));
    }

    @Test
    public void loggedOutSplashHandsOverToTheIntro() throws Exception {
        // With no stored login, the splash starts LoginActivity and finishes itself.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertStarts(LoginActivity.class, shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void introLeadsToTheLoginChoice() {
        LoginActivity intro = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The intro pager has four pages.
        assertEquals(4, ((ViewPager) intro.findViewById(R.id.vpIntro)).getAdapter().getCount());
        intro.findViewById(R.id.tvGetStarted).performClick();
        assertStarts(LoginChoiceActivity.class, shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void facebookButtonHandsOverToFacebookAfterThePrivacyStatement() {
        // The Facebook button first shows the privacy dialog; once its switch is confirmed and
        // Next is pressed, the screen must start the Facebook SDK's FacebookActivity for a result.
        LoginChoiceActivity choice = Robolectric.buildActivity(LoginChoiceActivity.class).setup().get();
        choice.findViewById(R.id.btn_log_in_facebook).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View privacy = choice.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        ((SwitchButton) privacy.findViewById(R.id.switchConfirm)).setChecked(true);
        privacy.findViewById(R.id.buttonNext).performClick();
        // Facebook's login screen, whose server is out of reach here
        assertEquals("com.facebook.FacebookActivity",
                shadowOf(choice).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * Opens the email login screen, fills both fields and clicks log in, leaving the caller to
     * wait for the outcome.
     */
    private static LoginEmailActivity logIn(String email, String password) {
        LoginEmailActivity screen = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_email_address)).setText(email);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        screen.findViewById(R.id.btn_log_in).performClick();
        return screen;
    }

    @Test
    public void emailLoginReachesMain() throws Exception {
        // After a successful email login the screen starts LoginActivity rather than MainActivity,
        // and that LoginActivity, built from the same intent, must then start MainActivity and
        // finish.
        Intent login = awaitStart(logIn("anna@example.com", "anna1234"));
        assertStarts(LoginActivity.class, login);
        // The login stores the email it used in the preferences.
        assertEquals("anna@example.com", Preferences.getInstance().getString(KEY + "USER_EMAIL"));
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertStarts(MainActivity.class, shadowOf(loginActivity).getNextStartedActivity());
        assertTrue(loginActivity.isFinishing());
    }

    @Test
    public void emailLoginWithAWrongPasswordShowsTheWarning() throws Exception {
        // A wrong password shows DialogFragmentWarning and starts nothing.
        LoginEmailActivity screen = logIn("anna@example.com", "wrong-password");
        awaitDialog(screen, DialogFragmentWarning.class);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void unconfirmedEmailLoginShowsTheConfirmationDialog() throws Exception {
        // A fresh address from nanoTime gives an account that exists but whose email is not
        // confirmed, so logging in must show the confirmation dialog.
        String email = "unconfirmed" + System.nanoTime() + "@example.com";
        assertEquals(201, NetworkConnection.signupWithEmail(email, "Una", "1995-3-7", "Hamburg", "secret12", "secret12").getResponseCode());
        LoginEmailActivity screen = logIn(email, "secret12");
        awaitDialog(screen, DialogFragmentEmailConfirmation.class);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordSendsTheResetLink() throws Exception {
        ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_email_address)).setText("bea@example.com");
        screen.findViewById(R.id.btn_reset).performClick();
        awaitDialog(screen, DialogFragmentPasswordReset.class);
    }

    @Test
    public void forgotPasswordForAnUnknownEmailSaysSo() throws Exception {
        ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_email_address)).setText("nobody@example.com");
        screen.findViewById(R.id.btn_reset).performClick();
        // This error is shown in an AlertDialog rather than a tagged fragment, so the loop polls
        // ShadowAlertDialog instead of using awaitDialog.
        for (int i = 0; i < 300 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(screen.getString(R.string.alert_account_not_found),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void storedEmailLoginIsRedoneAtStart() throws Exception {
        // A stored email login with an old token: the splash must log in again with the stored
        // password and replace the token before it starts MainActivity.
        Preferences.getInstance().setString(KEY + "LOGIN_TYPE", CurrentUserManager.EMAIL_LOGIN_TYPE);
        Preferences.getInstance().setString(KEY + "USER_EMAIL", "anna@example.com");
        Preferences.getInstance().setString(KEY + "USER_PASSWORD", "anna1234");
        Preferences.getInstance().setString(KEY + "ACCESS_TOKEN", "token-of-last-time");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertStarts(MainActivity.class, awaitStart(splash));
        assertNotEquals("token-of-last-time", Preferences.getInstance().getString(KEY + "ACCESS_TOKEN"));
    }

    @Test
    public void notificationWithAChannelIdWithoutDashStillStarts() {
        // A channel_id without a dash must not stop the splash, which starts the intro as it does
        // with no extras.
        Intent notification = new Intent().putExtra("channel_id", "42");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, notification).setup().get();
        assertStarts(LoginActivity.class, shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Stores an email login for the first example user with the given password and an old token,
     * then builds the splash, which tries that login at once.
     */
    private static SplashActivity startWithStoredEmailLogin(String password) {
        Preferences.getInstance().setString(KEY + "LOGIN_TYPE", CurrentUserManager.EMAIL_LOGIN_TYPE);
        Preferences.getInstance().setString(KEY + "USER_EMAIL", "anna@example.com");
        Preferences.getInstance().setString(KEY + "USER_PASSWORD", password);
        Preferences.getInstance().setString(KEY + "ACCESS_TOKEN", "token-of-last-time");
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void storedEmailLoginThatTheServerRefusesLeadsToTheLogin() throws Exception {
        // When the server refuses the stored password, the splash shows
        // AuthorizationFailedDialogFragment and starts LoginActivity once the dialog is dismissed.
        SplashActivity splash = startWithStoredEmailLogin("changed-elsewhere");
        ((DialogFragment) awaitDialog(splash, AuthorizationFailedDialogFragment.class)).dismiss();
        assertStarts(LoginActivity.class, awaitStart(splash));
    }

    @Test
    public void storedEmailLoginWithoutNetworkLeadsToTheLogin() throws Exception {
        // With the server down, the stored login also ends in AuthorizationFailedDialogFragment;
        // the finally brings the server back for later tests.
        ApiStandIn.down();
        try {
            awaitDialog(startWithStoredEmailLogin("anna1234"), AuthorizationFailedDialogFragment.class);
        } finally {
            ApiStandIn.up();
        }
    }

    @Test
    public void emailLoginWithoutNetworkSaysSo() throws Exception {
        ApiStandIn.down();
        try {
            awaitDialog(logIn("anna@example.com", "anna1234"), AuthorizationFailedDialogFragment.class);
        } finally {
            ApiStandIn.up();
        }
    }

    @Test
    public void forgotPasswordWithoutNetworkSaysSo() throws Exception {
        ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_email_address)).setText("bea@example.com");
        // The server goes down only after the screen is built, so only the reset request fails.
        ApiStandIn.down();
        try {
            screen.findViewById(R.id.btn_reset).performClick();
            for (int i = 0; i < 300 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        } finally {
            ApiStandIn.up();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The failure shows the generic error in an AlertDialog and leaves no fragment dialog
        // behind.
        assertEquals(screen.getString(R.string.something_went_wrong),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void passwordResetAnsweredWhileInTheBackgroundIsShownOnReturn() throws Exception {
        ActivityController<ForgotPasswordActivity> controller = Robolectric.buildActivity(ForgotPasswordActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.et_email_address)).setText("bea@example.com");
        controller.get().findViewById(R.id.btn_reset).performClick();
        // The screen is stopped and its state saved before the answer arrives; the test expects
        // the reset dialog to be added even so and still to be there after start and resume.
        controller.pause().stop().saveInstanceState(new Bundle());
        awaitDialog(controller.get(), DialogFragmentPasswordReset.class);
        controller.start().resume();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("dialog") instanceof DialogFragmentPasswordReset);
    }

    @Test
    public void facebookLoginReachesMainThroughFacebookAuthenticate() throws Exception {
        // A Facebook login must replace the SDK's token with an access token the server issues,
        // which therefore cannot start with "fb-token-".
        loginWithFacebook("100000000000002");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertStarts(MainActivity.class, awaitStart(splash));
        // the stand-in's own token for bea, from /facebook/authenticate
        String token = Preferences.getInstance().getString(KEY + "ACCESS_TOKEN");
        assertTrue(token != null && !token.isEmpty() && !token.startsWith("fb-token-"));
    }

    @Test
    public void refusedFacebookUserSeesWhyAndIsLoggedOut() throws Exception {
        // For this example id the splash must show DialogFragmentNotFemale and clear the SDK's
        // access token.
        loginWithFacebook("100000000000003");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        awaitDialog(splash, DialogFragmentNotFemale.class);
        assertNull(AccessToken.getCurrentAccessToken());
    }

    /** A user only Facebook knows here, added to the stand-in in the given state. */
    private static void addFacebookUser(String facebookId, String state) throws Exception {
        // The email is built from the id, so each id gives its own account; callers differ only in
        // the state they pass.
        ApiStandIn.load("{\"users\": [{\"email\": \"fb" + facebookId + "@example.com\", \"password\": \"secret12\", "
                + "\"name\": \"Fay\", \"gender\": \"female\", \"state\": \"" + state + "\", \"facebook_id\": \"" + facebookId + "\"}]}");
        loginWithFacebook(facebookId);
    }

    @Test
    public void blockedFacebookUserSeesTheBlockedDialog() throws Exception {
        // A blocked account shows DialogFragmentBlocked and clears the SDK's access token.
        addFacebookUser("100000000000004", "blocked");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        awaitDialog(splash, DialogFragmentBlocked.class);
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void facebookLoginDuringMaintenanceShowsTheMaintenanceDialog() throws Exception {
        loginWithFacebook("100000000000002");
        // Maintenance is switched on after the Facebook identity is set, and the finally switches
        // it off so later tests see a normal server.
        ApiStandIn.load("{\"maintenance\": true}");
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            awaitDialog(splash, DialogFragmentMaintenance.class);
            // and the sync's own answer, which follows, leaves it there
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(splash.getSupportFragmentManager().findFragmentByTag("dialog") instanceof DialogFragmentMaintenance);
        } finally {
            ApiStandIn.load("{\"maintenance\": false}");
        }
    }

    @Test
    public void facebookUserSendsTheVerificationPhotoFromTheLoginChoice() throws Exception {
        addFacebookUser("100000000000005", "verification_details_needed");
        // the check LoginChoiceActivity's sync makes after Facebook's login, whose server is out of reach here
        NetworkConnection.facebookCheck("100000000000005");
        LoginChoiceActivity choice = Robolectric.buildActivity(LoginChoiceActivity.class).setup().get();
        // what the sync's answer "verification_details_needed" shows
        DialogFragmentVerification.newInstance().show(choice.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping choose photo asks for a gallery pick, and galleryAnswers delivers the three-byte
        // temp file as the picked image.
        choice.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.tvChoosePhoto).performClick();
        File photo = File.createTempFile("verification", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ProfileOptionsFragmentTest.galleryAnswers(choice, photo);
        // The toast is the sign that the upload finished, polled for up to 300 rounds of 50 ms.
        for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(choice.getString(R.string.verification_photo_sent), ShadowToast.getTextOfLatestToast());
        // the stand-in has the photo: the user now waits for the check
        assertEquals("unverified", new ObjectMapperStyled().readTree(
                NetworkConnection.facebookCheck("100000000000005").getResponse()).get("state").getTextValue());
    }
}
