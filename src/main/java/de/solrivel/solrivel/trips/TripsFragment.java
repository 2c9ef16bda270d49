/*
 * Shows the user's trips from a content provider in a list, and manages a profile photo upload
 * that gates trip creation. A CursorLoader restarted on each resume queries the travels.
 * onLoadFinished then builds a list whose first entry is a placeholder, marks trips named in a
 * stored announcement set, updates red-dot flags and installs a new adapter. The same resume
 * checks the cached user for pictures; without any, an upload prompt shows and the new-trip
 * buttons do not open trip creation. A photo goes from the options sheet through a permission
 * check to a camera or gallery intent, then onActivityResult sets mCurrentPhoto and uploadPhoto
 * sends it on a worker thread, posting results back through the UI handler.
 */
package de.solrivel.solrivel.trips;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.solrivel.solrivel.MainActivity;
import de.solrivel.solrivel.R;
import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.db.ProviderContract;
import de.solrivel.solrivel.login.DialogFragmentUnverifiedUser;
import de.solrivel.solrivel.login.LoginActivity;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.managers.StorageManager;
import de.solrivel.solrivel.models.RestPictures;
import de.solrivel.solrivel.models.RestUser;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.network.ObjectMapperStyled;
import de.solrivel.solrivel.network.TransferResultModel;
import de.solrivel.solrivel.utils.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

/**
 * The host activity must implement OnChatSelected, since onAttach casts to it. The loader
 * callbacks and the adapter's list-changed callback both come back to this fragment.
 */
public class TripsFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, LoaderManager.LoaderCallbacks<Cursor>, TripsAdapter.OnTripListChangedListener {

    private static final String TAG = "IfmcFragment";
    /**
     * Each code serves both as the runtime permission request code and as the
     * startActivityForResult code, so onRequestPermissionsResult and onActivityResult branch on
     * the same value.
     */
    public static final int CAMERA_REQUEST_CODE = 7700;
    public static final int GALLERY_REQUEST_CODE = 7702;

    private View mView;
    private RelativeLayout btnNewTrip, btnNewTrip2, containerUploadImage, containerPermissionDenied, containerUploadDone;
    private TextView mTextEmpty, mOptionsCamera, mOptionsPhotos, mOptionsCancel;

    private RecyclerView mRecyclerView;
    private ImageView mImageEmptyArrow, mDotChat, mDotTrip;
    private RelativeLayout mOptionsHolder;

    /**
     * File holding the current photo: the camera's output target, or the gallery image's resolved
     * path or cache copy. uploadPhoto reads it from its worker thread.
     */
    private File mCurrentPhoto;
    /**
     * Set in onCreateView; the upload thread and the permission results post their view changes
     * through it.
     */
    private Handler mHandler;

    private OnChatSelected mCallback;

    /**
     * Whether the cached user has at least one picture. It starts true, is recomputed by
     * setupPhotoUpload on every resume, and is set true after a successful upload. The new-trip
     * buttons open CreateTripActivity only while it is true.
     */
    private boolean mPhotoExists = true;

    /**
     * The arguments bundle is empty; nothing in this fragment reads arguments.
     */
    public static TripsFragment newInstance() {
        Bundle args = new Bundle();
        TripsFragment fragment = new TripsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException at attach time if the host does not implement OnChatSelected.
        mCallback = (OnChatSelected) context;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // A Handler built without a looper binds to the calling thread's looper. View creation
        // runs on the main thread, so work posted here runs on the UI thread.
        mHandler = new Handler();

        mView = inflater.inflate(R.layout.fragment_trips, container, false);

        View topBarOfIfmc = mView.findViewById(R.id.rlTripsChatHolder);
        // Tappable views get this fragment as touch listener for the press animation. Views
        // without their own click listener also get it as click listener, and onClick routes those
        // by id.
        topBarOfIfmc.setOnTouchListener(this);
        topBarOfIfmc.setOnClickListener(this);
        mTextEmpty = mView.findViewById(R.id.tvTripsFindNew);
        btnNewTrip = mView.findViewById(R.id.btnNewTrip);
        btnNewTrip.setOnTouchListener(this);
        btnNewTrip.setOnClickListener(this);
        btnNewTrip2 = mView.findViewById(R.id.btnNewTrip2);
        btnNewTrip2.setOnTouchListener(this);
        btnNewTrip2.setOnClickListener(this);
        mImageEmptyArrow = mView.findViewById(R.id.ivTripsArrowHint);
        containerUploadImage = mView.findViewById(R.id.container_upload_image);
        containerPermissionDenied = mView.findViewById(R.id.container_permission_denied);
        containerUploadDone = mView.findViewById(R.id.container_upload_done);

        mRecyclerView = mView.findViewById(R.id.rvTripsList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);

        mDotChat = mView.findViewById(R.id.ivTripsChatFragmentDot);
        mDotTrip = mView.findViewById(R.id.ivTripsTripFragmentDot);

        mOptionsHolder = mView.findViewById(R.id.rlOptionsHolder);
        mOptionsHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the dimmed holder outside the options closes the sheet, the same as
                // Cancel.
                mOptionsHolder.setVisibility(View.GONE);
            }
        });
        mOptionsHolder.setOnTouchListener(this);

        mOptionsCancel = mOptionsHolder.findViewById(R.id.tvOptionsCancel);
        mOptionsCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOptionsHolder.setVisibility(View.GONE);
            }
        });
        mOptionsCancel.setOnTouchListener(this);

        mOptionsCamera = mOptionsHolder.findViewById(R.id.tvOptionsCamera);
        mOptionsCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOptionsHolder.setVisibility(View.GONE);

                String[] cameraPermission = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                // Capture needs both camera and storage write access. If either is missing, both
                // are requested together and the answer arrives in onRequestPermissionsResult
                // under CAMERA_REQUEST_CODE.
                if(arePermissionsGranted(cameraPermission)) {
                    dispatchTakePictureIntent();
                } else {
                    requestPermissions(cameraPermission, CAMERA_REQUEST_CODE);
                }
            }
        });
        mOptionsCamera.setOnTouchListener(this);

        mOptionsPhotos = mOptionsHolder.findViewById(R.id.tvOptionsPhotos);
        mOptionsPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOptionsHolder.setVisibility(View.GONE);

                String[] galleryPermission = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                // Picking from the gallery needs only storage write access; a refusal leads to the
                // same permission-denied state as the camera path.
                if(arePermissionsGranted(galleryPermission)) {
                    dispatchPhotoSelectionIntent();
                } else {
                    requestPermissions(galleryPermission, GALLERY_REQUEST_CODE);
                }
            }
        });
        mOptionsPhotos.setOnTouchListener(this);

        TextView btnUploadPhoto = mView.findViewById(R.id.tv_upload_image);
        btnUploadPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the camera/gallery options sheet; the choice then continues in the
                // listeners above.
                mOptionsHolder.setVisibility(View.VISIBLE);
            }
        });
        btnUploadPhoto.setOnTouchListener(this);

        TextView btnSettingsPermissionDenied = mView.findViewById(R.id.btn_settings_permission);
        btnSettingsPermissionDenied.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this app's system settings page, where permissions refused earlier can be
                // granted. This is the route offered by the permission-denied container.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        btnSettingsPermissionDenied.setOnTouchListener(this);

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // show 1st dialog, "Solrivel is safe"
        if (!Preferences.getInstance().getBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.TRIPS_NOT_FIRST_START")) {
            // The preference flag is stored right after the dialog is shown, so later view
            // creations skip it for as long as the preference persists.
            showSolrivelIsSafeDialog();
            Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.TRIPS_NOT_FIRST_START", true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up trips created in CreateTripActivity. setupPhotoUpload
        // then reflects any picture the cached user has gained.
        restartLoader();
        setupPhotoUpload();
    }

    public void restartLoader() {
        // Uses loader id 1 on the activity's LoaderManager. restartLoader discards any existing
        // loader with that id and runs the query again, with this fragment receiving the
        // callbacks.
        LoaderManager.getInstance(getActivity()).restartLoader(1, null, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlTripsChatHolder:
                openChat();
                break;
            case R.id.btnNewTrip:
            case R.id.btnNewTrip2:
                // Without a picture, trip creation does not open; the tap only plays the press
                // animation.
                if (mPhotoExists) {
                    Intent intent = new Intent(getActivity(), CreateTripActivity.class);
                    Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getActivity(), R.anim.enter_from_right_fragment, R.anim.exit_to_left_fragment).toBundle();
                    startActivity(intent, bndlanimation);
                }
                // For the second button only, all three upload containers are hidden after a 500
                // ms delay, so none of them shows when the user returns.
                if (v.getId() == R.id.btnNewTrip2) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            containerUploadImage.setVisibility(View.GONE);
                            containerPermissionDenied.setVisibility(View.GONE);
                            containerUploadDone.setVisibility(View.GONE);
                        }
                    }, 500);
                }
                break;
        }
    }

    @Override
    public void onTripListChanged(ArrayList<TripModel> tripList) {
        // The lists built in onLoadFinished always start with a placeholder entry (id -1), so a
        // size above 1 means at least one real trip. For example, a size of 1 after the last trip
        // is removed brings back the empty-state views.
        if (tripList.size() > 1) {
            mView.setBackgroundResource(R.color.bckg_white);
            mTextEmpty.setVisibility(View.GONE);
            mImageEmptyArrow.setVisibility(View.GONE);
            btnNewTrip.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mView.setBackgroundResource(R.drawable.bg_no_travels);
            mTextEmpty.setVisibility(View.VISIBLE);
            mImageEmptyArrow.setVisibility(View.VISIBLE);
            btnNewTrip.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    private void openChat() {
        try {
            // A null or wrongly typed callback only prints a stack trace; the tap does not crash
            // the fragment.
            mCallback.onChatSelected();
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ViewUtils.animateImageViewClick(v, event);
        // Returning false leaves the event unconsumed, so the view's click listener still fires
        // after the press animation.
        return false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // These are the columns handed to TripModel's cursor constructor; rows come sorted with
        // the newest start date first.
        String[] projection = {
                "travel_id",
                "start_date",
                "end_date",
                "country_code",
                "entertainment",
                "planed",
                "preferences",
                "details",
        };
        return new CursorLoader(getContext(),
                ProviderContract.Travels.buildUri(),
                projection,
                null,
                null,
                "start_date DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loader can deliver after the fragment has left its activity. getResources and
        // getActivity below need it attached.
        if (!isAdded()) return;
        ArrayList<TripModel> tripList = new ArrayList<>();
        // The placeholder at index 0 (id -1) is added even when there are no trips, and
        // TripsAdapter receives it as the first item.
        TripModel firstTrip = new TripModel();
        firstTrip.id = -1;
        tripList.add(firstTrip);
        // With no rows, the adapter is left as it was and only the empty-state views are switched
        // on.
        if(data.getCount() == 0) {
            mView.setBackgroundResource(R.drawable.bg_no_travels);
            mTextEmpty.setVisibility(View.VISIBLE);
            mImageEmptyArrow.setVisibility(View.VISIBLE);
            btnNewTrip.setVisibility(View.VISIBLE);
        } else {
            mView.setBackgroundResource(R.color.bckg_white);
            mTextEmpty.setVisibility(View.GONE);
            mImageEmptyArrow.setVisibility(View.GONE);
            btnNewTrip.setVisibility(View.GONE);
            while (data.moveToNext()) {
                TripModel tripModel = new TripModel(getResources(), data);
                tripList.add(tripModel);
            }

            // Holds the ids of trips with announcements, stored as strings; each must parse as an
            // int, or Integer.parseInt throws NumberFormatException. For each id, the first trip
            // with that id is marked. For example, {"12"} marks the trip whose id is 12, and ids
            // that match no trip are ignored.
            Set<String> tripsWithAnnouncements = Preferences.getInstance().getStringSet("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.TRIPS_WITH_SIMILAR");
            if (tripsWithAnnouncements != null) {
                Iterator<String> iterator = tripsWithAnnouncements.iterator();
                while (iterator.hasNext()) {
                    String item = iterator.next();
                    for (TripModel tripModel : tripList) {
                        if (tripModel.id == Integer.parseInt(item)) {
                            tripModel.haveAnnouncement = true;
                            break;
                        }
                    }
                }
            }

            if (tripsWithAnnouncements != null) {
                // The two flags end true and the trip dot shows if any trip has an announcement,
                // because the loop breaks right after writing true; trips before it write false
                // first. If no trip has one, every pass writes false and the dot stays hidden.
                // MainActivity rechecks its red dot on each pass.
                for (TripModel showTripModel : tripList) {
                    if (showTripModel.haveAnnouncement) {
                        Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.TRIPS_SHOW_RED_DOT", true);
                        Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.SHOW_RED_DOT", true);
                        ((MainActivity) getActivity()).checkRedDot();
                        mDotTrip.setVisibility(View.VISIBLE);
                        break;
                    }
                    Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.TRIPS_SHOW_RED_DOT", false);
                    Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.SHOW_RED_DOT", false);
                    ((MainActivity) getActivity()).checkRedDot();
                    mDotTrip.setVisibility(View.GONE);
                }
            } else {
                // Without a stored set, only the trips flag is cleared before MainActivity
                // rechecks its red dot.
                Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.TRIPS_SHOW_RED_DOT", false);
                ((MainActivity) getActivity()).checkRedDot();
                mDotTrip.setVisibility(View.GONE);
            }

            // A new adapter is built on every load. Stable ids let RecyclerView match item views
            // across changes, and this fragment receives later list changes through
            // onTripListChanged.
            TripsAdapter tripAdapter = new TripsAdapter((AppCompatActivity)getActivity(), tripList, this);
            tripAdapter.setHasStableIds(true);
            mRecyclerView.setAdapter(tripAdapter);
        }
        // The chat dot follows the host's haveChats on every load, whether or not there are trips.
        if (mCallback.haveChats()) {
            mDotChat.setVisibility(View.VISIBLE);
        } else {
            mDotChat.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Implemented by the host activity. Here onChatSelected opens the chat from the top bar, and
     * haveChats drives the chat dot after each load.
     */
    public interface OnChatSelected {
        void onChatSelected();
        boolean haveChats();
        void refreshTripButtons();
    }

    private void showSolrivelIsSafeDialog() {
        // Any fragment already tagged "dialog" is removed in the same transaction that shows the
        // new one, so only one stays under that tag.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        DialogFragment solrivelIsSafeDialog = DialogFragmentUnverifiedUser.newInstance();
        solrivelIsSafeDialog.show(ft, "dialog");
    }

    private void setupPhotoUpload() {
        // All three containers are reset first, so a denied or done state from before the pause
        // does not carry over past a resume.
        containerUploadImage.setVisibility(View.GONE);
        containerPermissionDenied.setVisibility(View.GONE);
        containerUploadDone.setVisibility(View.GONE);
        List<RestPictures> listOfUserImages =
                CurrentUserManager.getInstance().getUser(getActivity().getCacheDir()).getPictures();
        // A null or empty picture list counts as no photo: the upload prompt shows and trip
        // creation is blocked.
        if (listOfUserImages == null || listOfUserImages.isEmpty()) {
            containerUploadImage.setVisibility(View.VISIBLE);
            mPhotoExists = false;
        } else {
            mPhotoExists = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A refusal shows the permission-denied container in place of the upload prompt; its
        // button opens the app settings.
        if (requestCode == CAMERA_REQUEST_CODE) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dispatchTakePictureIntent();
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        containerUploadImage.setVisibility(View.GONE);
                        containerPermissionDenied.setVisibility(View.VISIBLE);
                        containerUploadDone.setVisibility(View.GONE);
                    }
                });
            }
        } else if (requestCode == GALLERY_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dispatchPhotoSelectionIntent();
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        containerUploadImage.setVisibility(View.GONE);
                        containerPermissionDenied.setVisibility(View.VISIBLE);
                        containerUploadDone.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    private void dispatchTakePictureIntent() {
        Intent camPic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The front-camera hints go in three extras; whether any is honoured depends on the camera
        // app that handles the intent.
        camPic.putExtra("android.intent.extras.CAMERA_FACING", android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT);
        camPic.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
        camPic.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
        // If no app can handle capture, nothing happens and no file is created.
        if (camPic.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                File storageDir =   getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                // Creates the target file in the app-specific pictures directory. createTempFile
                // adds characters to the prefix and suffix, so two captures in the same
                // millisecond still get distinct names.
                photoFile = File.createTempFile("IMG_" + System.currentTimeMillis(),".jpg",storageDir);
                mCurrentPhoto = photoFile;
            } catch (IOException ex) {
                Log.e(TAG, "Cannot create a tmp. file", ex);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must match a FileProvider declared for this package, or
                // getUriForFile throws IllegalArgumentException. The content Uri lets the camera
                // app write into the app's own file.
                Uri photoURI = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".file_provider", photoFile);
                camPic.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // With EXTRA_OUTPUT set, the photo is written to the file and the result intent
                // may carry no data, which is why onActivityResult uses mCurrentPhoto.
                startActivityForResult(camPic, CAMERA_REQUEST_CODE);
            }
        }
    }

    private void dispatchPhotoSelectionIntent() {
        // Starts an image picker over shared external storage; the chosen content Uri comes back
        // in onActivityResult.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY_REQUEST_CODE);
    }

    private boolean arePermissionsGranted(String[] permissions) {
        // Returns true only if every permission is granted, stopping at the first missing one. An
        // empty array returns true.
        boolean isPermissionGranted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                isPermissionGranted = false;
                break;
            }
        }
        return isPermissionGranted;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                // mCurrentPhoto was set when the capture intent was sent, unless the screen was
                // recreated since. Only a taken picture is uploaded; a cancelled capture's empty
                // file is deleted.
                if (resultCode == Activity.RESULT_OK && mCurrentPhoto != null) {
                    uploadPhoto();
                } else if (mCurrentPhoto != null) {
                    mCurrentPhoto.delete();
                }
                break;

            case GALLERY_REQUEST_CODE:
                // Cleared first, so after a failed pick it no longer points at an earlier photo.
                mCurrentPhoto = null;
                if(resultCode == Activity.RESULT_OK) {
                    // A result without a Uri ends the flow without uploading and without showing
                    // the progress dialog.
                    if (data == null || data.getData() == null) {
                        return;
                    }

                    // The picked content Uri is resolved to a file path through the DATA column. A
                    // missing row or column ends the flow without uploading. Without a path in the
                    // column, the picked image is copied to a file in the cache.
                    String[] col = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getActivity().getContentResolver().query(data.getData(), col, null, null, null);
                    if (cursor == null || cursor.getCount() < 1) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        return;
                    }
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(col[0]);
                    if (columnIndex < 0) {
                        cursor.close();
                        return;
                    }

                    String path = cursor.getString(columnIndex);
                    cursor.close();
                    if (path == null) {
                        // The cache file name is fixed, so each copy overwrites the previous one.
                        File copy = new File(getActivity().getCacheDir(), "picked_photo.jpg");
                        try (InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
                             OutputStream out = new FileOutputStream(copy)) {
                            byte[] buffer = new byte[8192];
                            // Copies in 8 KB chunks until read returns -1 at the end of the
                            // stream. Try-with-resources closes both streams, including when an
                            // error occurs.
                            for (int read; (read = in.read(buffer)) > 0; ) {
                                out.write(buffer, 0, read);
                            }
                        } catch (IOException e) {
                            // A read or write failure abandons the upload before uploadPhoto is
                            // called, so no progress dialog is left open.
                            Log.e(TAG, "Cannot read the picked image", e);
                            return;
                        }
                        path = copy.getPath();
                    }
                    mCurrentPhoto = new File(path);
                    uploadPhoto();
                }
                break;
        }
    }

    private void uploadPhoto() {
        // The network call runs on a worker thread; every view change and the dialog dismissal are
        // posted back through mHandler.
        final Thread photoUploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mCurrentPhoto != null) {
                        final TransferResultModel transferResultModel = NetworkConnection.uploadUserImage(
                                new HashMap<Integer, File>() {{
                                    put(0, mCurrentPhoto);
                                }}
                        );

                        Looper.prepare();
                        if (mHandler != null) {

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // isAdded guards against the fragment having left its activity
                                    // during the upload, since getActivity and the views would be
                                    // unusable then.
                                    if (isAdded()) {
                                        hideProgressDialog();
                                        // Only HTTP 200 counts as success: trip creation is
                                        // unlocked and the done container replaces the upload
                                        // prompt.
                                        if (transferResultModel.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                            Log.e(TAG, "Photo upload OK!");
                                            mPhotoExists = true;
                                            containerUploadDone.setVisibility(View.VISIBLE);
                                            containerUploadImage.setVisibility(View.GONE);
                                            CurrentUserManager.getInstance().trackEventsWithFacebook(getActivity(), "first_avatar_image_uploaded", null);
                                            try {
                                                RestUser restUser = CurrentUserManager.getInstance().getUser(getActivity().getCacheDir());
                                                // The response body is parsed as a user, and only
                                                // its picture list is copied onto the cached user,
                                                // which is then saved. The next setupPhotoUpload
                                                // therefore finds a picture.
                                                restUser.setPictures(new ObjectMapperStyled().readValue(transferResultModel.getResponse(), RestUser.class).getPictures());
                                                StorageManager.getInstance().saveUserToCache(getActivity().getCacheDir(), restUser);
                                            } catch (JsonParseException e) {
                                            } catch (JsonMappingException e) {
                                            } catch (IOException e) {
                                                Log.e(TAG, "User update failed.", e);
                                            }
                                        } else {
                                            // Any other status code keeps the current containers
                                            // and shows a short error toast.
                                            Toast.makeText(getActivity(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                                            Log.e(TAG, "Photo upload failed!");
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
                catch (IOException e) {
                    // An IOException from the upload is reported like a bad status: posted through
                    // the UI handler, it closes the progress dialog and shows the error toast.
                    Log.e(TAG, "Verification photo upload failed!", e);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                hideProgressDialog();
                                Toast.makeText(getActivity(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
        // The progress dialog is shown on the UI thread before the worker starts. It is hidden
        // only from the posted success, failure or error block.
        showProgressDialog();
        photoUploadThread.start();
    }

    private void hideProgressDialog() {
        // Committing after the activity has saved its state throws IllegalStateException; it is
        // logged here, and the dialog then stays.
        try {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("progress_dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.commit();
        } catch (IllegalStateException e) {
            Log.e(TAG, "Exception", e);
        }
    }

    private void showProgressDialog() {
        // Any earlier progress dialog is removed in the same transaction, so at most one is shown
        // under the tag that hideProgressDialog looks up.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("progress_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        DialogFragment progressDialogFragment = LoginActivity.ProgressDialogFragment.newInstance();
        progressDialogFragment.show(ft, "progress_dialog");
    }

}
