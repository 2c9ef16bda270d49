/*
 * Lets the user write a direct chat request to another user, whose display name and uuid arrive as
 * intent extras. A text watcher shows how many of 160 characters remain and enables the send
 * button only from 20 characters on. The send button and the keyboard's send action both go
 * through sendDirectRequest. That method posts a JSON body on a background thread, records a
 * tracking event on success and closes the activity right away, without waiting for the response.
 */
package de.solrivel.solrivel.chat;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.network.TransferResultModel;
import de.solrivel.solrivel.utils.ViewUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;

public class DirectChatActivity extends Activity implements TextWatcher, View.OnClickListener,
        View.OnTouchListener {

    /**
     * Extra keys that the starting intent must fill. The uuid read from EXTRA_UDID is sent with
     * the request and the tracking event.
     */
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_UDID = "udid";

    private static final String TAG = "DirectChatActivity";

    private TextView mCharsLeft;
    private TextView mCreateRequest;
    private EditText mEditText;
    private String mUuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct);
        String name = getIntent().getStringExtra(EXTRA_NAME);
        mUuid = getIntent().getStringExtra(EXTRA_UDID);

        TextView title = findViewById(R.id.tvDirectText);
        mCharsLeft = findViewById(R.id.tvDirectCharLeft);
        mCreateRequest = findViewById(R.id.tvDirectSendChatRequest);
        mEditText = findViewById(R.id.etDirectMessage);
        ImageView close = findViewById(R.id.ivDirectClose);
        close.setOnTouchListener(this);
        close.setOnClickListener(this);
        mCreateRequest.setOnTouchListener(this);
        mCreateRequest.setOnClickListener(this);
        // The title is the resource string, a single space, then the recipient's name from the
        // intent.
        String text = getResources().getString(R.string.direct_message_to) + " " + name;
        title.setText(text);
        mEditText.addTextChangedListener(this);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME send action is handled. Other actions return false, so the
                // keyboard's default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendDirectRequest();

                    handled = true;
                }

                return handled;
            }
        });

        // Lock to portrait below Oreo
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    private void sendDirectRequest() {
        // The enabled state doubles as the 20-character check. A keyboard send with shorter text
        // is ignored, just like a tap on the disabled button.
        if (mCreateRequest.isEnabled()) {
            String message = mEditText.getText().toString();
            // The message is escaped so that quotes or line breaks keep the JSON valid
            final String body = "{\n" +
                    "  \"uuid\": \"" + mUuid + "\",\n" +
                    "  \"message\": " + JSONObject.quote(message) + "\n" +
                    "}";
            // The network call runs off the main thread; body and message are captured by the
            // Runnable.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        TransferResultModel result = NetworkConnection.sendRequest(body);
                        String response = result.getResponse();
                        Log.d(TAG, "sendDirectRequest: " + response);
                        // A refused request fails like a network error.
                        if (result.getResponseCode() < 200 || result.getResponseCode() >= 300) {
                            throw new IOException("Request refused with " + result.getResponseCode());
                        }
                        // The tracking payload repeats the recipient uuid and the raw, unescaped
                        // message text.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("uuid", mUuid);
                        map.put("message", message);
                        // The event is tracked only after the request succeeded.
                        CurrentUserManager.getInstance().trackEvents(DirectChatActivity.this, "create_directrequest", map);
                    } catch (IOException e) {
                        // The activity has already closed, so the user is told with a toast.
                        Log.e(TAG, "sendDirectRequest: ", e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();
            // finish runs as soon as the thread has started, while the request is still in flight;
            // the thread keeps running after the activity closes.
            finish();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Counts down from 160: 25 typed characters show 135 left. The count is not clamped, so
        // text longer than 160 gives a negative number.
        String left = getString(R.string.left, 160 - (s.length()));
        mCharsLeft.setText(left);
        // 19 characters keep the button disabled and 20 enable it. The inner isEnabled checks swap
        // the background only when the state actually flips, not on every keystroke.
        if (s.length() >= 20) {
            if (!mCreateRequest.isEnabled()) {
                mCreateRequest.setEnabled(true);
                mCreateRequest.setBackground(ContextCompat.getDrawable(this,
                        R.drawable.rounded_add_trip));
            }
        } else {
            if (mCreateRequest.isEnabled()) {
                mCreateRequest.setEnabled(false);
                mCreateRequest.setBackground(ContextCompat.getDrawable(this,
                        R.drawable.rounded_chat_request_disabled));
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void finish() {
        super.finish();
        // The fade is set right after super.finish, so it applies to every close, including the
        // one in sendDirectRequest.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivDirectClose:
                finish();
                break;
            case R.id.tvDirectSendChatRequest:
                sendDirectRequest();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the click listener still runs after the press animation.
        ViewUtils.animateImageViewClick(v, event);
        return false;
    }
}
