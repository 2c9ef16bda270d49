// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): where the user writes and
// sends a message, or takes a photo to send: a camera button, the text field and a send button.
// The camera needs the permission, which the screen asks for (PermissionRequestListener, then
// permissionResult); the camera itself is started by the screen (OpenCameraViewListener, then
// captureMedia). The camera writes the photo to a file of the app's FileProvider
// ("<package>.file_provider", whose paths hold the external Pictures folder), which is uploaded to
// the channel and sent as an image attachment with the URL the service serves it at.
package com.qualerex.sdk.chat.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.LifecycleOwner;

import com.qualerex.sdk.chat.R;
import com.qualerex.sdk.chat.model.Attachment;
import com.qualerex.sdk.chat.rest.Message;
import com.qualerex.sdk.chat.rest.interfaces.MessageCallback;
import com.qualerex.sdk.chat.rest.interfaces.UploadCallback;
import com.qualerex.sdk.chat.utils.GifEditText;
import com.qualerex.sdk.chat.utils.PermissionChecker;
import com.qualerex.sdk.chat.viewmodel.ChannelViewModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class MessageInputView extends LinearLayout {
    public interface OpenCameraViewListener {
        void openCameraView(Intent intent, int requestCode);
    }

    public interface PermissionRequestListener {
        void openPermissionRequest();
    }

    private static final int CAPTURE_IMAGE_REQUEST = 7501;
    private final GifEditText messageText;
    private final Button sendButton;
    private ChannelViewModel viewModel;
    private OpenCameraViewListener openCameraViewListener;
    private PermissionRequestListener permissionRequestListener;
    private File photo;

    public MessageInputView(Context context) {
        this(context, null);
    }

    public MessageInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Button cameraButton = new Button(context);
        cameraButton.setText(R.string.stream_camera);
        cameraButton.setOnClickListener(v -> openCamera());
        messageText = new GifEditText(context);
        messageText.setHint(R.string.stream_message_hint);
        sendButton = new Button(context);
        sendButton.setText(R.string.stream_send);
        sendButton.setOnClickListener(v -> {
            String text = messageText.getText().toString().trim();
            if (!text.isEmpty()) {
                send(new Message(text, new ArrayList<>()));
            }
        });
        addView(cameraButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(messageText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setViewModel(ChannelViewModel viewModel, LifecycleOwner owner) {
        this.viewModel = viewModel;
    }

    public void setOpenCameraViewListener(OpenCameraViewListener listener) {
        openCameraViewListener = listener;
    }

    public void setPermissionRequestListener(PermissionRequestListener listener) {
        permissionRequestListener = listener;
    }

    /** The camera's answer: the taken photo is uploaded and sent as an image attachment. */
    public void captureMedia(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAPTURE_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && photo != null) {
            sendButton.setEnabled(false);
            viewModel.getChannel().getClient().uploadImage(viewModel.getChannel(), photo, "image/jpeg", new UploadCallback() {
                @Override
                public void onSuccess(String url) {
                    send(new Message("", Collections.singletonList(new Attachment("image", null, url))));
                }

                @Override
                public void onError(String errMsg, int errCode) {
                    sendButton.setEnabled(true);
                    Toast.makeText(getContext(), errMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /** The answer to the permission request: granted, the camera opens. */
    public void permissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PermissionChecker.REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    private void openCamera() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (permissionRequestListener != null) {
                permissionRequestListener.openPermissionRequest();
            }
        } else if (openCameraViewListener != null) {
            try {
                photo = File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg",
                        getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            } catch (IOException e) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".file_provider", photo));
            openCameraViewListener.openCameraView(intent, CAPTURE_IMAGE_REQUEST);
        }
    }

    private void send(Message message) {
        sendButton.setEnabled(false);
        viewModel.sendMessage(message, new MessageCallback() {
            @Override
            public void onSuccess(Message sent) {
                if (sent.getAttachments().isEmpty()) {
                    messageText.setText("");
                }
                sendButton.setEnabled(true);
            }

            @Override
            public void onError(String errMsg, int errCode) {
                sendButton.setEnabled(true);
                Toast.makeText(getContext(), errMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
