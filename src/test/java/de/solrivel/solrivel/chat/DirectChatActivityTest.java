/*
 * Opens DirectChatActivity for a newly signed-up recipient and checks that a chat request reaches
 * them, that its length is limited, and that a server failure is reported. ChatUsers signs users
 * up and switches the acting user through preferences, so whoever signs up last is the sender.
 * ChatUsers.andWait runs a click and joins the threads it starts before the test checks the
 * outcome.
 */
package de.solrivel.solrivel.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import de.solrivel.solrivel.ApiStandIn;
import de.solrivel.solrivel.R;
import de.solrivel.solrivel.models.RestRelationship;
import de.solrivel.solrivel.models.RestUser;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Writing a chat request (DirectChatActivity) against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DirectChatActivityTest {

    /**
     * Puts the recipient's name and uuid into the intent extras and runs the activity through
     * setup to a resumed state.
     */
    private DirectChatActivity open(RestUser to) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirectChatActivity.class)
                .putExtra(DirectChatActivity.EXTRA_NAME, to.getName())
                .putExtra(DirectChatActivity.EXTRA_UDID, to.getUuid());
        return Robolectric.buildActivity(DirectChatActivity.class, intent).setup().get();
    }

    @Test
    public void aSentRequestReachesTheRecipient() throws Exception {
        RestUser to = ChatUsers.signUp("Ines");
        // Signing up the sender last leaves them as the acting user, so the request goes out as
        // them.
        RestUser from = ChatUsers.signUp("Jonas");
        DirectChatActivity screen = open(to);
        assertEquals("Chat request to Ines", ((TextView) screen.findViewById(R.id.tvDirectText)).getText().toString());

        String message = "Hi Ines, shall we travel together?";
        ((EditText) screen.findViewById(R.id.etDirectMessage)).setText(message);
        // The counter shows 160 minus the length, so this 34-character message gives "126 left".
        assertEquals((160 - message.length()) + " left", ((TextView) screen.findViewById(R.id.tvDirectCharLeft)).getText().toString());
        ChatUsers.andWait(() -> screen.findViewById(R.id.tvDirectSendChatRequest).performClick());
        // A finishing activity is the sign that the send succeeded.
        assertTrue(screen.isFinishing());

        // Switching to the recipient lets their received requests be read with their token.
        ChatUsers.actAs(to);
        List<RestRelationship> received = ChatUsers.parse(ChatUsers.requested());
        assertEquals(1, received.size());
        assertEquals(from.getId(), received.get(0).getUser().getId());
        assertEquals(message, received.get(0).getMessage());
    }

    @Test
    public void aRequestNeedsTwentyCharactersAndTakesAtMost160() throws Exception {
        RestUser to = ChatUsers.signUp("Kira");
        DirectChatActivity screen = open(to);
        EditText text = screen.findViewById(R.id.etDirectMessage);
        TextView send = screen.findViewById(R.id.tvDirectSendChatRequest);
        assertFalse(send.isEnabled());

        text.setText("Nineteen characters");
        assertEquals(19, text.length());
        assertFalse(send.isEnabled());
        send.performClick();
        // The editor action is a second way to send, so it is tried as well.
        text.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertFalse(screen.isFinishing());

        // One more character makes 20, the first length the button accepts.
        text.append("s");
        assertTrue(send.isEnabled());
        // 170 characters are set, but the field keeps only 160, leaving "0 left".
        text.setText(new String(new char[170]).replace('\0', 'a'));
        assertEquals(160, text.length());
        assertEquals("0 left", ((TextView) screen.findViewById(R.id.tvDirectCharLeft)).getText().toString());
        ChatUsers.andWait(() -> text.onEditorAction(EditorInfo.IME_ACTION_SEND));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRequestTheServerFailsIsReportedToTheUser() throws Exception {
        RestUser to = ChatUsers.signUp("Lara");
        ChatUsers.signUp("Mats");
        DirectChatActivity screen = open(to);
        ((EditText) screen.findViewById(R.id.etDirectMessage)).setText("Hi Lara, shall we travel together?");
        ApiStandIn.load("{\"maintenance\": true}");
        try {
            ChatUsers.andWait(() -> screen.findViewById(R.id.tvDirectSendChatRequest).performClick());
        } finally {
            // Maintenance is switched off again even when the click throws, so later tests in this
            // JVM see a normal server.
            ApiStandIn.load("{\"maintenance\": false}");
        }
        // One more idle runs the toast that the finished network work posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }
}
