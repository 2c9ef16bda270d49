/*
 * Tests ActivityBlockUser when it is started with a user uuid, a title and action 1. A freshly
 * signed-up account opens the block form, sends it and waits for the activity to finish. Blocking
 * an existing user shows no toast and makes that user's profile return 404 to the blocker, while
 * blocking an unknown uuid shows the generic error toast.
 */
package de.solrivel.solrivel.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.network.NetworkConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityBlockUserTest {

    private static ActivityBlockUser open(String uuid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityBlockUser.class)
                .putExtra("user", uuid).putExtra("title", "Block user").putExtra("action", 1);
        return Robolectric.buildActivity(ActivityBlockUser.class, intent).setup().get();
    }

    private static void sendAndWait(ActivityBlockUser activity) throws InterruptedException {
        activity.findViewById(R.id.tvProfileBlock).performClick();
        // The send button is pressed only after the block form's holder has become visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llProfileBlockHolder).getVisibility());
        activity.findViewById(R.id.tvProfileBlockSend).performClick();
        // Polls up to 100 times at 50 ms, about five seconds, and idles the main looper each time
        // so the response handler can run and finish the activity.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blockingHidesTheUserFromTheBlocker() throws Exception {
        TestAccounts.signUp("Dana");
        // The blocked user is an existing account other than the new signup, looked up through
        // TestAccounts.
        String chris = TestAccounts.uuidOf(3);
        ActivityBlockUser activity = open(chris);

        sendAndWait(activity);

        assertNull(ShadowToast.getLatestToast());
        assertEquals(404, NetworkConnection.getUserProfile(chris).getResponseCode());
    }

    @Test
    public void aFailedBlockSaysSoAndCloses() throws Exception {
        TestAccounts.signUp("Eva");
        ActivityBlockUser activity = open("no-such-user");

        sendAndWait(activity);

        assertEquals(activity.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }
}
