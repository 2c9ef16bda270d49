/*
 * Drives two logged-in users through a chat exchange with the chat SDK's Client against
 * ApiStandIn's server under Robolectric, and checks that an unknown chat token is refused. The
 * REST login and chat-request calls go through NetworkConnection, whose acting user is switched by
 * writing the login type, access token and email into Preferences. The chat calls go through one
 * Client per user, built on the address that ApiStandIn.start() returns. The tests expect the
 * SDK's results on the main looper, so each wait idles that looper in a loop until a condition
 * holds or the rounds run out.
 */
package de.solrivel.solrivel.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.qualerex.sdk.chat.enums.Filters;
import com.qualerex.sdk.chat.enums.QuerySort;
import com.qualerex.sdk.chat.model.Channel;
import com.qualerex.sdk.chat.rest.Message;
import com.qualerex.sdk.chat.rest.User;
import com.qualerex.sdk.chat.rest.core.Client;
import com.qualerex.sdk.chat.rest.interfaces.QueryChannelListCallback;
import com.qualerex.sdk.chat.rest.request.QueryChannelsRequest;
import com.qualerex.sdk.chat.rest.response.QueryChannelsResponse;
import com.qualerex.sdk.chat.view.MessageInputView;
import com.qualerex.sdk.chat.view.MessageListView;
import com.qualerex.sdk.chat.viewmodel.ChannelViewModel;

import de.solrivel.solrivel.ApiStandIn;
import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.network.TransferResultModel;

import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat between two users through the chat client, against the API stand-in's chat part. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Prefix of the preference names; actAs appends LOGIN_TYPE, ACCESS_TOKEN and USER_EMAIL to it.
     */
    private static final String KEY = "de.solrivel.Solrivel.PREFERENCE_FILE_KEY.";
    /**
     * Read once, when the class loads, and used as the base address of every Client made in this
     * class.
     */
    private static final String ADDRESS = ApiStandIn.start();

    /**
     * Robolectric's application, the Context given to every Client, view model and view here.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A lifecycle owner that stands in for a screen, so the SDK views can observe their view
     * models without an activity.
     */
    private final LifecycleOwner screen = new LifecycleOwner() {
        private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

        {
            // Being RESUMED from construction makes the LiveData observers that setViewModel
            // registers active at once, so the views react to changes without the test driving
            // lifecycle events.
            lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        }

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }
    };

    /**
     * Follows the whole path: an accepted request makes a channel, a message typed into
     * MessageInputView raises the recipient's unread count by one, and showing the channel in
     * MessageListView brings that count back to zero.
     */
    @Test
    public void anAcceptedRequestOpensAChannelWhereAMessageArrivesUnreadAndIsRead() throws Exception {
        JSONObject bea = logIn("bea@example.com", "bea12345");
        JSONObject anna = logIn("anna@example.com", "anna1234");
        // Sent while the second login is the acting one, so the request goes from the second user
        // to the first.
        TransferResultModel request = NetworkConnection.sendRequest(new JSONObject()
                .put("uuid", bea.getString("id")).put("message", "Hi Bea, Spain in July?").toString());
        // another test of this JVM may have connected them already
        if (request.getResponseCode() != 422) {
            // 201 means a new request was made, so the recipient switches to their own token and
            // accepts it by the id the answer carries.
            assertEquals(201, request.getResponseCode());
            actAs(bea);
            assertEquals(200, NetworkConnection.acceptRequest(new JSONObject(request.getResponse()).getString("id")).getResponseCode());
        }
        // The channel id puts the smaller user id first, so ids 7 and 3 give "3-7" and both users
        // name the same channel whichever one builds it.
        int a = anna.getInt("id"), b = bea.getInt("id");
        String id = Math.min(a, b) + "-" + Math.max(a, b);
        Client annaChat = connect(anna), beaChat = connect(bea);
        Channel opened = find(query(beaChat), "messaging:" + id);
        // Read before sending instead of assumed to be zero, because the channel may already hold
        // messages from earlier runs in this JVM.
        int unread = opened.getChannelState().getCurrentUserUnreadMessageCount();

        // The sender's view model is built on a channel made from type and id, without querying it
        // first.
        ChannelViewModel annaScreen = new ChannelViewModel(app, annaChat.channel("messaging", id));
        MessageInputView input = new MessageInputView(app);
        input.setViewModel(annaScreen, screen);
        // The test relies on child 1 of MessageInputView being its text field and child 2 its send
        // button.
        EditText text = (EditText) input.getChildAt(1);
        text.setText("Shall we meet in Sevilla?");
        input.getChildAt(2).performClick();
        // The emptied field is the sign that the send went through, and the wait idles the main
        // looper so the view can clear it.
        await(() -> text.length() == 0);

        // Queried again, so the recipient's count and last message reflect the message just sent.
        Channel seen = find(query(beaChat), "messaging:" + id);
        assertEquals(unread + 1, seen.getChannelState().getCurrentUserUnreadMessageCount());
        assertEquals("Shall we meet in Sevilla?", seen.getChannelState().getLastMessage().getText());
        // After that query, looking the channel up by cid on the client must give the same count
        // and last message.
        Channel stored = beaChat.channel("messaging:" + id);
        assertEquals(unread + 1, stored.getChannelState().getCurrentUserUnreadMessageCount());
        assertEquals("Shall we meet in Sevilla?", stored.getChannelState().getLastMessage().getText());

        // Showing the stored channel in a MessageListView with a resumed owner is what the test
        // expects to mark it read; the wait ends when the stored unread count reaches zero.
        ChannelViewModel beaScreen = new ChannelViewModel(app, stored);
        MessageListView list = new MessageListView(app);
        list.setViewModel(beaScreen, screen);
        await(() -> beaChat.channel("messaging:" + id).getChannelState().getCurrentUserUnreadMessageCount() == 0);
        List<Message> shown = beaScreen.getMessages().getValue();
        assertEquals("Shall we meet in Sevilla?", shown.get(shown.size() - 1).getText());
        // The list's adapter must hold exactly one item per message in the view model.
        assertEquals(shown.size(), list.getAdapter().getItemCount());
        // Both clients are disconnected so their connections do not outlive the test.
        annaChat.disconnect();
        beaChat.disconnect();
    }

    /**
     * A client with a token the server does not know must get 401 through onError, delivered on
     * the main looper, and must keep no channel from the failed query.
     */
    @Test
    public void anUnknownChatTokenIsRefusedAndNoChannelIsKnown() {
        Client client = new Client("key", ADDRESS, app);
        client.setUser(new User("1", new HashMap<>()), "no-such-token");
        // A one-element array lets the anonymous callback write the result: 0 means no answer yet,
        // and -1 marks an unexpected success, which fails the assertion below.
        int[] error = {0};
        client.queryChannels(new QueryChannelsRequest(Filters.eq("type", "messaging"), new QuerySort()), new QueryChannelListCallback() {
            @Override
            public void onSuccess(QueryChannelsResponse response) {
                error[0] = -1;
            }

            @Override
            public void onError(String errMsg, int errCode) {
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                error[0] = errCode;
            }
        });
        await(() -> error[0] != 0);
        assertEquals(401, error[0]);
        // channel(cid) only finds channels the client already knows, so after the failed query it
        // gives null, while channel(type, id) makes a new one whose cid joins type and id with a
        // colon.
        assertNull(client.channel("messaging:1-2"));
        assertEquals("messaging:1-2", client.channel("messaging", "1-2").getCid());
        client.disconnect();
    }

    /**
     * Fails unless the login answers 200, leaves that user acting for later NetworkConnection
     * calls, and returns the user's JSON, from which the other helpers read id, access_token,
     * email and stream_token.
     */
    private static JSONObject logIn(String email, String password) throws Exception {
        TransferResultModel result = NetworkConnection.loginWithEmail(email, password);
        assertEquals(200, result.getResponseCode());
        JSONObject user = new JSONObject(result.getResponse());
        actAs(user);
        return user;
    }

    /** NetworkConnection's calls go as that user from now on. */
    private static void actAs(JSONObject user) throws Exception {
        Preferences.getInstance().setString(KEY + "LOGIN_TYPE", CurrentUserManager.EMAIL_LOGIN_TYPE);
        Preferences.getInstance().setString(KEY + "ACCESS_TOKEN", user.getString("access_token"));
        Preferences.getInstance().setString(KEY + "USER_EMAIL", user.getString("email"));
    }

    /**
     * Each call makes a separate Client on ApiStandIn's address, signed in with the user's id and
     * stream_token, which the caller has to disconnect.
     */
    private Client connect(JSONObject user) throws Exception {
        Client client = new Client("key", ADDRESS, app);
        client.setUser(new User(user.getString("id"), new HashMap<>()), user.getString("stream_token"));
        return client;
    }

    /**
     * Waits for the callback; an error is stored as "code: message", so the assertion below fails
     * with that text.
     */
    private static List<Channel> query(Client client) {
        Object[] answer = {null};
        client.queryChannels(new QueryChannelsRequest(Filters.and(Filters.eq("type", "messaging")), new QuerySort()),
                new QueryChannelListCallback() {
                    @Override
                    public void onSuccess(QueryChannelsResponse response) {
                        answer[0] = response.getChannels();
                    }

                    @Override
                    public void onError(String errMsg, int errCode) {
                        answer[0] = errCode + ": " + errMsg;
                    }
                });
        await(() -> answer[0] != null);
        // Anything but a List is the error string, which becomes the failure message.
        assertTrue(String.valueOf(answer[0]), answer[0] instanceof List);
        @SuppressWarnings("unchecked")
        List<Channel> channels = (List<Channel>) answer[0];
        return channels;
    }

    /**
     * A linear search by cid that fails the test, instead of returning null, when the channel is
     * missing.
     */
    private static Channel find(List<Channel> channels, String cid) {
        for (Channel channel : channels) {
            if (channel.getCid().equals(cid)) {
                return channel;
            }
        }
        throw new AssertionError(cid + " is not among the channels");
    }

    /** Runs the main looper until done, for at most about five seconds. */
    private static void await(BooleanSupplier done) {
        // Each round idles the main looper and then sleeps 10 ms, giving network threads time to
        // post their work to the looper between idles.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more after the loop, so a condition that became true in the last round
        // passes and a timeout fails.
        assertTrue(done.getAsBoolean());
    }
}
