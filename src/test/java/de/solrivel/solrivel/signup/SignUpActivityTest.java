/*
 * Walks SignUpActivity's steps in Robolectric against ApiStandIn, where each step is a fragment in
 * signup_frame_layout. Helpers find the current step, type into its fields, press its next button
 * and idle the main looper, and showStep jumps straight to one step with a prefilled SignupModel.
 * Replies from ApiStandIn arrive off the main thread, so await polls until the expected dialog,
 * fragment or toast exists. Tests check the alerts, warnings and confirmation dialogs shown and
 * what ApiStandIn stored for the user, including the cases where the server is down or the step
 * has already been left.
 */
package de.solrivel.solrivel.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.libraries.places.compat.ui.PlaceAutocompleteActivity;

import de.solrivel.solrivel.ApiStandIn;
import de.solrivel.solrivel.R;
import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.network.ObjectMapperStyled;
import de.solrivel.solrivel.network.TransferResultModel;
import de.solrivel.solrivel.utils.DateUtils;

import org.codehaus.jackson.JsonNode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    private SignUpActivity activity;

    @Before
    public void setUp() {
        // ApiStandIn runs before the activity, which may contact it from its first step.
        ApiStandIn.start();
        activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, e.g. fragment transactions and posted
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 seconds, idling after each sleep so main-thread
        // callbacks can post the result.
        for (int i = 0; i < 200 && value.get() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        // Still null after the last round fails the test here; the value is read once more to
        // return it.
        assertNotNull(value.get());
        return value.get();
    }

    private Fragment step() {
        // The fragment now in the frame, which changes after each successful next().
        return activity.getSupportFragmentManager().findFragmentById(R.id.signup_frame_layout);
    }

    private View view(int id) {
        // Looks up ids in the current step only, so it must be called after the step that owns the
        // id is shown.
        return step().getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void next() {
        view(R.id.btn_next).performClick();
        idle();
    }

    /**
     * commitNow swaps the step synchronously, so views can be used right after.
     */
    private void showStep(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.signup_frame_layout, fragment).commitNow();
    }

    /**
     * Fills the earlier steps' fields, so a later step can be tested alone; birthday uses the
     * unpadded "1990-7-4" form.
     */
    private static SignupModel model(String email) {
        SignupModel model = new SignupModel();
        model.setName("Maria");
        model.setBirthday("1990-7-4");
        model.setCity("Berlin, Germany");
        model.setEmail(email);
        return model;
    }

    private Fragment dialog(String tag) {
        // Null when no fragment has that tag yet, which is what await keeps polling on.
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void signUpWithEmailCreatesTheUserAndAsksToConfirmTheEmail() throws Exception {
        type(R.id.et_name, "Maria");
        next();

        // Opens the date picker; months are zero-based, so 6 is July, sent as "1990-07-04".
        view(R.id.rl_choose_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 6, 4);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        next();

        // The city field starts the place autocomplete for a result; peek leaves the request in
        // the queue.
        view(R.id.et_city).performClick();
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // Built from the same request intent, the autocomplete returns its result after the done
        // action.
        PlaceAutocompleteActivity places = Robolectric.buildActivity(PlaceAutocompleteActivity.class, request).setup().get();
        EditText place = places.findViewById(android.R.id.edit);
        place.setText("Berlin, Germany");
        place.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Hands that result back to SignUpActivity as if the autocomplete had returned.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(places).getResultIntent());
        next();

        type(R.id.et_email, "maria.signup@example.com");
        next();
        type(R.id.et_create_password, "secret1");
        type(R.id.et_repeat_password, "secret1");
        next();

        // The confirmation dialog appears only after ApiStandIn answered the signup.
        Fragment confirmation = await(() -> dialog("email_confirmation_dialog"));
        assertTrue(((TextView) confirmation.getView().findViewById(R.id.tvEmailConfirmation)).getText()
                .toString().contains("maria.signup@example.com"));

        // A successful login shows the user exists, with the chosen birthday and place stored and
        // the email not yet confirmed.
        TransferResultModel login = NetworkConnection.loginWithEmail("maria.signup@example.com", "secret1");
        assertEquals(200, login.getResponseCode());
        JsonNode user = new ObjectMapperStyled().readTree(login.getResponse());
        assertEquals("1990-07-04", user.get("birthday").getTextValue());
        assertEquals("Berlin, Germany", user.get("location").getTextValue());
        assertFalse(user.get("email_confirmed").getBooleanValue());

        confirmation.getView().findViewById(R.id.tvOkay).performClick();
        // Acknowledging the confirmation finishes the whole sign-up activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void birthdayPickerAllowsNoDateUnder18() {
        showStep(SignupFragmentBirthday.newInstance(new SignupModel()));
        view(R.id.rl_choose_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        long maxDate = picker.getDatePicker().getMaxDate();
        // The picker's max date lies within a minute (60000 ms) of DateUtils.getDateBefore18, so
        // no date that makes the user younger than 18 can be picked.
        assertTrue(Math.abs(DateUtils.getDateBefore18().getTime() - maxDate) < 60000);
    }

    @Test
    public void invalidEmailIsRefused() {
        // Email null, so the check below shows the refused address was never stored.
        SignupModel model = model(null);
        showStep(SignupFragmentEmail.newInstance(model));
        type(R.id.et_email, "maria@");
        next();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.alert_not_valid_email), shadowOf(alert).getMessage().toString());
        // A refused address keeps the email step on screen.
        assertTrue(step() instanceof SignupFragmentEmail);
        assertEquals(null, model.getEmail());
    }

    @Test
    public void passwordsThatDoNotMatchAreRefused() {
        showStep(SignupFragmentPassword.newInstance(model("maria.mismatch@example.com")));
        type(R.id.et_create_password, "secret1");
        type(R.id.et_repeat_password, "secret2");
        next();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.alert_password_not_match), shadowOf(alert).getMessage().toString());
    }

    @Test
    public void serverErrorIsShownInTheWarning() throws Exception {
        showStep(SignupFragmentPassword.newInstance(model("maria.short@example.com")));
        // "abc" passes the local match check, so ApiStandIn rejects it and its own message is
        // shown.
        type(R.id.et_create_password, "abc");
        type(R.id.et_repeat_password, "abc");
        next();
        // The lambda yields null until the "dialog" tag holds a warning, so other dialogs under
        // that tag do not end the wait.
        Fragment warning = await(() -> dialog("dialog") instanceof DialogFragmentWarning ? dialog("dialog") : null);
        assertEquals("Password is too short (minimum is 6 characters)",
                ((TextView) warning.getView().findViewById(R.id.tvWarningMessage)).getText().toString());
    }

    @Test
    public void signUpWithoutNetworkShowsTheWarning() throws Exception {
        showStep(SignupFragmentPassword.newInstance(model("maria.offline@example.com")));
        type(R.id.et_create_password, "secret1");
        type(R.id.et_repeat_password, "secret1");
        // try/finally brings ApiStandIn back up even when the assertions fail, so later tests have
        // a server.
        ApiStandIn.down();
        try {
            next();
            Fragment warning = await(() -> dialog("dialog") instanceof DialogFragmentWarning ? dialog("dialog") : null);
            assertEquals(activity.getString(R.string.warning_general),
                    ((TextView) warning.getView().findViewById(R.id.tvWarningMessage)).getText().toString());
        } finally {
            ApiStandIn.up();
        }
        // The progress dialog is gone once the failure was handled.
        assertEquals(null, dialog("progress_dialog"));
    }

    @Test
    public void signUpAnsweredAfterTheStepWasLeftDoesNotCrash() throws Exception {
        // A list safe for writes from other threads, since the handler can run on whichever thread
        // throws.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler catches crashes from any thread during the test and is put back in
        // finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            showStep(SignupFragmentPassword.newInstance(model("maria.left@example.com")));
            type(R.id.et_create_password, "secret1");
            type(R.id.et_repeat_password, "secret1");
            // Clicks without idling, then replaces the step before the reply, so the answer
            // arrives for a step no longer shown.
            view(R.id.btn_next).performClick();
            showStep(SignupFragmentEmail.newInstance(model("maria.left@example.com")));
            // Up to 60 rounds of 50 ms, about 3 seconds, ending early at the first crash.
            for (int i = 0; i < 60 && crashes.isEmpty(); i++) {
                Thread.sleep(50);
                idle();
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Compared as a string so any caught crash shows up in the failure message.
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void confirmationLinkIsSentAgain() throws Exception {
        SignupModel model = model("maria.resend@example.com");
        // Creates the user directly, so the dialog below can resend a link for a real account.
        assertEquals(201, NetworkConnection.signupWithEmail(model.getEmail(), "Maria", "1990-7-4",
                "Berlin", "secret1", "secret1").getResponseCode());
        DialogFragmentEmailConfirmation.newInstance(model, false).show(activity.getSupportFragmentManager(), "dialog");
        idle();
        // Resend asks ApiStandIn again; its toast is the proof of success.
        dialog("dialog").getView().findViewById(R.id.tvResend).performClick();
        assertEquals(activity.getString(R.string.email_confirmation_sent), await(ShadowToast::getTextOfLatestToast));
    }

    @Test
    public void verificationPhotoIsSent() throws Exception {
        TransferResultModel signup = NetworkConnection.signupWithEmail("maria.photo@example.com", "Maria",
                "1990-7-4", "Berlin", "secret1", "secret1");
        // Same key prefix the settings tests use; together with the token and email this sets up
        // an email-login session.
        String key = "de.solrivel.Solrivel.PREFERENCE_FILE_KEY.";
        Preferences.getInstance().setString(key + "ACCESS_TOKEN",
                new ObjectMapperStyled().readTree(signup.getResponse()).get("access_token").getTextValue());
        Preferences.getInstance().setString(key + "USER_EMAIL", "maria.photo@example.com");
        Preferences.getInstance().setString(key + "LOGIN_TYPE", "email_login_type");
        File photo = File.createTempFile("verification", ".jpg");
        // A small temporary file is enough, since only the upload and its reply are checked.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});

        DialogFragmentVerification verification = DialogFragmentVerification.newInstance();
        verification.show(activity.getSupportFragmentManager(), "dialog");
        idle();
        // what the host's onActivityResult hands on after the gallery pick
        verification.onPhotosReturned(DialogFragmentVerification.VERIFICATION_PHOTO_REQUEST_CODE, photo, null);
        assertEquals(activity.getString(R.string.verification_photo_sent), await(ShadowToast::getTextOfLatestToast));
    }
}
