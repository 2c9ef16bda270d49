/*
 * Robolectric tests of MessagingActivity, DirectMessageActivity and the ChatFragment list, run
 * against the app's API and a chat service. ChatUsers signs up users, sends requests from the
 * newest user, switches the acting or logged-in user and polls with await. channels queries the
 * chat client for the current user's channels. conversation opens a channel after its request is
 * accepted, the request tests tap yes or no on DirectMessageActivity rows, and Host embeds
 * ChatFragment with stub callbacks so ChatListAdapter can be driven with hand-made rows. The tests
 * share the chat client singleton and Preferences entries, which some tests reset or change.
 */
package de.solrivel.solrivel.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.qualerex.sdk.chat.StreamChat;
import com.qualerex.sdk.chat.enums.Filters;
import com.qualerex.sdk.chat.enums.QuerySort;
import com.qualerex.sdk.chat.model.Channel;
import com.qualerex.sdk.chat.rest.interfaces.QueryChannelListCallback;
import com.qualerex.sdk.chat.rest.request.QueryChannelsRequest;
import com.qualerex.sdk.chat.rest.response.QueryChannelsResponse;
import com.qualerex.sdk.chat.view.MessageInputView;

import de.solrivel.solrivel.ApiStandIn;
import de.solrivel.solrivel.R;
import de.solrivel.solrivel.chat.purchaseHelper.IabHelper;
import de.solrivel.solrivel.chat.purchaseHelper.PurchaseCallback;
import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.models.RestRelationship;
import de.solrivel.solrivel.models.RestUser;
import de.solrivel.solrivel.network.NetworkConnection;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The chat screens against the API and chat stand-ins: a conversation, answering requests, the chat list. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
    /**
     * Preferences entry holding the "&"-joined partner ids whose conversations are unlocked.
     */
    private static final String ENABLED_IDS = "de.solrivel.Solrivel.PREFERENCE_FILE_KEY.CONVERSATION_ENABLED_IDS";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * getChildAt indexes attached views rather than adapter positions, so this matches a position
     * only while the list shows rows from the top.
     */
    private static View row(RecyclerView list, int position) {
        ChatUsers.await(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    /** The channels of the user the chat client is connected as. */
    private List<Channel> channels() {
        // The asynchronous query is turned into a synchronous call. The callback fills the list
        // and sets a one-element flag array, because an anonymous class may only capture
        // effectively final locals.
        List<Channel> answer = new ArrayList<>();
        boolean[] done = {false};
        StreamChat.getInstance(app).queryChannels(new QueryChannelsRequest(Filters.eq("type", "messaging"), new QuerySort()),
                new QueryChannelListCallback() {
                    @Override
                    public void onSuccess(QueryChannelsResponse response) {
                        answer.addAll(response.getChannels());
                        done[0] = true;
                    }

                    @Override
                    public void onError(String errMsg, int errCode) {
                        // Any query error is raised as an AssertionError from the callback.
                        throw new AssertionError(errCode + ": " + errMsg);
                    }
                });
        ChatUsers.await(() -> done[0]);
        return answer;
    }

    private static String channelId(RestUser a, RestUser b) {
        return Math.min(a.getId(), b.getId()) + "-" + Math.max(a.getId(), b.getId());
    }

    /** Max asks Lena for a chat, she accepts, and Max opens their conversation. */
    private MessagingActivity conversation(RestUser lena, RestUser max, String request) throws Exception {
        // The request is accepted while acting as the receiver, then the sender logs in, so the
        // screen runs as the sender.
        int id = ChatUsers.request(lena, request);
        ChatUsers.actAs(lena);
        assertEquals(200, NetworkConnection.acceptRequest("" + id).getResponseCode());
        ChatUsers.logIn(max);
        // These extras tell MessagingActivity which channel to open and what title to show.
        Intent intent = new Intent(app, MessagingActivity.class)
                .putExtra(ChatFragment.EXTRA_CHANNEL_TYPE, "messaging")
                .putExtra(ChatFragment.EXTRA_CHANNEL_ID, channelId(lena, max))
                .putExtra(ChatFragment.EXTRA_CHANNEL_NAME, "Lena");
        return Robolectric.buildActivity(MessagingActivity.class, intent).setup().get();
    }

    /** What the other phone gets from the chat service at that URL, as that user. */
    private static byte[] get(String url, String streamToken) throws Exception {
        // Plain HTTP GET that sends the token in the "Stream-Auth" header and reads the whole
        // body. It is called with null for image URLs.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Stream-Auth", streamToken);
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void aConversationListsItsMessagesSendsATypedOneAndCopiesOnLongPress() throws Exception {
        RestUser lena = ChatUsers.signUp("Lena");
        RestUser max = ChatUsers.signUp("Max");
        MessagingActivity screen = conversation(lena, max, "Hello Lena, Lisbon in May?");
        RecyclerView list = screen.findViewById(R.id.messageList);
        // The accepted request's text is the channel's first message, hence one item.
        ChatUsers.await(() -> list.getAdapter().getItemCount() == 1);
        // the data binding hides both progress bars once the messages are loaded
        ViewGroup root = (ViewGroup) list.getParent();
        // Counts the ProgressBar siblings of the list that are still visible and waits until none
        // is.
        ChatUsers.await(() -> {
            int shown = 0;
            for (int i = 0; i < root.getChildCount(); i++) {
                if (root.getChildAt(i) instanceof ProgressBar && root.getChildAt(i).getVisibility() == View.VISIBLE) {
                    shown++;
                }
            }
            return shown == 0;
        });

        MessageInputView input = screen.findViewById(R.id.message_input);
        ((EditText) input.getChildAt(1)).setText("Yes! See you in Lisbon");
        input.getChildAt(2).performClick();
        ChatUsers.await(() -> list.getAdapter().getItemCount() == 2);
        // Reading the last message back through the chat client shows the send reached the
        // service, not just the local list.
        assertEquals("Yes! See you in Lisbon", channels().get(0).getChannelState().getLastMessage().getText());

        // A long press on the first message copies its text and shows a toast.
        row(list, 0).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hello Lena, Lisbon in May?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhotoTakenInAConversationReachesTheOtherUser() throws Exception {
        // FileProvider keeps the folders of an earlier test's application
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        RestUser lena = ChatUsers.signUp("Lena");
        RestUser max = ChatUsers.signUp("Max");
        MessagingActivity screen = conversation(lena, max, "Hello Lena, a photo of Lisbon?");
        RecyclerView list = screen.findViewById(R.id.messageList);
        ChatUsers.await(() -> list.getAdapter().getItemCount() == 1);
        // With the camera permission granted, tapping child 0 starts the capture intent directly
        // instead of asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ((MessageInputView) screen.findViewById(R.id.message_input)).getChildAt(0).performClick();
        Intent capture = shadowOf(screen).getNextStartedActivity();
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 7, 5, 0, 1, (byte) 0xFF, (byte) 0xD9};
        // The test acts as the camera app: it writes bytes to the URI the app passed as
        // EXTRA_OUTPUT and returns RESULT_OK with no data, so the app must read the photo from
        // that URI.
        try (OutputStream out = app.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(photo);
        }
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        ChatUsers.await(() -> list.getAdapter().getItemCount() == 2);
        ChatUsers.await(() -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals(View.VISIBLE, ((ViewGroup) list.findViewHolderForAdapterPosition(1).itemView).getChildAt(2).getVisibility());

        // Fetches the channel as the receiver. Message 1, after the request, is the photo sent by
        // the sender.
        String chat = System.getProperty("qualerex.chat.address") + "/chat/channels/messaging/" + channelId(lena, max);
        JSONObject sent = new JSONObject(new String(get(chat, lena.getStream_token()), StandardCharsets.UTF_8))
                .getJSONArray("messages").getJSONObject(1);
        assertEquals(String.valueOf(max.getId()), sent.getString("user_id"));
        // Downloading the attachment and comparing bytes shows the upload arrived unchanged.
        assertArrayEquals(photo, get(sent.getJSONArray("attachments").getJSONObject(0).getString("image_url"), null));
    }

    @Test
    public void acceptingARequestOpensTheConversationAndRejectingRemovesTheRequest() throws Exception {
        RestUser nora = ChatUsers.signUp("Nora");
        RestUser otto = ChatUsers.signUp("Otto");
        // Two senders each send a request to the same receiver right after signing up.
        ChatUsers.request(nora, "Hi Nora, hiking in Norway this summer?");
        RestUser paul = ChatUsers.signUp("Paul");
        ChatUsers.request(nora, "Hi Nora, I am going to Norway too!");
        ChatUsers.logIn(nora);

        // The pending requests are passed as JSON under "direct_model". Their order is not fixed,
        // so the row of the first sender is looked up.
        String requests = ChatUsers.requested();
        DirectMessageActivity screen = Robolectric.buildActivity(DirectMessageActivity.class,
                new Intent(app, DirectMessageActivity.class).putExtra("direct_model", requests)).setup().get();
        RecyclerView rows = screen.findViewById(R.id.rvContent);
        int ottoRow = ChatUsers.parse(requests).get(0).getUser().getId() == otto.getId() ? 0 : 1;
        View yes = row(rows, ottoRow).findViewById(R.id.ivRelationshipYes);
        // Accepting finishes the screen and opens a channel whose last message is the accepted
        // request's text.
        ChatUsers.andWait(yes::performClick);
        ChatUsers.await(screen::isFinishing);
        Channel opened = channels().get(0);
        assertEquals(Math.min(nora.getId(), otto.getId()) + "-" + Math.max(nora.getId(), otto.getId()), opened.getId());
        assertEquals("Hi Nora, hiking in Norway this summer?", opened.getChannelState().getLastMessage().getText());

        // The second screen gets a freshly fetched request list, which now holds only the other
        // request.
        DirectMessageActivity again = Robolectric.buildActivity(DirectMessageActivity.class,
                new Intent(app, DirectMessageActivity.class).putExtra("direct_model", ChatUsers.requested())).setup().get();
        row(again.findViewById(R.id.rvContent), 0).performClick();
        // Tapping the row shows a dialog tagged "dialog". Its "no" button removes the request
        // without adding a channel.
        ChatUsers.await(() -> again.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        View dialog = again.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        ChatUsers.andWait(() -> dialog.findViewById(R.id.ivDirectRelationshipNo).performClick());
        ChatUsers.await(again::isFinishing);
        assertEquals(0, ChatUsers.parse(ChatUsers.requested()).size());
        assertEquals(1, channels().size());
    }

    @Test
    public void rowsDisabledByAnAnswerStillShowTheirOwnRequestWhenScrolledTo() throws Exception {
        RestUser rita = ChatUsers.signUp("Rita");
        // Ten senders, named "Sendera" to "Senderj", each send one request, enough rows that the
        // last one is off-screen at first.
        for (int i = 0; i < 10; i++) {
            ChatUsers.signUp("Sender" + (char) ('a' + i));
            ChatUsers.request(rita, "Hi Rita, shall we travel together?");
        }
        ChatUsers.logIn(rita);
        String requests = ChatUsers.requested();
        List<RestRelationship> sent = ChatUsers.parse(requests);
        DirectMessageActivity screen = Robolectric.buildActivity(DirectMessageActivity.class,
                new Intent(app, DirectMessageActivity.class).putExtra("direct_model", requests)).setup().get();
        RecyclerView rows = screen.findViewById(R.id.rvContent);
        // After the first row is answered, the last row, reached by scrolling, must still show its
        // own sender's name followed by a comma.
        ChatUsers.andWait(row(rows, 0).findViewById(R.id.ivRelationshipYes)::performClick);
        int last = sent.size() - 1;
        rows.scrollToPosition(last);
        ChatUsers.await(() -> rows.findViewHolderForAdapterPosition(last) != null);
        TextView name = rows.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.tvNameAge);
        assertEquals(sent.get(last).getUser().getName() + ",", name.getText().toString());
    }

    @Test
    public void aChannelQueryFailingAfterTheChatListIsGoneLeavesTheScreenAlone() throws Exception {
        ChatUsers.logIn(ChatUsers.signUp("Sina"));
        // Maintenance mode makes the channel query fail. The finally block turns it off again so
        // later tests see a working API.
        ApiStandIn.load("{\"maintenance\": true}");
        try {
            // The fragment is removed right after the activity resumes, so the failing answer
            // arrives after the list is gone. The test only waits for the progress view, found
            // beforehand, to become GONE.
            Host host = Robolectric.buildActivity(Host.class).create().start().postCreate(null).resume().get();
            ProgressBar progress = host.findViewById(R.id.progressBar_cyclic);
            host.getSupportFragmentManager().beginTransaction().remove(host.chats).commitNow();
            ChatUsers.await(() -> progress.getVisibility() == View.GONE);
        } finally {
            ApiStandIn.load("{\"maintenance\": false}");
        }
    }

    /** Hosts the chat list as MainActivity does. */
    public static class Host extends FragmentActivity implements ChatFragment.OnTripSelected,
            DialogFragmentChatInfo.ButtonClickCallback, PurchaseCallback {
        /**
         * Created with the activity, so tests can reach the list fragment as host.chats.
         */
        ChatFragment chats = new ChatFragment();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // commitNow makes the fragment's views exist by the end of onCreate, before tests look
            // them up.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, chats).commitNow();
        }

        @Override
        public void onClickHandler() {
            chats.enableChat();
        }

        @Override
        public void onTripSelected() {
        }

        @Override
        public boolean chatFromNotification() {
            return false;
        }

        @Override
        public int userIdFromChat() {
            return 0;
        }

        @Override
        public void resetNotifyChat() {
        }

        @Override
        public boolean haveNewTrips() {
            return false;
        }

        @Override
        public void purchaseCallback(String productId) {
        }

        @Override
        public IabHelper getIabHelper() {
            return null;
        }
    }

    @Test
    public void theChatListOpensOpenConversationsAndOffersOneMoreOrUnlimitedChatForLockedOnes() {
        // Disconnects the chat client and empties the saved chat list, so the adapter shows only
        // the rows built below.
        StreamChat.getInstance(app).disconnect();
        Preferences.getInstance().setString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.CHAT_LIST_SAVED", "");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ArrayList<ChatListModel> rows = new ArrayList<>();
        // Row 0 is the requests placeholder. It stays GONE until refreshDirectItem supplies
        // request JSON.
        rows.add(new ChatListModel());
        for (int partner : new int[]{3, 4, 5}) {
            // With enabled ids "3&4", partners 3 and 4 are open and partner 5 is locked.
            rows.add(ChatListModelTest.row(partner, false, "3&4"));
        }
        ChatListAdapter adapter = new ChatListAdapter(host.chats, rows);
        RecyclerView list = host.findViewById(R.id.chatRecyclerView);
        list.setAdapter(adapter);

        assertEquals(View.GONE, row(list, 0).getVisibility());
        adapter.refreshDirectItem("[{\"id\":1}]");
        ChatUsers.await(() -> list.getChildAt(0).getVisibility() == View.VISIBLE);
        list.getChildAt(0).performClick();
        Intent requests = shadowOf(host).getNextStartedActivity();
        assertEquals(DirectMessageActivity.class.getName(), requests.getComponent().getClassName());
        assertEquals("[{\"id\":1}]", requests.getStringExtra("direct_model"));

        // Row 1 is partner 3, whose open channel "3-12" is passed to MessagingActivity.
        row(list, 1).performClick();
        Intent chat = shadowOf(host).getNextStartedActivity();
        assertEquals(MessagingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("3-12", chat.getStringExtra(ChatFragment.EXTRA_CHANNEL_ID));
        assertEquals("messaging", chat.getStringExtra(ChatFragment.EXTRA_CHANNEL_TYPE));
        assertEquals("Bea", chat.getStringExtra(ChatFragment.EXTRA_CHANNEL_NAME));

        // two of three free conversations are open: the locked one may be the third
        Preferences.getInstance().setString(ENABLED_IDS, "3&4");
        // itemOnClick takes a partner id. With two of three free slots used, it offers the DIRECT
        // dialog, whose button appends 5 to the enabled ids and starts no activity.
        adapter.itemOnClick(5);
        ChatUsers.await(() -> host.getSupportFragmentManager().findFragmentByTag("dialog") instanceof DialogFragmentChatInfo);
        Fragment offer = host.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals(DialogFragmentChatInfo.DIRECT, offer.getArguments().getInt(DialogFragmentChatInfo.ARGS_METHOD));
        offer.getView().findViewById(R.id.tvUnlimitedButton).performClick();
        assertEquals("3&4&5", Preferences.getInstance().getString(ENABLED_IDS));
        assertNull(shadowOf(host).getNextStartedActivity());

        // with three open, a locked one asks for unlimited chat
        rows.set(3, ChatListModelTest.row(5, false, "3&4&5"));
        rows.add(ChatListModelTest.row(6, false, "3&4&5"));
        adapter.changeModels(rows);
        adapter.itemOnClick(6);
        ChatUsers.await(() -> {
            Fragment dialog = host.getSupportFragmentManager().findFragmentByTag("dialog");
            return dialog != null && dialog.getArguments().getInt(DialogFragmentChatInfo.ARGS_METHOD) == DialogFragmentChatInfo.UNLIMITED;
        });
        host.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.tvUnlimitedButton).performClick();
        ChatUsers.await(() -> host.getSupportFragmentManager().findFragmentByTag("dialog") instanceof DialogUnlimitedChat);
        assertEquals("3&4&5", Preferences.getInstance().getString(ENABLED_IDS));
    }
}
