/*
 * Opens one chat channel named by intent extras and connects the chat SDK's message list and input
 * views to a ChannelViewModel through data binding. onCreate obtains the chat client, builds the
 * view model and works out the other participant's user id from the channel id. It fills the
 * toolbar from the name and image extras, or, when no name is passed, from a profile fetched on a
 * background thread. Camera and permission requests from the input view are started here, and
 * their results go back to it through onActivityResult and onRequestPermissionsResult.
 */
package de.solrivel.solrivel.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.qualerex.sdk.chat.StreamChat;
import com.qualerex.sdk.chat.model.Channel;
import com.qualerex.sdk.chat.rest.Message;
import com.qualerex.sdk.chat.rest.core.Client;
import com.qualerex.sdk.chat.utils.PermissionChecker;
import com.qualerex.sdk.chat.view.MessageInputView;
import com.qualerex.sdk.chat.view.MessageListView;
import com.qualerex.sdk.chat.viewmodel.ChannelViewModel;
import com.qualerex.sdk.chat.viewmodel.ChannelViewModelFactory;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;
import de.solrivel.solrivel.R;
import de.solrivel.solrivel.databinding.ActivityMessagingBinding;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.models.RestUser;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.network.ObjectMapperStyled;
import de.solrivel.solrivel.network.TransferResultModel;
import de.solrivel.solrivel.profile.ProfileActivity;

import java.io.IOException;
import java.util.HashMap;

public class MessagingActivity extends AppCompatActivity implements MessageInputView.OpenCameraViewListener, View.OnClickListener, MessageInputView.PermissionRequestListener {

    private static final String TAG = "MessagingActivity";
    private ActivityMessagingBinding binding;
    private ChannelViewModel viewModel;
    private int mOtherUserId;
    private RestUser mOtherUserModel;
    private TextView toolbarTitle;
    private CircleImageView toolbarAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String channelType = intent.getStringExtra("solrivel.CHANNEL_TYPE");
        String channelId = intent.getStringExtra("solrivel.CHANNEL_ID");
        String channelName = intent.getStringExtra("solrivel.CHANNEL_NAME");
        String channelImage = intent.getStringExtra("solrivel.EXTRA_CHANNEL_IMAGE");

        //region Init Chat client
        Client client = null;
        // If getInstance throws, the client is initialized with the key and fetched again. A
        // second failure logs and finishes before any layout is set, so nothing below runs.
        try {
            client = StreamChat.getInstance(getApplication());
        } catch (RuntimeException e) {
            StreamChat.init("YOUR_STREAM_API_KEY", getApplication());

            try {
                client = StreamChat.getInstance(getApplication());
            } catch (RuntimeException ex) {
                Log.e(TAG, "Chat client init failed");
                finish();
                return;
            }
        }
        //endregion
        binding = DataBindingUtil.setContentView(this, R.layout.activity_messaging);
        // Without a lifecycle owner, the binding would not observe LiveData in the view model.
        binding.setLifecycleOwner(this);

        ImageView backButton = findViewById(R.id.toolbar_back);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarAvatar = findViewById(R.id.toolbar_avatar);

        backButton.setOnClickListener(this);
        toolbarTitle.setOnClickListener(this);
        toolbarAvatar.setOnClickListener(this);

        // A channel already known under its "type:id" key is reused; otherwise the client creates
        // one from the type and id.
        Channel channel = StreamChat.getInstance(this).channel(channelType + ":" + channelId);
        if (channel == null) {
            channel = client.channel(channelType, channelId);
        }

        ViewModelProvider.Factory factory = new ChannelViewModelFactory(getApplication(), channel);
        viewModel = ViewModelProviders.of(this, factory).get(ChannelViewModel.class);

        // the channel id holds both user ids as "<id>-<id>"; the other user is the one that isn't the current user
        if (CurrentUserManager.getInstance().getUser(this.getCacheDir()).getId() == Integer.parseInt(channelId.split("-")[1])) {
            // For channel id "12-34" and current user 34, the other user is 12. For current user
            // 12, or any other id, the other user is 34.
            mOtherUserId = Integer.parseInt(channelId.split("-")[0]);
        } else {
            mOtherUserId = Integer.parseInt(channelId.split("-")[1]);
        }

        // When a channel name is passed, the header is filled straight from the extras, and no
        // profile request or "chat_showed" event happens; otherwise both come from getUserProfile.
        if (channelName != null) {
            toolbarTitle.setText(channelName);
            Picasso.with(this).load(channelImage).into(toolbarAvatar);
        } else {
            getUserProfile();
        }

        binding.messageInput.setOpenCameraViewListener(this);
        binding.messageInput.setPermissionRequestListener(this);
        binding.messageList.setUserClickListener(user -> {
            // The "system" author is skipped because its id is not a number that Integer.parseInt
            // below could read.
            if (user.getUserId().equals("system")) return;
            Intent profileIntent = new Intent(this, ProfileActivity.class);
            int userId = Integer.parseInt(user.getUserId());
            profileIntent.putExtra("profile_id", userId);
            startActivity(profileIntent);
        });

        binding.messageList.setMessageLongClickListener(new MessageListView.MessageLongClickListener() {
                                                            @Override
                                                            public void onMessageLongClick(Message message) {
                                                                // Long-pressing a message copies its text to the
                                                                // clipboard as plain text labelled "message".
                                                                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                                                ClipData clip = ClipData.newPlainText("message", message.getText());
                                                                clipboard.setPrimaryClip(clip);

                                                                Toast.makeText(MessagingActivity.this, getResources().getString(R.string.atlas_text_cell_factory_copied_to_clipboard), Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
        );

        // The view model goes to the binding and to both SDK views, each of which is also given
        // this activity.
        binding.setViewModel(viewModel);
        binding.messageList.setViewModel(viewModel, this);
        binding.messageInput.setViewModel(viewModel, this);
    }

    /**
     * Runs the profile request off the main thread. mOtherUserModel is written here and read only
     * by populateHeader, which is posted to the UI thread after the write, so the header sees the
     * parsed user. A non-200 response or an IOException leaves the header empty; only the
     * exception is logged.
     */
    private void getUserProfile() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TransferResultModel res = NetworkConnection.getUserProfile(mOtherUserId);
                    Log.d(TAG, "run: " + res);
                    if (res.getResponseCode() == 200) {
                        ObjectMapperStyled mapper = new ObjectMapperStyled();
                        mOtherUserModel = mapper.readValue(res.getResponse(), RestUser.class);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                populateHeader();
                            }
                        });
                    }
                } catch (IOException e) {
                    Log.e(TAG, "run: ", e);
                }

            }
        }).start();
    }

    /**
     * Must run only after mOtherUserModel is set. It fills the title and avatar and logs
     * "chat_showed" with the other user's id.
     */
    private void populateHeader() {
        toolbarTitle.setText(mOtherUserModel.getName());
        Picasso.with(this).load(mOtherUserModel.getPicture()).into(toolbarAvatar);

        HashMap<String, String> map = new HashMap<>();
        map.put("userID", "" + mOtherUserModel.getId());
        CurrentUserManager.getInstance().trackEvents(this, "chat_showed", map);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is handed to the input view, because its camera intents are
        // started from this activity through openCameraView.
        binding.messageInput.captureMedia(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to the input view, whose requests start in openPermissionRequest.
        binding.messageInput.permissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;

            case R.id.toolbar_title:
                break;

            case R.id.toolbar_avatar:
                Intent profileIntent = new Intent(this, ProfileActivity.class);
                // Uses the id derived from the channel id, so the avatar works even before the
                // profile fetch finishes.
                profileIntent.putExtra("profile_id", mOtherUserId);
                startActivity(profileIntent);
                break;
        }
    }

    @Override
    public void openCameraView(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void openPermissionRequest() {
        PermissionChecker.permissionCheck(this, null);
    }

}
