/*
 * Drives SettingsFragment inside a Robolectric-built MainActivity against ApiStandIn, with every
 * test starting from a user who signed up by email in the @Before method and whose token, email
 * and login type sit in Preferences. Tests set feature flags before open() attaches the fragment,
 * then move its bars, switches and links and check labels, dialogs and started activities.
 * Settings are checked on the server only after the activity is paused and stopped, through
 * stopAndAwait polling the user's profile. Loaders and network replies arrive asynchronously, so
 * waitFor pumps the main looper until a condition holds. The @After method clears the Facebook
 * SDK's current token and profile.
 */
package de.solrivel.solrivel.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.appyvet.materialrangebar.RangeBar;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import de.solrivel.solrivel.ApiStandIn;
import de.solrivel.solrivel.MainActivity;
import de.solrivel.solrivel.R;
import de.solrivel.solrivel.aboutFaqLegals.AboutFragment;
import de.solrivel.solrivel.aboutFaqLegals.FaqFragment;
import de.solrivel.solrivel.aboutFaqLegals.LegalsFragment;
import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.login.LoginActivity;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.managers.FacebookManager;
import de.solrivel.solrivel.managers.StorageManager;
import de.solrivel.solrivel.models.ModelPlace;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.network.ObjectMapperStyled;
import de.solrivel.solrivel.network.TransferResultModel;
import de.solrivel.solrivel.premium.PremiumPurchaseActivity;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.codehaus.jackson.JsonNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The settings screen in MainActivity's flContent, for users signed up fresh on the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * Every preference key in these tests is this prefix plus a name, e.g. P + "PREMIUM" or P +
     * "ACCESS_TOKEN".
     */
    private static final String P = "de.solrivel.Solrivel.PREFERENCE_FILE_KEY.";

    /**
     * Robolectric's application, used for strings, the cache dir, the content resolver and system
     * services.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Kept so stopAndAwait can drive the lifecycle of the activity that open() built.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity host;
    /**
     * Set only by open(); the test that adds its own fragment leaves it untouched.
     */
    private SettingsFragment settings;
    /**
     * The signed-up user's id from the signup reply, used to read the profile back from
     * ApiStandIn.
     */
    private int id;
    private String email;

    @Before
    public void freshEmailUserWithLocation() throws Exception {
        // ApiStandIn must be running before the first NetworkConnection call below.
        ApiStandIn.start();
        // Location permission and an enabled GPS provider make the screen start with location
        // access, which the location switch test relies on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // nanoTime keeps the address unique, so a repeated signup on the same ApiStandIn is never
        // a duplicate.
        email = "settings" + System.nanoTime() + "@example.com";
        TransferResultModel result = NetworkConnection.signupWithEmail(email, "Sina Set", "1993-04-02", "Berlin", "secret12", "secret12");
        // 201 is the created status; anything else would leave the later readTree on an error
        // body.
        assertEquals(201, result.getResponseCode());
        JsonNode user = new ObjectMapperStyled().readTree(result.getResponse());
        id = user.get("id").getIntValue();
        // The token, email and login type stored here form the email session the screen and the
        // logout checks work with.
        Preferences.getInstance().setString(P + "ACCESS_TOKEN", user.get("access_token").getTextValue());
        Preferences.getInstance().setString(P + "USER_EMAIL", email);
        Preferences.getInstance().setString(P + "LOGIN_TYPE", CurrentUserManager.EMAIL_LOGIN_TYPE);
        // Builds the current user from the signup reply and caches it under the cache dir.
        CurrentUserManager.getInstance().getUser(result.getResponse(), app.getCacheDir(), user.get("access_token").getTextValue(), null);
    }

    @After
    public void noFacebookProfile() {
        // The SDK keeps the current token and profile statically, so without this reset the
        // Facebook logout test would leak into later tests.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /** The features as CurrentUserManager stores them from the user's features (the stand-in grants new users none). */
    private static void features(boolean premium, boolean changeLocation, boolean searchRadius) {
        // Applied before open(), since the screen reads them when it builds its views.
        Preferences.getInstance().setBoolean(P + "PREMIUM", premium);
        Preferences.getInstance().setBoolean(P + "SETTINGS_CHANGE_LOCATION", changeLocation);
        Preferences.getInstance().setBoolean(P + "SETTINGS_SEARCH_RADIUS", searchRadius);
    }

    private void open() throws Exception {
        // setup() takes MainActivity through create, start and resume, so the fragment is added to
        // a resumed host.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        host = controller.get();
        settings = SettingsFragment.newInstance();
        // commitNow adds the fragment synchronously, so its views exist when the wait below
        // starts.
        host.getSupportFragmentManager().beginTransaction().add(R.id.flContent, settings).commitNow();
        // the place label is set when the places loader has finished
        waitFor(() -> text(R.id.tvCurrentLocation).length() > 0);
    }

    private <T extends View> T view(int id) {
        // Returns null when the id is not in the hierarchy, e.g. the picker list after it closes.
        return host.findViewById(id);
    }

    private String text(int id) {
        TextView view = view(id);
        // A missing view counts as empty text, so waits can poll labels that do not exist yet.
        return view == null ? "" : view.getText().toString();
    }

    /** After a layout pass, in which ConstraintLayout's Group applies its visibility. */
    private boolean shown(int id) {
        View d = host.getWindow().getDecorView();
        // Measures at the decor view's current size, so the layout pass changes only visibility,
        // not dimensions.
        d.measure(View.MeasureSpec.makeMeasureSpec(d.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(d.getHeight(), View.MeasureSpec.EXACTLY));
        d.layout(d.getLeft(), d.getTop(), d.getRight(), d.getBottom());
        // Throws if the view is absent; callers only ask for views that the screen inflates.
        return view(id).getVisibility() == View.VISIBLE;
    }

    private JsonNode preferencesOnTheStandIn() throws Exception {
        // Reads the user's profile over NetworkConnection and returns its "preferences" object as
        // the server stored it.
        return new ObjectMapperStyled().readTree(NetworkConnection.getUserProfile(id).getResponse()).get("preferences");
    }

    /** Stops the screen, then waits until the stand-in has the minimum age the screen sent. */
    private JsonNode stopAndAwait(int minAge) throws Exception {
        // Pause then stop, in lifecycle order; the screen sends its settings on stop, after which
        // the server is polled.
        controller.pause().stop();
        // Each caller sets a minimum age that differs from the default 18, e.g. 25 or 30, so its
        // arrival marks the upload as done.
        waitFor(() -> preferencesOnTheStandIn().get("min_age").getIntValue() == minAge);
        // Read again so the returned node is the stored state that satisfied the wait.
        return preferencesOnTheStandIn();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds: 50 ms of looper time plus 20 ms of real sleep, giving background
        // threads about 10 seconds of real time; exceptions from the condition propagate.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            Thread.sleep(20);
        }
        // Reached only when the condition never became true.
        fail("timed out");
    }

    @Test
    public void premiumSettingsAreSentWhenTheScreenStops() throws Exception {
        features(true, true, true);
        // Saved before open() so the places loader finds this place alongside the device's place.
        StorageManager.getInstance().savePlace(app.getContentResolver(),
                new ModelPlace("munich", Arrays.asList(48.137, 11.575), "Munich", "Munich, Germany", false, false));
        open();
        // Defaults before any change: ages 18 to 99 and a 50 km radius.
        assertEquals("18 - 99 " + app.getString(R.string.yrs) + ".", text(R.id.tvAges));
        assertEquals("50 KM", text(R.id.tvRadius));
        // With PREMIUM and both features on, the location picker and radius bar are visible, and
        // the Facebook logout button is hidden for an email login.
        assertTrue(shown(R.id.ivSelectLocation) && shown(R.id.seekBar));
        assertFalse(shown(R.id.tvFbButtonLogin));

        // Moving the pins updates the labels at once, checked just below.
        this.<RangeBar>view(R.id.rangeBar).setRangePinsByValue(25, 40);
        this.<RangeBar>view(R.id.seekBar).setSeekPinByValue(25);
        assertEquals("25 - 40 " + app.getString(R.string.yrs) + ".", text(R.id.tvAges));
        assertEquals("25 KM", text(R.id.tvRadius));
        // Turns the language filter on, as the sent value expects true.
        view(R.id.swLanguages).performClick();
        view(R.id.swLocation).performClick(); // on at the first start with permission
        // Sets the location as the picker would; the wait then confirms the label took it.
        settings.setCurrentLocation(new ModelPlace("munich", Arrays.asList(48.137, 11.575), "Munich", "Munich, Germany", false, false));
        waitFor(() -> text(R.id.tvCurrentLocation).equals("Munich, Germany"));

        // The screen's 25 km arrives as 25000, the km value times 1000, and the location as a
        // [lat,lng] array.
        JsonNode sent = stopAndAwait(25);
        assertEquals(40, sent.get("max_age").getIntValue());
        assertTrue(sent.get("language_filter_enabled").getBooleanValue());
        assertFalse(sent.get("around_me").getBooleanValue());
        assertEquals("[48.137,11.575]", sent.get("around_me_location").toString());
        assertEquals(25000, sent.get("around_me_radius").getIntValue());
    }

    @Test
    public void withoutPremiumTheBlockIsHiddenItsButtonSellsItAndTheRadiusIsKept() throws Exception {
        // PREMIUM off while SETTINGS_CHANGE_LOCATION stays, as after a voided purchase (SplashActivity)
        features(false, true, false);
        open();
        // Without PREMIUM the picker, location label, radius bar and radius label are all hidden,
        // although SETTINGS_CHANGE_LOCATION is still true.
        assertFalse(shown(R.id.ivSelectLocation) || shown(R.id.tvCurrentLocation) || shown(R.id.seekBar) || shown(R.id.tvRadius));
        assertEquals(app.getString(R.string.premium_status), text(R.id.tvPremiumDescription));
        // With PREMIUM off, the button has a listener that starts PremiumPurchaseActivity.
        view(R.id.tvButtonPremium).performClick();
        assertEquals(PremiumPurchaseActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // Only the ages change; the upload still carries the location and radius values.
        this.<RangeBar>view(R.id.rangeBar).setRangePinsByValue(30, 99);
        JsonNode sent = stopAndAwait(30);
        // With no location chosen the server gets [0.0,0.0], and the radius stays at the default
        // 50 km, sent as 50000.
        assertEquals("[0.0,0.0]", sent.get("around_me_location").toString());
        assertEquals(50000, sent.get("around_me_radius").getIntValue());
    }

    @Test
    public void leavingBeforeThePlacesAreLoadedStillSendsTheSettings() throws Exception {
        features(true, true, true);
        // Built by hand rather than through open(), so nothing waits for the places loader.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        host = controller.get();
        host.getSupportFragmentManager().beginTransaction().add(R.id.flContent, SettingsFragment.newInstance()).commitNow();
        this.<RangeBar>view(R.id.rangeBar).setRangePinsByValue(30, 99);
        assertEquals("", text(R.id.tvCurrentLocation)); // the places loader has not delivered
        // Stopping while the location label is still empty must still upload the ages, here 30 to
        // 99.
        assertEquals(99, stopAndAwait(30).get("max_age").getIntValue());
    }

    @Test
    public void premiumWithoutTheRadiusFeatureKeepsTheRadiusBarHidden() throws Exception {
        features(true, false, false); // as right after a purchase: PREMIUM only
        open();
        assertTrue(shown(R.id.ivSelectLocation));
        assertFalse(shown(R.id.seekBar));
        // With PREMIUM on, the premium button carries no listener.
        assertFalse(view(R.id.tvButtonPremium).hasOnClickListeners());

        // A tap is sent through the decor view at 10 px right and 5 px down of the hidden bar's
        // corner; a hidden bar must not react, so its right pin stays "100".
        RangeBar bar = view(R.id.seekBar);
        View root = host.getWindow().getDecorView();
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        float y = at[1] + 5;
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 10, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + 10, y, 0));
        assertEquals("100", bar.getRightPinValue());
    }

    @Test
    public void loggingOutByEmailOrFacebookClearsTheSessionAndOpensLogin() throws Exception {
        open();
        assertFalse(shown(R.id.tvFbButtonLogin));
        // Email logout: the checks follow in assertLoggedOut.
        view(R.id.rlEmailLogout).performClick();
        assertLoggedOut();

        // Turns the session into a Facebook login; the user is re-cached so the second open()
        // finds one after the first logout deleted it.
        Preferences.getInstance().setString(P + "LOGIN_TYPE", CurrentUserManager.FACEBOOK_LOGIN_TYPE);
        Preferences.getInstance().setString(P + "ACCESS_TOKEN", "token");
        StorageManager.getInstance().saveUserToCache(app.getCacheDir(), CurrentUserManager.getInstance().getUser(app.getCacheDir()));
        // Gives the SDK a current token and profile so FacebookManager reports a logged-in state
        // before the screen opens.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", FacebookSdk.getApplicationId(), "100000000000002",
                null, null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null));
        Profile.setCurrentProfile(new Profile("100000000000002", "Bea", null, "Kranz", "Bea Kranz", null));
        assertTrue(FacebookManager.getInstance().isLoggedIn());
        // A fresh MainActivity, since the first host is finishing after the email logout.
        open();
        // For a Facebook login the email logout row is hidden and the Facebook button takes its
        // place.
        assertFalse(shown(R.id.rlEmailLogout));
        view(R.id.tvFbButtonLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the profile tracker hears the profile go
        assertLoggedOut();
    }

    private void assertLoggedOut() {
        // getNextStartedActivity takes the intent off the queue, so each logout is checked against
        // its own start.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The screen finishes its host after it starts LoginActivity.
        assertTrue(host.isFinishing());
        assertFalse(FacebookManager.getInstance().isLoggedIn());
        // The stored token is cleared to "" and the cached "user" file removed, for both login
        // types.
        assertEquals("", Preferences.getInstance().getString(P + "ACCESS_TOKEN"));
        assertFalse(new File(app.getCacheDir(), "user").exists());
    }

    @Test
    public void aPlaceChosenInThePickerBecomesTheSettingsLocation() throws Exception {
        features(true, true, true);
        StorageManager.getInstance().savePlace(app.getContentResolver(),
                new ModelPlace("munich", Arrays.asList(48.137, 11.575), "Munich", "Munich, Germany", false, false));
        open();
        // Before picking, the label shows the device's place, not the saved one.
        assertFalse(text(R.id.tvCurrentLocation).equals("Munich, Germany"));
        view(R.id.ivSelectLocation).performClick();
        // A one-element array lets the lambda keep the list it found.
        ViewGroup[] places = {null};
        // The list exists only while the picker is open and fills once the places loader delivers.
        waitFor(() -> (places[0] = view(R.id.recyclerViewLocations)) != null && places[0].getChildCount() > 0);
        View munich = places[0].getChildAt(places[0].getChildCount() - 1); // the saved places follow the device's place
        assertEquals("Munich", ((TextView) munich.findViewById(R.id.tvLocationTitle)).getText().toString());
        // Tapping the row's container picks the place and closes the picker.
        munich.findViewById(R.id.clLocationContainer).performClick();
        waitFor(() -> text(R.id.tvCurrentLocation).equals("Munich, Germany")
                && view(R.id.recyclerViewLocations) == null); // the picker is gone
        // The picked place is stored as "lat;lng", the two coordinates joined by a semicolon.
        assertEquals("48.137;11.575", Preferences.getInstance().getString(P + "AROUND_ME_LOCATION"));
    }

    @Test
    public void deletingTheAccountRemovesTheUserAndOpensLogin() throws Exception {
        open();
        view(R.id.tvDeleteAccount).performClick();
        // Lets the confirmation dialog come up before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("dialog");
        // Confirming starts the deletion; the host finishes once the server answered.
        dialog.getDialog().findViewById(R.id.tvDeleteAccountButton).performClick();
        waitFor(host::isFinishing);
        assertLoggedOut();
        // After deletion the old credentials must no longer log in.
        assertFalse(NetworkConnection.loginWithEmail(email, "secret12").getResponseCode() == 200);
    }

    @Test
    public void aboutFaqAndLegalsOpenAsDialogs() throws Exception {
        open();
        // Parallel arrays: link i must open dialogs[i], each under the tag "dialog".
        int[] links = {R.id.tvAboutUs, R.id.tvFAQ, R.id.tvLegals};
        Class<?>[] dialogs = {AboutFragment.class, FaqFragment.class, LegalsFragment.class};
        for (int i = 0; i < links.length; i++) {
            view(links[i]).performClick();
            // Runs the queued fragment transaction so the dialog is attached and showing.
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment shown = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("dialog");
            assertEquals(dialogs[i], shown.getClass());
            assertTrue(shown.getDialog().isShowing());
        }
    }
}
