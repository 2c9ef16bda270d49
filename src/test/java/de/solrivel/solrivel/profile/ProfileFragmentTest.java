/*
 * Robolectric tests of ProfileFragment shown in MainActivity. showOwnProfile() puts the fragment
 * into flContent and idles the looper, so its view exists before the test reads it. One test
 * checks the logged-in user's data and the tap that opens ProfileOptionsFragment. The other signs
 * up a user who has no languages and follows the language prompt into the editor.
 */
package de.solrivel.solrivel.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.solrivel.solrivel.MainActivity;
import de.solrivel.solrivel.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The own profile in its host, MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    /**
     * replace() swaps out whatever MainActivity put in flContent. The idle runs the commit, so the
     * fragment's view exists when this returns.
     */
    private static MainActivity showOwnProfile() {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().replace(R.id.flContent, ProfileFragment.newInstance()).commit();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /**
     * Returns whichever fragment currently sits in flContent, so tests can see what replaced the
     * profile.
     */
    private static Fragment shown(MainActivity host) {
        return host.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    @Test
    public void theOwnProfileShowsTheCachedUserAndOpensTheEditor() throws Exception {
        TestAccounts.logIn("anna@example.com", "anna1234");
        MainActivity host = showOwnProfile();
        View profile = shown(host).getView();

        assertTrue(((TextView) profile.findViewById(R.id.tvName)).getText().toString().startsWith("Anna Berg, "));
        assertEquals("Berlin", ((TextView) profile.findViewById(R.id.tvAddress)).getText().toString());
        // Anna has two languages, so flLanguages has two child views.
        assertEquals(2, ((ViewGroup) profile.findViewById(R.id.flLanguages)).getChildCount());

        profile.findViewById(R.id.tvMoreOptions).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(host) instanceof ProfileOptionsFragment);
    }

    @Test
    public void withoutLanguagesTheUserIsAskedToAddThem() throws Exception {
        TestAccounts.signUp("Kim");
        MainActivity host = showOwnProfile();
        // Advances the looper by 1.1 s so that delayed posts run, including the one that shows the
        // "askForLanguage" dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        AskLanguageDialogFragment ask = (AskLanguageDialogFragment) host.getSupportFragmentManager().findFragmentByTag("askForLanguage");
        ask.getView().findViewById(R.id.tvInsertLang).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Tapping tvInsertLang must dismiss the dialog and open the editor with
        // ARG_SCROLL_TO_LANGUAGES set to true.
        assertNull(host.getSupportFragmentManager().findFragmentByTag("askForLanguage"));
        Fragment editor = shown(host);
        assertTrue(editor instanceof ProfileOptionsFragment);
        assertTrue(editor.getArguments().getBoolean(ProfileOptionsFragment.ARG_SCROLL_TO_LANGUAGES));
    }
}
