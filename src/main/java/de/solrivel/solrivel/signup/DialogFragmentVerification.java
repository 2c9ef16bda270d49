/*
 * Shows a full-screen verification dialog whose button asks the host activity to open the gallery
 * picker, then uploads the photo that comes back. The pick is started through
 * getActivity().startActivityForResult, so the result lands in the host's onActivityResult, which
 * passes it to onPhotosReturned on whatever listener onAttach registered. The upload runs on a
 * background thread, its outcome is shown as a toast on the UI thread, and only a 200 response
 * closes the dialog. For a host other than the three activities checked in onAttach, nothing is
 * registered.
 */
package de.solrivel.solrivel.signup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.login.LoginChoiceActivity;
import de.solrivel.solrivel.login.LoginEmailActivity;
import de.solrivel.solrivel.login.SplashActivity;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.profile.OnPhotosReturnedListener;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Full-screen dialog for an account whose verification needs details: the user picks a photo of
 * herself from the gallery and it is sent to the server as a verification photo. The pick is
 * started from the host activity, whose onActivityResult hands the file back through
 * OnPhotosReturnedListener; the dialog sets itself as that listener when it is attached.
 */
public class DialogFragmentVerification extends DialogFragment implements OnPhotosReturnedListener {
    private static final String TAG = "DialogVerification";
    /**
     * Request code for the gallery pick; onPhotosReturned drops any result carrying another code,
     * even when it reaches the same listener.
     */
    public static final int VERIFICATION_PHOTO_REQUEST_CODE = 333;

    public DialogFragmentVerification() {
        // Required empty public constructor
    }

    /**
     * The dialog takes no parameters, so the arguments bundle stays empty; the framework recreates
     * it through the empty public constructor.
     */
    public static DialogFragmentVerification newInstance() {
        final Bundle args = new Bundle();
        final DialogFragmentVerification fragment = new DialogFragmentVerification();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on every attach, so a dialog recreated after a configuration change registers itself
     * again with its new host.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // the hosts that show this dialog hand the picked photo back through their listener
        if (context instanceof SplashActivity) {
            ((SplashActivity) context).setPhotosReturnedListener(this);
        } else if (context instanceof LoginEmailActivity) {
            ((LoginEmailActivity) context).setPhotosReturnedListener(this);
        } else if (context instanceof LoginChoiceActivity) {
            ((LoginChoiceActivity) context).setPhotosReturnedListener(this);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A full-screen theme without an action bar; with the MATCH_PARENT layout set in
        // onCreateDialog, the dialog covers the whole screen.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_dialog_verification, container, false);

        view.findViewById(R.id.tvChoosePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started from the activity and not from this fragment, so the result reaches the
                // host's onActivityResult and comes back through the registered listener.
                getActivity().startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), VERIFICATION_PHOTO_REQUEST_CODE);
            }
        });

        view.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onPhotosReturned(int requestCode, final File file, Intent data) {
        final FragmentActivity activity = getActivity();
        // Drops results of other requests, and results that arrive after the dialog has been
        // detached from its activity.
        if (requestCode != VERIFICATION_PHOTO_REQUEST_CODE || activity == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays 0 when the upload throws, so an IOException ends up as not sent, the same
                // as a non-200 response such as 500.
                int status = 0;
                try {
                    status = NetworkConnection.uploadVerificationPhotoToServer(file).getResponseCode();
                } catch (IOException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                }
                // Only exactly 200 counts; for example, 201 shows verification_photo_not_sent and
                // leaves the dialog open.
                final boolean sent = status == HttpURLConnection.HTTP_OK;
                // Uses the activity captured before the thread started, so the toast can still be
                // shown after this fragment has been detached.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, sent ? R.string.verification_photo_sent
                                : R.string.verification_photo_not_sent, Toast.LENGTH_LONG).show();
                        if (sent) {
                            // The response can arrive after the host has saved its state, where
                            // plain dismiss() would throw.
                            dismissAllowingStateLoss();
                        }
                    }
                });
            }
        }).start();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must be requested before the dialog's content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background, so only the inflated layout is drawn and the default
        // dialog frame is not.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }
}
