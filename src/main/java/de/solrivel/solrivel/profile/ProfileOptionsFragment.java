/*
 * Edits the current user's profile on one screen: name, city, birthday, about text, two preference
 * toggles, spoken languages and up to six photos in fixed slots 0 to 5. onCreateView loads the
 * cached user, copies its pictures into a working list and wires every control. Each edit sets a
 * change flag, and updateSaveButton enables Save while any flag is true. Photo slots open an
 * options sheet through animateOptionsAppear, whose choices lead to the camera, the gallery, a
 * gallery fragment or deletion; chosen photos come back through onActivityResult or
 * onPhotosReturned. Save sends the profile JSON, then deletes, reorders and uploads photos on a
 * chain of background threads before closing the screen.
 */
package de.solrivel.solrivel.profile;

import android.Manifest;
import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;
import com.squareup.picasso.Picasso;

import de.solrivel.solrivel.MainActivity;
import de.solrivel.solrivel.R;
import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.login.LoginActivity;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.managers.StorageManager;
import de.solrivel.solrivel.models.ModelLanguage;
import de.solrivel.solrivel.models.ModelPlace;
import de.solrivel.solrivel.models.RestPictures;
import de.solrivel.solrivel.models.RestSources;
import de.solrivel.solrivel.models.RestUser;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.network.ObjectMapperStyled;
import de.solrivel.solrivel.network.TransferResultModel;
import de.solrivel.solrivel.profile.views.ImageWithActionButton;
import de.solrivel.solrivel.profile.views.SelectImageLayout;
import de.solrivel.solrivel.utils.DateUtils;
import de.solrivel.solrivel.utils.StringUtils;
import de.solrivel.solrivel.utils.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import me.codeboy.android.filterflowlayout.FilterFlowLayout;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.json.JSONException;

/**
 * Implements three callbacks: touch feedback for the options sheet buttons, the slot click and
 * drag-end callbacks of SelectImageLayout, and OnPhotosReturnedListener for gallery picks that
 * arrive through the activity.
 */
public class ProfileOptionsFragment extends Fragment implements View.OnTouchListener, SelectImageLayout.ItemActionCallback, OnPhotosReturnedListener {

    /**
     * Used both for the camera permission request and for the capture activity, so
     * onRequestPermissionsResult and onActivityResult each branch on it.
     */
    public static final int CAMERA_REQUEST_CODE = 7500;
    /**
     * Used for the storage permission request and for the gallery pick. The pick is started on the
     * activity, so its result goes to the activity, not to this fragment's onActivityResult.
     */
    public static final int GALLERY_REQUEST_CODE = 7502;

    private final static String TAG = "ProfileOptionsFragment";

    /**
     * Request codes for results handled in onActivityResult: one for the place picker and one for
     * the gallery fragment, which receives its code through setTargetFragment.
     */
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 101;
    private static final int FACEBOOK_IMAGE_REQUEST_CODE = 235;
    /**
     * Option sheet types passed to animateOptionsAppear. The type picks the action button's label
     * and what happens once the sheet fades out. Type 0, used by Cancel, matches none of them, so
     * it only hides the sheet.
     */
    static final int ACTION_FACEBOOK = 1;
    static final int ACTION_REPLACE_FACEBOOK = 2;
    static final int ACTION_DELETE = 3;
    static final int ACTION_CAMERA = 4;
    static final int ACTION_PHOTOS = 5;

    public static final String ARG_SCROLL_TO_LANGUAGES = "scrollToLanguages";


    private RelativeLayout mOptionsHolder;
    private RelativeLayout rlChooseDate;

    private TextView mTvDay;
    private TextView mTvMonth;
    private TextView mTvYear;
    private TextView mOptionsCancel;
    private TextView mOptionsAction;
    private TextView mOptionsCamera;
    private TextView mOptionsPhotos;
    private TextView tvAuPair;
    private TextView tvSave;
    private TextView tvLesbian;
    private TextView tvCharsLeft;

    /**
     * Set when a slot gets a new photo or loses one; public, so code outside the fragment can read
     * or set it.
     */
    public boolean mChangedPics = false;
    /**
     * Set when a drag ends in the image layout; cleared only after the reorder request succeeds.
     */
    public boolean mChangedPicsOrder = false;
    /**
     * True once a birthday is known, either from the cached user or from the picker.
     * openDatePicker then seeds the dialog from the three labels instead of from today.
     */
    private boolean mDateIsSet = false;
    private boolean mAupairSelected = false;
    private boolean mLesbianSelected = false;
    private boolean mChangedName = false;
    private boolean mChangedAboutMe = false;
    private boolean mChangedLangs = false;
    private boolean mAupairChanged = false;
    private boolean mLesbianChanged = false;
    private boolean mChangedLocation = false;
    private boolean mChangedBirthday = false;

    private SelectImageLayout mSelectImageLayout;
    /**
     * Holds the holder view id of the last tapped slot (for example R.id.flImageHolder3), not its
     * 0 to 5 position; onPhotosReturned maps the id to a position when the photo arrives.
     */
    private int mImagePositionClicked;

    private EditText edAbout;
    private EditText etYourCity;
    private EditText etName;

    private ScrollView mScroll;

    private RelativeLayout rlOverlay;
    private RestUser userModel;

    /**
     * The languages currently selected; the next field holds the languages the user had when the
     * screen opened. Comparing the two sets decides mChangedLangs.
     */
    private HashSet<String> mHashLanguages;
    private HashSet<String> mOldHashLanguages;

    /**
     * Temp file the camera app writes into; set in dispatchTakePictureIntent and read when the
     * capture result arrives.
     */
    private File mCurrentPhoto;
    /**
     * New local photo files waiting for upload, keyed by slot position 0 to 5. A second pick for
     * the same slot overwrites the entry, and the map is cleared after an upload call returns.
     */
    private Map<Integer, File> mCurrentPhotos;
    /**
     * Server ids of pictures to delete on save; an id is added when a slot is deleted or replaced
     * by a local photo.
     */
    private List<Integer> mRemovedPhotos = new ArrayList<>();

    /**
     * Set in onCreateView so the animation listener can pass this fragment as the gallery
     * fragment's target.
     */
    private ProfileOptionsFragment mFragment;
    /**
     * Working list of the user's pictures. Each entry carries its slot position, which
     * refreshImages and every slot lookup rely on.
     */
    private List<RestPictures> mModelPictures = new ArrayList<RestPictures>();

    /**
     * Created on the main thread in onCreateView, so runnables posted by the save workers run on
     * the main thread, where views may be touched.
     */
    private Handler mHandler;

    /**
     * About text as loaded from the cached user; typing back exactly this text clears
     * mChangedAboutMe.
     */
    private String oldAboutMeString;

    private boolean scrollToLanguages = false;
    private boolean mNoPhotosOnStart = false;    // user had no photos when the screen was opened

    public ProfileOptionsFragment() {
        mCurrentPhotos = new HashMap<>();
    }

    public static ProfileOptionsFragment newInstance() {
        return new ProfileOptionsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Decides whether onResume scrolls down to the languages section. The next line registers
        // this fragment with MainActivity as the listener for returned photos.
        scrollToLanguages = getArguments().getBoolean(ARG_SCROLL_TO_LANGUAGES, false);
        ((MainActivity) getActivity()).setPhotosReturnedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        mFragment = this;
        tvSave = view.findViewById(R.id.tvSave);
        TextView tvCancel = view.findViewById(R.id.tvCancel);
        mScroll = view.findViewById(R.id.svProfileInfo);
        // On every scroll the image layout gets the new Y offset and the soft keyboard is hidden.
        // The context check covers scroll events that arrive after the fragment has detached.
        mScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {

                mSelectImageLayout.setScrollYValue(mScroll.getScrollY());
                Context context = getContext();
                if (null != context) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

            }
        });
        // The image layout needs the scroll view and this fragment as its callback before any slot
        // is tapped or dragged.
        mSelectImageLayout = view.findViewById(R.id.silProfileImages);
        mSelectImageLayout.setScrollView(mScroll);
        mSelectImageLayout.setClickCallback(this);
        mOptionsHolder = view.findViewById(R.id.rlOptionsHolder);
        rlChooseDate = view.findViewById(R.id.rl_choose_date);
        mOptionsCancel = mOptionsHolder.findViewById(R.id.tvOptionsCancel);
        mOptionsAction = mOptionsHolder.findViewById(R.id.tvOptionsText);
        mOptionsCamera = mOptionsHolder.findViewById(R.id.tvOptionsCamera);
        mOptionsPhotos = mOptionsHolder.findViewById(R.id.tvOptionsPhotos);
        mTvDay = view.findViewById(R.id.tv_day);
        mTvMonth = view.findViewById(R.id.tv_month);
        mTvYear = view.findViewById(R.id.tv_year);
        tvAuPair = view.findViewById(R.id.tvAuPair);
        tvLesbian = view.findViewById(R.id.tvLesbian);
        etName = view.findViewById(R.id.etName);
        etYourCity = view.findViewById(R.id.etYourCity);

        // onTouch only plays the press animation and returns false, so the click listeners set
        // below still fire.
        mOptionsAction.setOnTouchListener(this);
        mOptionsCancel.setOnTouchListener(this);
        mOptionsCamera.setOnTouchListener(this);
        mOptionsPhotos.setOnTouchListener(this);
        mOptionsCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 0 is none of the ACTION_ constants, so the sheet fades out with no
                // follow-up action.
                animateOptionsAppear(0, 0, false);
            }
        });

        // Tapping the city field opens the full-screen place picker instead of letting the user
        // type; the chosen place comes back in onActivityResult.
        etYourCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlaceAutocomplete(getActivity());
            }
        });
        rlChooseDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDatePicker();
            }
        });

        mHandler = new Handler();
        // The user is read from the cache directory, and the fields below are filled from it.
        userModel = CurrentUserManager.getInstance().getUser(getActivity().getCacheDir());

        // Each picture is wrapped in a new RestPictures and added to a separate list. Reordering
        // or removing entries here therefore leaves the user's own list untouched until Save.
        List<RestPictures> pictures = userModel.getPictures();
        // A null or empty list sets mNoPhotosOnStart, so the first successful upload can be
        // tracked once.
        if (pictures != null && !pictures.isEmpty()) {
            mNoPhotosOnStart = false;
            for (RestPictures picture : pictures) {
                mModelPictures.add(new RestPictures(picture));
            }
        } else {
            mNoPhotosOnStart = true;
        }
        refreshImages();
        rlOverlay = view.findViewById(R.id.rlTopOverlay);
        edAbout = view.findViewById(R.id.etAbout);
        tvCharsLeft = view.findViewById(R.id.tvCharsLeft);
        TextView tvAboutMeLabel = view.findViewById(R.id.tvAboutMeLabel);
        if (userModel.getBirthday() != null && !userModel.getBirthday().isEmpty()) {
            mDateIsSet = true;
        }
        // Toggles that start selected get the filled colours; unselected ones keep the look the
        // layout gives them.
        if (userModel.getPreferences() != null) {
            if (userModel.getPreferences().isAupair()) {
                mAupairSelected = true;
                tvAuPair.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.solrivelBasic));
                tvAuPair.setTextColor(ContextCompat.getColor(getActivity(), R.color.nav_menu_text));
            }
            if (userModel.getPreferences().isLesbian()) {
                mLesbianSelected = true;
                tvLesbian.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.solrivelBasic));
                tvLesbian.setTextColor(ContextCompat.getColor(getActivity(), R.color.nav_menu_text));
            }
        }
        String about = getResources().getString(R.string.about) + " " + userModel.getFirst_name();
        // The stored birthday is split on '-' as year-month-day. For example, 1990-07-04 gives
        // date[0] 1990, date[1] 07 and date[2] 04. Fewer than three parts leaves the labels
        // unchanged.
        String[] date = mDateIsSet ? userModel.getBirthday().split("-") : null;

        etName.setText(userModel.getName());
        etYourCity.setText(userModel.getLocation());
        if (date != null && date.length > 2) {
            mTvDay.setText(date[2]);
            mTvMonth.setText(date[1]);
            mTvYear.setText(date[0]);
        }
        tvAboutMeLabel.setText(about);

        // Each tap flips the selection and its colours. mAupairChanged stays true even when a
        // second tap restores the starting state, so Save stays enabled.
        tvAuPair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAupairSelected) {
                    mAupairSelected = false;
                    tvAuPair.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                    tvAuPair.setTextColor(ContextCompat.getColor(getActivity(), R.color.solrivelBasic));
                } else {
                    mAupairSelected = true;
                    tvAuPair.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.solrivelBasic));
                    tvAuPair.setTextColor(ContextCompat.getColor(getActivity(), R.color.nav_menu_text));
                }
                mAupairChanged = true;
                updateSaveButton();
            }
        });
        // Same toggle logic as the au pair button. mLesbianChanged also stays true after the
        // selection is toggled back.
        tvLesbian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLesbianSelected) {
                    mLesbianSelected = false;
                    tvLesbian.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                    tvLesbian.setTextColor(ContextCompat.getColor(getActivity(), R.color.solrivelBasic));
                } else {
                    mLesbianSelected = true;
                    tvLesbian.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.solrivelBasic));
                    tvLesbian.setTextColor(ContextCompat.getColor(getActivity(), R.color.nav_menu_text));
                }
                mLesbianChanged = true;
                updateSaveButton();
            }
        });
        // Shared watcher for the about field. It is added only after the initial setText below, so
        // loading the text does not count as an edit.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // The count is taken against a 255 character budget; for example, 40 characters
                // shows 215 left. beforeTextChanged sees the text before the edit, and
                // onTextChanged sees it after.
                int left = 255 - charSequence.length();
                tvCharsLeft.setText(getString(R.string.left, left));
                refreshOverlay();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                int left = 255 - charSequence.length();
                tvCharsLeft.setText(getString(R.string.left, left));
                refreshOverlay();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The flag follows the text and clears again whenever the text matches the loaded
                // value.
                if (!StringUtils.isEqual(oldAboutMeString, editable.toString())) {
                    mChangedAboutMe = true;
                    updateSaveButton();
                } else {
                    mChangedAboutMe = false;
                    updateSaveButton();
                }
            }
        };

        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The name's baseline is userModel's name; userModel is reloaded from the cache in
                // initLanguages, which runs at the end of onCreateView.
                if (!StringUtils.isEqual(userModel.getName(), editable.toString())) {
                    mChangedName = true;
                    updateSaveButton();
                } else {
                    mChangedName = false;
                    updateSaveButton();
                }
            }

        });

        edAbout.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Pressing Done re-evaluates the same flag. Returning false lets the default Done
                // handling run as well.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!StringUtils.isEqual(oldAboutMeString, textView.getText().toString())) {
                        mChangedAboutMe = true;
                        updateSaveButton();
                    } else {
                        mChangedAboutMe = false;
                        updateSaveButton();
                    }
                }
                return false;
            }
        });

        oldAboutMeString = userModel.getAbout_me();
        edAbout.setText(oldAboutMeString);
        // A null about text counts as empty, so the counter starts at 255.
        int leftCount = oldAboutMeString == null ? 255 : 255 - oldAboutMeString.length();
        tvCharsLeft.setText(getString(R.string.left, leftCount));
        edAbout.addTextChangedListener(textWatcher);
        // Adjust-pan keeps the focused field visible by shifting the window rather than resizing
        // it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        tvSave.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Save disables itself and shows the progress dialog at once, so a second tap
                // cannot start another save while the worker chain runs.
                disableSaveBtn();
                showNewProgressDialog();
                // Reloads the cached user and overwrites its edited fields below, so the object
                // written back to the cache carries this screen's values.
                userModel = CurrentUserManager.getInstance().getUser(getActivity().getCacheDir());
                final int id = userModel.getId();


                // Sorting by slot position sends the pictures in slot order; for example,
                // positions 2, 0, 1 become 0, 1, 2. Positions run from 0 to 5, so the subtraction
                // cannot overflow.
                Collections.sort(mModelPictures, new Comparator<RestPictures>() {
                    @Override
                    public int compare(RestPictures first, RestPictures second) {
                        return first.getPosition() - second.getPosition();
                    }
                });
                userModel.setPictures(mModelPictures);
                // The birthday is rebuilt from the three labels as year-month-day. Labels set by
                // the picker are not zero padded, so 4 July 1990 becomes 1990-7-4, while labels
                // loaded at start keep the stored form.
                String birthDate = mTvYear.getText().toString() + "-" + mTvMonth.getText().toString() + "-" + mTvDay.getText().toString();
                // The request body takes pictures and languages from the working state; the same
                // pictures list was also handed to userModel just above.
                final UpdateUserModel newUserModel = new UpdateUserModel(etName.getText().toString(), birthDate,
                        etYourCity.getText().toString(), edAbout.getText().toString(), mAupairSelected, mLesbianSelected,
                        mModelPictures, mHashLanguages.toArray(new String[mHashLanguages.size()]));

                userModel.setName(etName.getText().toString());
                userModel.setBirthday(birthDate);
                userModel.setLocation(etYourCity.getText().toString());
                userModel.setAbout_me(edAbout.getText().toString());
                if (userModel.getPreferences() != null) {
                    userModel.getPreferences().setAupair(mAupairSelected);
                    userModel.getPreferences().setLesbian(mLesbianSelected);
                }
                userModel.setLanguages(mHashLanguages.toArray(new String[mHashLanguages.size()]));

                // send in background
                ObjectMapper jsonMapper = new ObjectMapper().setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
                // The NON_NULL inclusion leaves null fields out of the JSON entirely, so the
                // server receives no key for them.
                ObjectWriter writer = jsonMapper.writer().withDefaultPrettyPrinter();
                try {
                    // Serialization runs on the main thread before any worker starts. If it throws
                    // an IOException, no network call is made, and the catch below restores the
                    // Save button.
                    final String reqJsonBody = writer.writeValueAsString(newUserModel);

                    // Last step of the chain: uploads any new local photos, then posts closing the
                    // screen. After both the success path and an IOException, it posts re-enabling
                    // Save and hiding the progress dialog.
                    final Thread imageUploadWorker = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mCurrentPhotos != null && !mCurrentPhotos.isEmpty()) {
                                    // All pending files go up in one call as a position-to-file
                                    // map. The map is cleared once the call returns, whatever the
                                    // response code.
                                    final TransferResultModel imageUploadResult = NetworkConnection.uploadUserImage(mCurrentPhotos);
                                    mCurrentPhotos.clear();
                                    if (mHandler != null) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Only a 200 response refreshes the user from the
                                                // server reply; the screen closes either way,
                                                // provided the fragment is still added.
                                                if (imageUploadResult.getResponseCode() == 200) {
                                                    //First user photo uploaded
                                                    if (mNoPhotosOnStart) {
                                                        // Tracked once per screen, because mNoPhotosOnStart
                                                        // is cleared right after.
                                                        CurrentUserManager.getInstance().trackEventsWithFacebook(getActivity(), "first_avatar_image_uploaded", null);
                                                        mNoPhotosOnStart = false;
                                                    }
                                                    try {
                                                        // Hands the upload response and the cache directory
                                                        // to CurrentUserManager.getUser. An IOException is
                                                        // ignored and a NullPointerException is logged; in
                                                        // both cases the screen still closes.
                                                        CurrentUserManager.getInstance().getUser(imageUploadResult.getResponse(), getActivity().getCacheDir(), null, null);
                                                    } catch (IOException e) {
                                                    } catch (NullPointerException e) {
                                                        Log.e(TAG, "Error parsing reponse", e);
                                                    }
                                                } else {
                                                    Log.e(TAG, "Image did not upload");
                                                }
                                                if (isAdded()) {
                                                    closeFragment();
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    if (mHandler != null) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Like the upload branch above, this closes
                                                // only while the fragment is still attached.
                                                if (isAdded()) {
                                                    closeFragment();
                                                }
                                            }
                                        });
                                    }
                                }
                            } catch (IOException e) {
                                Log.e(TAG, "imageUploadWorker: ", e);
                            }
                            if (mHandler != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        enableSaveBtn();
                                        hideProgressDialog();
                                    }
                                });
                            }
                        }
                    });

                    // Sends the new slot order, then starts the upload step once the reorder call
                    // has returned or thrown an IOException or JSONException.
                    final Thread changePicOrderWorker = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                NetworkConnection.reoderPhotos(mModelPictures);
                                mChangedPicsOrder = false;
                            } catch (IOException e) {
                            } catch (JSONException e) {
                                Log.e(TAG, "Failed to remove icons", e);
                            }
                            imageUploadWorker.start();
                        }
                    });

                    // Deletes the collected picture ids, then continues with the reorder step if
                    // the order changed, or otherwise with the upload step. The id list is cleared
                    // only when the call succeeds.
                    final Thread removePhotodWorker = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                NetworkConnection.deletePhotos(mRemovedPhotos);
                                mRemovedPhotos.clear();
                            } catch (IOException e) {
                            } catch (JSONException e) {
                                Log.e(TAG, "Failed to remove icons", e);
                            }
                            if (mChangedPicsOrder) {
                                changePicOrderWorker.start();
                            } else {
                                imageUploadWorker.start();
                            }
                        }
                    });

                    // First step: sends the profile JSON for the user's id, copies only the age
                    // from the reply into userModel, and caches it. It then starts the next step,
                    // skipping any step with nothing to do. For example, with no deletions and a
                    // drag since opening, it goes straight to the reorder worker, which then
                    // starts the upload worker.
                    Thread sendJsonWorker = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final TransferResultModel result = NetworkConnection.updateUserProfile(id, reqJsonBody);
                                ObjectMapper mapper = new ObjectMapperStyled();
                                RestUser user = mapper.readValue(result.getResponse(), RestUser.class);
                                userModel.setAge(user.getAge());
                                // The cache write is skipped when the fragment has already lost
                                // its activity.
                                if (getActivity() != null) {
                                    StorageManager.getInstance().saveUserToCache(getActivity().getCacheDir(), userModel);
                                }
                            } catch (IOException e) {
                                Log.e(TAG, "sendJsonWorker: ", e);
                            }
                            // The network steps never overlap: each worker starts the next one
                            // only after its own call has finished.
                            if (!mRemovedPhotos.isEmpty()) {
                                removePhotodWorker.start();
                            } else {
                                if (mChangedPicsOrder) {
                                    changePicOrderWorker.start();
                                } else {
                                    imageUploadWorker.start();
                                }
                            }
                        }
                    });
                    sendJsonWorker.start();
                } catch (IOException e) {
                    Log.e(TAG, "Save profile.", e);
                    enableSaveBtn();
                    hideProgressDialog();
                }
                // Analytics are sent right after the first worker starts. The values come from
                // what was just written into userModel, not from the server reply.
                HashMap<String, String> gaData = new HashMap<>();
                gaData.put("about_me", userModel.getAbout_me());
                gaData.put("pictures", "" + userModel.getPictures().size());
                CurrentUserManager.getInstance().trackEvents(getContext(), "edit_my_profile_saved", gaData);
            }
        });
        // Cancel closes without touching userModel; the working lists and flags are dropped with
        // the fragment.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CurrentUserManager.getInstance().trackEvents(getContext(), "edit_my_profile_canceled", null);
                closeFragment();
            }
        });
        // Languages are set up last, and initLanguages reloads userModel from the cache.
        initLanguages(view);
        CurrentUserManager.getInstance().trackEvents(getContext(), "edit_my_profile_showed", null);
        return view;
    }

    /**
     * Redraws all six slots from mModelPictures. Each picture goes into the holder for its
     * position (position 0 to holder 1, up to position 5 to holder 6) and becomes that view's tag;
     * positions outside 0 to 5 are skipped. Holders left without a picture get the placeholder
     * drawable and a null tag. For example, pictures at positions 0 and 2 fill holders 1 and 3,
     * while holders 2, 4, 5 and 6 show the placeholder.
     */
    private void refreshImages() {
        HashSet<Integer> shownPositions = new HashSet<>();
        for (RestPictures picture : mModelPictures) {
            ImageWithActionButton currentImage;
            switch (picture.getPosition()) {
                case 0:
                    currentImage = mSelectImageLayout.findViewById(R.id.flImageHolder1);
                    break;
                case 1:
                    currentImage = mSelectImageLayout.findViewById(R.id.flImageHolder2);
                    break;
                case 2:
                    currentImage = mSelectImageLayout.findViewById(R.id.flImageHolder3);
                    break;
                case 3:
                    currentImage = mSelectImageLayout.findViewById(R.id.flImageHolder4);
                    break;
                case 4:
                    currentImage = mSelectImageLayout.findViewById(R.id.flImageHolder5);
                    break;
                case 5:
                    currentImage = mSelectImageLayout.findViewById(R.id.flImageHolder6);
                    break;
                default:
                    continue;
            }
            currentImage.setTag(picture);
            shownPositions.add(picture.getPosition());
            // A slot with a pending local photo is loaded as a File, because its first source is a
            // file path; other slots load the source string through Picasso's URL loading.
            boolean isNewPhoto = false;
            if (mCurrentPhotos != null && !mCurrentPhotos.isEmpty()) {
                isNewPhoto = mCurrentPhotos.containsKey(picture.getPosition());
            }
            if (isNewPhoto) {
                Picasso.with(getContext())
                        .load(new File(picture.getSources().get(0).getSource()))
                        .fit()
                        .centerCrop()
                        .transform(new RoundedCornersTransformation(22, 1))
                        .into(currentImage);
            } else {
                Picasso.with(getContext())
                        .load(picture.getSources().get(0).getSource())
                        .fit()
                        .centerCrop()
                        .transform(new RoundedCornersTransformation(22, 1))
                        .into(currentImage);
            }
        }
        // Clearing the tag matters when a slot has just been emptied: otherwise the removed
        // picture would stay attached to the view.
        if (!shownPositions.contains(0)) {
            Picasso.with(getContext())
                    .load(R.drawable.ic_image_holder)
                    .fit()
                    .centerCrop()
                    .transform(new RoundedCornersTransformation(22, 1))
                    .into((ImageWithActionButton) mSelectImageLayout.findViewById(R.id.flImageHolder1));
            mSelectImageLayout.findViewById(R.id.flImageHolder1).setTag(null);
        }
        if (!shownPositions.contains(1)) {
            Picasso.with(getContext())
                    .load(R.drawable.ic_image_holder)
                    .fit()
                    .centerCrop()
                    .transform(new RoundedCornersTransformation(22, 1))
                    .into((ImageWithActionButton) mSelectImageLayout.findViewById(R.id.flImageHolder2));
            mSelectImageLayout.findViewById(R.id.flImageHolder2).setTag(null);
        }
        if (!shownPositions.contains(2)) {
            Picasso.with(getContext())
                    .load(R.drawable.ic_image_holder)
                    .fit()
                    .centerCrop()
                    .transform(new RoundedCornersTransformation(22, 1))
                    .into((ImageWithActionButton) mSelectImageLayout.findViewById(R.id.flImageHolder3));
            mSelectImageLayout.findViewById(R.id.flImageHolder3).setTag(null);
        }
        if (!shownPositions.contains(3)) {
            Picasso.with(getContext())
                    .load(R.drawable.ic_image_holder)
                    .fit()
                    .centerCrop()
                    .transform(new RoundedCornersTransformation(22, 1))
                    .into((ImageWithActionButton) mSelectImageLayout.findViewById(R.id.flImageHolder4));
            mSelectImageLayout.findViewById(R.id.flImageHolder4).setTag(null);
        }
        if (!shownPositions.contains(4)) {
            Picasso.with(getContext())
                    .load(R.drawable.ic_image_holder)
                    .fit()
                    .centerCrop()
                    .transform(new RoundedCornersTransformation(22, 1))
                    .into((ImageWithActionButton) mSelectImageLayout.findViewById(R.id.flImageHolder5));
            mSelectImageLayout.findViewById(R.id.flImageHolder5).setTag(null);
        }
        if (!shownPositions.contains(5)) {
            Picasso.with(getContext())
                    .load(R.drawable.ic_image_holder)
                    .fit()
                    .centerCrop()
                    .transform(new RoundedCornersTransformation(22, 1))
                    .into((ImageWithActionButton) mSelectImageLayout.findViewById(R.id.flImageHolder6));
            mSelectImageLayout.findViewById(R.id.flImageHolder6).setTag(null);
        }
    }

    /**
     * Finds the picture whose position matches the given holder id (holder 1 is position 0, and so
     * on), queues its server id for deletion, drops it from the working list and redraws. An id
     * that matches no picture changes nothing.
     */
    private void removeImageFromList(int id) {
        boolean isMatching = false;
        RestPictures changed = null;
        for (RestPictures picture : mModelPictures) {
            // An id outside the six holders leaves isMatching false for every picture.
            switch (id) {
                case R.id.flImageHolder1:
                    isMatching = picture.getPosition() == 0;
                    break;
                case R.id.flImageHolder2:
                    isMatching = picture.getPosition() == 1;
                    break;
                case R.id.flImageHolder3:
                    isMatching = picture.getPosition() == 2;
                    break;
                case R.id.flImageHolder4:
                    isMatching = picture.getPosition() == 3;
                    break;
                case R.id.flImageHolder5:
                    isMatching = picture.getPosition() == 4;
                    break;
                case R.id.flImageHolder6:
                    isMatching = picture.getPosition() == 5;
                    break;
            }
            if (isMatching) {
                mRemovedPhotos.add(picture.getId());
                changed = picture;
                break;
            }
        }
        if (changed != null) {
            // A photo picked in this session and not yet uploaded is not uploaded either.
            mCurrentPhotos.remove(changed.getPosition());
            mModelPictures.remove(changed);
            refreshImages();
            updateSaveButton();
        }
    }

    /**
     * Save is enabled while any change flag is set. Flags that can turn back off (name, about
     * text, languages, location) disable it again once every other flag is false.
     */
    public void updateSaveButton() {
        if (mChangedName || mChangedAboutMe || mChangedLangs || mChangedPics || mAupairChanged || mLesbianChanged || mChangedLocation || mChangedPicsOrder || mChangedBirthday) {
            enableSaveBtn();
        } else {
            disableSaveBtn();
        }
    }

    /**
     * getContext() returns null once the fragment is detached, for example when a background save
     * finishes late. ContextCompat.getColor then throws a NullPointerException, which is caught
     * here so the enabled state still changes.
     */
    private void enableSaveBtn() {
        tvSave.setEnabled(true);
        try {
            tvSave.setTextColor(ContextCompat.getColor(getContext(), R.color.solrivelBasic));
        } catch (NullPointerException e) {
            Log.e(TAG, "Exception in ContextCompat.getColor", e);
        }
    }

    /**
     * Mirror of enableSaveBtn, using the grey text colour.
     */
    private void disableSaveBtn() {
        tvSave.setEnabled(false);
        try {
            tvSave.setTextColor(ContextCompat.getColor(getContext(), R.color.disabled_grey));
        } catch (NullPointerException e) {
            Log.e(TAG, "Exception in ContextCompat.getColor", e);
        }
    }

    private void initLanguages(View view) {
        mHashLanguages = new HashSet<>();
        FilterFlowLayout flLanguages = view.findViewById(R.id.flLanguages);
        // Both sets start from the user's language codes; a null array leaves both empty.
        userModel = CurrentUserManager.getInstance().getUser(getActivity().getCacheDir());
        String[] userLanguages = userModel.getLanguages();
        mOldHashLanguages = new HashSet<>();
        if (userLanguages != null) {
            Collections.addAll(mOldHashLanguages, userLanguages);
            Collections.addAll(mHashLanguages, userLanguages);
        }
        // Builds one chip per available language: a horizontal LinearLayout holding a TextView
        // with the upper-cased name. It has 1 dp margins and 8 dp padding, converted through
        // ViewUtils.dpToPx.
        ModelLanguage[] languages = StorageManager.getInstance().getLanguage(getResources());
        for (final ModelLanguage modelLang : languages) {
            final LinearLayout holderView = new LinearLayout(getContext());
            FilterFlowLayout.LayoutParams layoutParams = new FilterFlowLayout.LayoutParams(FilterFlowLayout.LayoutParams.WRAP_CONTENT, FilterFlowLayout.LayoutParams.WRAP_CONTENT);
            int margin = ViewUtils.dpToPx(getContext(), 1);
            layoutParams.setMargins(margin, margin, margin, margin);
            int padding = ViewUtils.dpToPx(getContext(), 8);
            holderView.setPaddingRelative(padding, padding, padding, padding);
            holderView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bordered_lang));
            holderView.setLayoutParams(layoutParams);
            holderView.setOrientation(LinearLayout.HORIZONTAL);

            final TextView lang = new TextView(getContext());
            LinearLayout.LayoutParams langParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            langParams.setMarginStart(ViewUtils.dpToPx(getContext(), 5));
            lang.setLayoutParams(langParams);
            lang.setTextColor(ContextCompat.getColor(getContext(), R.color.text_solrivel));
            lang.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            lang.setGravity(Gravity.CENTER_VERTICAL);
            lang.setText(modelLang.getName().toUpperCase());

            holderView.addView(lang);
            // A tap toggles the language code in the current set, animates the chip and recomputes
            // mChangedLangs from the two sets. Adding and then removing the same language
            // therefore clears the flag again.
            holderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!mHashLanguages.contains(modelLang.getCode())) {
                        animateClicked(holderView);
                        mHashLanguages.add(modelLang.getCode());
                        mChangedLangs = !checkEqualHashSets();
                        updateSaveButton();
                    } else {
                        mHashLanguages.remove(modelLang.getCode());
                        animateUnClicked(holderView);
                        mChangedLangs = !checkEqualHashSets();
                        updateSaveButton();
                    }
                }
            });
            flLanguages.addView(holderView);
            // Chips for languages the user already has are drawn selected right after being added.
            if (mHashLanguages.contains(modelLang.getCode())) {
                animateClicked(holderView);
            }
        }
    }

    /**
     * Leaves the screen through the activity's back handling after removing any progress dialog.
     * It needs an attached activity, which is why the save callbacks check isAdded first.
     */
    private void closeFragment() {
        hideProgressDialog();
        getActivity().onBackPressed();
    }

    @Override
    public void onStop() {
        // Hides the keyboard if a view has focus, and shows the action bar that onResume hid.
        super.onStop();
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        // Delayed by 500 ms so layout has measured the views before edAbout's bottom and the
        // overlay height are read. The scroll target is the about field's bottom minus the
        // overlay's height.
        mScroll.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scrollToLanguages) {
                    mScroll.smoothScrollTo(0, edAbout.getBottom() - rlOverlay.getHeight());
                }
            }
        }, 500);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles results started from this fragment: the place picker, the gallery fragment and
        // the camera. Gallery picks do not arrive here.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (getContext() != null) {
                    Place place = PlaceAutocomplete.getPlace(getContext(), data);
                    // The coordinates are only used to build the ModelPlace; just its name is
                    // written to the city field.
                    ArrayList<Double> coordinates = new ArrayList<Double>() {{
                        add(place.getLatLng().latitude);
                        add(place.getLatLng().longitude);
                    }};
                    ModelPlace modelPlace = new ModelPlace(place.getId(), coordinates, place.getName().toString(),
                            place.getAddress() != null ? place.getAddress().toString() : "", false, false);
                    // The comparison runs before setText, so picking the city already shown leaves
                    // mChangedLocation false.
                    mChangedLocation = !etYourCity.getText().toString().equals(modelPlace.getName());
                    etYourCity.setText(modelPlace.getName());
                    updateSaveButton();
                }
            }
        } else if (requestCode == FACEBOOK_IMAGE_REQUEST_CODE) {
            // The gallery fragment's reply carries url, sourceId, width, height and the holder id
            // it was opened for, under the extra names read here.
            final String pictureUrl = data.getStringExtra("url");
            final String id = data.getStringExtra("sourceId");
            int height = data.getIntExtra("height", 0);
            int width = data.getIntExtra("width", 0);
            int position = 0;
            // The holder id maps to a slot position the same way as elsewhere; for example,
            // R.id.flImageHolder4 gives 3. An unknown id falls back to position 0.
            switch (data.getIntExtra("position", 0)) {
                case R.id.flImageHolder1:
                    position = 0;
                    break;
                case R.id.flImageHolder2:
                    position = 1;
                    break;
                case R.id.flImageHolder3:
                    position = 2;
                    break;
                case R.id.flImageHolder4:
                    position = 3;
                    break;
                case R.id.flImageHolder5:
                    position = 4;
                    break;
                case R.id.flImageHolder6:
                    position = 5;
                    break;
            }
            final RestPictures newPicture = new RestPictures(pictureUrl, width, height, id, position, null);

            // Any picture already in that slot is dropped from the working list; no id is added to
            // mRemovedPhotos on this path. When the slot was empty, changed stays null and remove
            // finds nothing.
            RestPictures changed = null;
            for (RestPictures picture : mModelPictures) {
                if (picture.getPosition() == position) {
                    changed = picture;
                    break;
                }
            }
            mModelPictures.remove(changed);
            mModelPictures.add(newPicture);

            ImageWithActionButton currentImage = null;
            // The view is looked up by the same holder id. An id matching no holder returns before
            // the change flags are set, leaving only the list updated.
            switch (data.getIntExtra("position", 0)) {
                case R.id.flImageHolder1:
                    currentImage = mSelectImageLayout.findViewById(R.id.flImageHolder1);
                    break;
                case R.id.flImageHolder2:
                    currentImage = mSelectImageLayout.findViewById(R.id.flImageHolder2);
                    break;
                case R.id.flImageHolder3:
                    currentImage = mSelectImageLayout.findViewById(R.id.flImageHolder3);
                    break;
                case R.id.flImageHolder4:
                    currentImage = mSelectImageLayout.findViewById(R.id.flImageHolder4);
                    break;
                case R.id.flImageHolder5:
                    currentImage = mSelectImageLayout.findViewById(R.id.flImageHolder5);
                    break;
                case R.id.flImageHolder6:
                    currentImage = mSelectImageLayout.findViewById(R.id.flImageHolder6);
                    break;
            }
            if (currentImage == null) {
                return;
            }
            currentImage.setTag(newPicture);
            Picasso.with(getContext())
                    .load(newPicture.getSources().get(0).getSource())
                    .fit()
                    .centerCrop()
                    .transform(new RoundedCornersTransformation(22, 1))
                    .into(currentImage);
            mChangedPics = true;
            updateSaveButton();
        } else if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The camera result carries no file; onPhotosReturned substitutes mCurrentPhoto for
            // camera requests.
            onPhotosReturned(requestCode, null, data);
        }
    }


    /**
     * Runs on every about-text change but acts only the first time: the hidden overlay becomes
     * visible at alpha 0, then animates to 0.9 alpha while moving down by its own height.
     */
    public void refreshOverlay() {
        if (rlOverlay.getVisibility() != View.VISIBLE) {
            rlOverlay.setVisibility(View.VISIBLE);
            rlOverlay.setAlpha(0f);
            rlOverlay.animate().translationY(rlOverlay.getHeight()).alpha(0.9f);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Touch feedback only; returning false lets the click listeners handle the tap.
        ViewUtils.animateImageViewClick(view, motionEvent);
        return false;
    }

    @Override
    public void itemClicked(int id) {
        // Remembers which slot was tapped; an id outside the six holders keeps the previous value.
        switch (id) {
            case R.id.flImageHolder1:
                mImagePositionClicked = R.id.flImageHolder1;
                break;
            case R.id.flImageHolder2:
                mImagePositionClicked = R.id.flImageHolder2;
                break;
            case R.id.flImageHolder3:
                mImagePositionClicked = R.id.flImageHolder3;
                break;
            case R.id.flImageHolder4:
                mImagePositionClicked = R.id.flImageHolder4;
                break;
            case R.id.flImageHolder5:
                mImagePositionClicked = R.id.flImageHolder5;
                break;
            case R.id.flImageHolder6:
                mImagePositionClicked = R.id.flImageHolder6;
                break;
        }
        // isMatching ends true only if some picture sits in the tapped slot, because the loop
        // stops at that picture.
        boolean isMatching = false;
        for (RestPictures picture : mModelPictures) {
            switch (id) {
                case R.id.flImageHolder1:
                    isMatching = picture.getPosition() == 0;
                    break;
                case R.id.flImageHolder2:
                    isMatching = picture.getPosition() == 1;
                    break;
                case R.id.flImageHolder3:
                    isMatching = picture.getPosition() == 2;
                    break;
                case R.id.flImageHolder4:
                    isMatching = picture.getPosition() == 3;
                    break;
                case R.id.flImageHolder5:
                    isMatching = picture.getPosition() == 4;
                    break;
                case R.id.flImageHolder6:
                    isMatching = picture.getPosition() == 5;
                    break;
            }
            if (isMatching) {
                break;
            }
        }
        // An occupied first slot offers replacement through the gallery fragment but no delete;
        // other occupied slots offer delete, and empty slots offer the gallery fragment. Camera
        // and gallery buttons appear in every case.
        if (isMatching) {
            if (id == R.id.flImageHolder1) {
                animateOptionsAppear(ACTION_REPLACE_FACEBOOK, id, isMatching);
            } else {
                animateOptionsAppear(ACTION_DELETE, id, isMatching);
            }
        } else {
            animateOptionsAppear(ACTION_FACEBOOK, id, isMatching);
        }
    }

    @Override
    public void onDraggingFinished() {
        // Takes the reordered list from the image layout as the new working list and marks the
        // order as changed.
        mChangedPicsOrder = true;
        mModelPictures = mSelectImageLayout.getUpdatedImages();
        updateSaveButton();
    }

    /**
     * Request body for the profile update. Jackson names the JSON properties from its getters:
     * name, birthday, location, about_me, aupair, lesbian, photos and languages.
     */
    private class UpdateUserModel {

        public String getAbout_me() {
            return about_me;
        }

        public void setAbout_me(String about_me) {
            this.about_me = about_me;
        }


        public boolean isAupair() {
            return aupair;
        }

        public void setAupair(boolean aupair) {
            this.aupair = aupair;
        }

        public boolean isLesbian() {
            return lesbian;
        }

        public void setLesbian(boolean lesbian) {
            this.lesbian = lesbian;
        }

        public List<RestPictures> getPhotos() {
            return photos;
        }

        public void setPhotos(List<RestPictures> photos) {
            this.photos = photos;
        }

        public String[] getLanguages() {
            return languages;
        }

        public void setLanguages(String[] languages) {
            this.languages = languages;
        }

        private String name;
        private String birthday;
        private String location;
        private String about_me;
        private boolean aupair;
        private boolean lesbian;
        private List<RestPictures> photos;
        private String[] languages;

        /**
         * Stores the arguments as given. photos is the caller's list, so it is serialized in
         * whatever order it has when writeValueAsString runs.
         */
        UpdateUserModel(String name, String birthday, String location, String about_me, boolean aupair, boolean lesbian, List<RestPictures> photos, String[] languages) {
            this.name = name;
            this.birthday = birthday;
            this.location = location;
            this.about_me = about_me;
            this.aupair = aupair;
            this.lesbian = lesbian;
            this.photos = photos;
            this.languages = languages;

        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }
    }


    /**
     * Animates a chip to unselected over 200 ms: the label text goes from black to text_solrivel,
     * and the background from solrivelBasic to bckg_white.
     */
    private void animateUnClicked(final LinearLayout button) {
        ValueAnimator textColorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), ContextCompat.getColor(getContext(), android.R.color.black), ContextCompat.getColor(getContext(), R.color.info_seek_bar));
        textColorAnimation.setDuration(200);

        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), ContextCompat.getColor(getContext(), android.R.color.black), ContextCompat.getColor(getContext(), R.color.text_solrivel));
        colorAnimation.setDuration(200);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                ((TextView) button.getChildAt(0)).setTextColor((int) animator.getAnimatedValue());
            }

        });
        // setBackgroundColor replaces the bordered drawable during the fade, so the end listener
        // puts bordered_lang back.
        ValueAnimator rectAnim = ValueAnimator.ofObject(new ArgbEvaluator(), ContextCompat.getColor(getContext(), R.color.solrivelBasic), ContextCompat.getColor(getContext(), R.color.bckg_white));
        rectAnim.setDuration(200);
        rectAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                button.setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });
        rectAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                button.setBackgroundResource(R.drawable.bordered_lang);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // The three animators start together and share the 200 ms duration.
        rectAnim.start();
        colorAnimation.start();
        textColorAnimation.start();
    }

    /**
     * Reverse of animateUnClicked: the background fades from bckg_white to solrivelBasic, and the
     * label text from solrivelBasic to black. The chip ends with a plain colour background, which
     * animateUnClicked later swaps back to the bordered drawable.
     */
    private void animateClicked(final LinearLayout button) {
        ValueAnimator textColorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), ContextCompat.getColor(getContext(), R.color.info_seek_bar), ContextCompat.getColor(getContext(), android.R.color.black));
        textColorAnimation.setDuration(200);

        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), ContextCompat.getColor(getContext(), R.color.solrivelBasic), ContextCompat.getColor(getContext(), android.R.color.black));
        colorAnimation.setDuration(200);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                ((TextView) button.getChildAt(0)).setTextColor((int) animator.getAnimatedValue());
            }

        });
        ValueAnimator rectAnim = ValueAnimator.ofObject(new ArgbEvaluator(), ContextCompat.getColor(getContext(), R.color.bckg_white), ContextCompat.getColor(getContext(), R.color.solrivelBasic));
        rectAnim.setDuration(200);
        rectAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                button.setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });
        rectAnim.start();
        colorAnimation.start();
        textColorAnimation.start();
    }

    /**
     * Opens the full-screen place picker for a result under PLACE_AUTOCOMPLETE_REQUEST_CODE. When
     * Play services are missing or need repair, the exception is swallowed and the city field
     * stays as it is.
     */
    private void openPlaceAutocomplete(Activity context) {
        try {
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).build(context);
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
        }
    }

    private void openDatePicker() {
        // The picked date is passed to updateLabels, which formats the labels and sets the
        // birthday flags.
        final Calendar myCalendar = Calendar.getInstance();

        final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabels(dayOfMonth, monthOfYear, year);
            }

        };
        DatePickerDialog datePicker;
        if (mDateIsSet) {
            // Labels hold a 1-based month, so it is reduced by one for the dialog; for example,
            // labels 4, 7 and 1990 open the dialog on 4 July 1990.
            datePicker = new DatePickerDialog(getActivity(), dateListener, Integer.parseInt(mTvYear.getText().toString()),
                    Integer.parseInt(mTvMonth.getText().toString()) - 1, Integer.parseInt(mTvDay.getText().toString()));
        } else {
            datePicker = new DatePickerDialog(getContext(), dateListener, myCalendar
                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH));
        }
        // The latest selectable date comes from DateUtils.getDateBefore18.
        Date date18 = DateUtils.getDateBefore18();
        datePicker.getDatePicker().setMaxDate(date18.getTime());
        datePicker.show();
    }


    private void updateLabels(int dayOfMonth, int monthOfYear, int year) {
        // monthOfYear is zero-based

        mTvDay.setText(String.valueOf(dayOfMonth));
        // For example, the picker's month 6 is shown as 7.
        mTvMonth.setText(String.valueOf(monthOfYear + 1));
        mTvYear.setText(String.valueOf(year));
        mChangedBirthday = true;
        mDateIsSet = true;
        updateSaveButton();
    }

    /**
     * Toggles the slot options sheet. If the sheet is hidden, this shows it, sets the action
     * button from type and the camera and gallery wording from contain, and binds all three
     * buttons back to this method for the same slot id. If it is shown, this fades it out and,
     * when the fade ends, performs the follow-up chosen by type. A choice therefore takes two
     * calls: one to open the sheet and one to close it and act.
     */
    void animateOptionsAppear(final int type, final int id, final boolean contain) {
        if (!mOptionsHolder.isShown()) {
            mOptionsHolder.setVisibility(View.VISIBLE);
            mOptionsCancel.setEnabled(true);
            switch (type) {
                case ACTION_FACEBOOK:
                    mOptionsAction.setText(R.string.facebook);
                    // Actions that lead to the gallery fragment are shown only when
                    // Preferences.loggedViaFacebook returns true.
                    mOptionsAction.setVisibility(Preferences.getInstance().loggedViaFacebook() ? View.VISIBLE : View.GONE);
                    break;
                case ACTION_REPLACE_FACEBOOK:
                    mOptionsAction.setText(R.string.replace_from_facebook);
                    mOptionsAction.setVisibility(Preferences.getInstance().loggedViaFacebook() ? View.VISIBLE : View.GONE);
                    break;
                case ACTION_DELETE:
                    mOptionsAction.setText(R.string.delete);
                    mOptionsAction.setVisibility(View.VISIBLE);
                    break;
            }
            // The action button calls back with the same type, so the closing branch below runs
            // that type's follow-up.
            mOptionsAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    animateOptionsAppear(type, id, contain);
                }
            });
            mOptionsCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_CAMERA closes the sheet with no follow-up. The camera starts right
                    // here, or from onRequestPermissionsResult once permission is granted.
                    animateOptionsAppear(ACTION_CAMERA, id, contain);
                    String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if (arePermissionsGranted(permissions)) {
                        dispatchTakePictureIntent();
                    } else {
                        requestPermissionsCompat(permissions, CAMERA_REQUEST_CODE);
                    }
                }
            });
            if (contain) {
                mOptionsCamera.setText(R.string.replace_from_camera);
                mOptionsPhotos.setText(R.string.replace_from_photo);
            } else {
                mOptionsCamera.setText(R.string.camera);
                mOptionsPhotos.setText(R.string.all_photos);
            }
            mOptionsPhotos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    animateOptionsAppear(ACTION_PHOTOS, id, contain);
                    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if (arePermissionsGranted(permissions)) {
                        dispatchPhotoSelectionIntent();
                    } else {
                        requestPermissionsCompat(permissions, GALLERY_REQUEST_CODE);
                    }
                }
            });
            // setAlpha in onAnimationEnd pins the final value. setListener replaces any earlier
            // listener, so the closing listener below does not outlive its own animation.
            mOptionsHolder.animate().alpha(1.0f).setDuration(200).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mOptionsHolder.setAlpha(1.0f);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).start();
            // Consuming every touch on the sheet stops taps from reaching the views behind it
            // while the sheet is shown.
            mOptionsHolder.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        } else if (mOptionsHolder.isShown()) {
            mOptionsHolder.setAlpha(1.0f);
            // Cancel is disabled during the fade, so a second tap cannot start another close.
            mOptionsCancel.setEnabled(false);
            mOptionsHolder.animate().alpha(0.0f).setDuration(200).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mOptionsHolder.setAlpha(0.0f);
                    mOptionsHolder.setVisibility(View.GONE);
                    mOptionsHolder.setOnTouchListener(null);
                    // Gallery-fragment types show ProfileGalleryFragment for this slot id, with
                    // this fragment as its target, so the reply reaches onActivityResult under
                    // FACEBOOK_IMAGE_REQUEST_CODE.
                    if (type == ACTION_REPLACE_FACEBOOK || type == ACTION_FACEBOOK) {
                        ProfileGalleryFragment galleryFragment = ProfileGalleryFragment.newInstance(id);
                        galleryFragment.setTargetFragment(mFragment, FACEBOOK_IMAGE_REQUEST_CODE);
                        galleryFragment.show(getActivity().getSupportFragmentManager(), "galleryFragment");
                    } else if (type == ACTION_DELETE) {
                        // Marks the pictures as changed before removing the slot's picture from
                        // the working list.
                        mChangedPics = true;
                        removeImageFromList(id);
                        updateSaveButton();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).start();
        }
    }


    @Override
    public void onPhotosReturned(int requestCode, File finalFile, Intent data) {
        // Places a local photo into the tapped slot. Camera results pass no file, so the temp file
        // written by the camera app is used instead.
        if (requestCode == CAMERA_REQUEST_CODE) {
            finalFile = mCurrentPhoto;
        }
        // inJustDecodeBounds reads only the image size into the options, without decoding pixels,
        // so width and height come cheaply.
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        Uri imagePicked = Uri.fromFile(finalFile);
        BitmapFactory.decodeFile(new File(imagePicked.getPath()).getAbsolutePath(),
                bmpFactoryOptions);

        int height = bmpFactoryOptions.outHeight;
        int width = bmpFactoryOptions.outWidth;
        // Same holder-id-to-position mapping as elsewhere; an unknown id falls back to position 0.
        int position = 0;
        switch (mImagePositionClicked) {
            case R.id.flImageHolder1:
                position = 0;
                break;
            case R.id.flImageHolder2:
                position = 1;
                break;
            case R.id.flImageHolder3:
                position = 2;
                break;
            case R.id.flImageHolder4:
                position = 3;
                break;
            case R.id.flImageHolder5:
                position = 4;
                break;
            case R.id.flImageHolder6:
                position = 5;
                break;
        }

        final RestPictures newPicture = new RestPictures(imagePicked, width, height, null, position, null);
        Log.d(TAG, "imagePicked = " + newPicture.getSources().get(0).getSource());
        RestPictures changed = null;
        // A picture already in the slot is dropped and its server id queued for deletion on save;
        // for example, replacing slot 3's picture with id 42 adds 42 to mRemovedPhotos.
        for (RestPictures picture : mModelPictures) {
            if (picture.getPosition() == position) {
                mRemovedPhotos.add(picture.getId());
                changed = picture;
                break;
            }
        }
        mModelPictures.remove(changed);
        mModelPictures.add(newPicture);

        ImageWithActionButton currentImage = null;
        switch (mImagePositionClicked) {
            case R.id.flImageHolder1:
                currentImage = mSelectImageLayout.findViewById(R.id.flImageHolder1);
                break;
            case R.id.flImageHolder2:
                currentImage = mSelectImageLayout.findViewById(R.id.flImageHolder2);
                break;
            case R.id.flImageHolder3:
                currentImage = mSelectImageLayout.findViewById(R.id.flImageHolder3);
                break;
            case R.id.flImageHolder4:
                currentImage = mSelectImageLayout.findViewById(R.id.flImageHolder4);
                break;
            case R.id.flImageHolder5:
                currentImage = mSelectImageLayout.findViewById(R.id.flImageHolder5);
                break;
            case R.id.flImageHolder6:
                currentImage = mSelectImageLayout.findViewById(R.id.flImageHolder6);
                break;
        }
        if (currentImage == null) {
            return;
        }
        currentImage.setTag(newPicture);
        Picasso.with(getContext())
                .load(new File(newPicture.getSources().get(0).getSource()))
                .fit()
                .centerCrop()
                .transform(new RoundedCornersTransformation(22, 1))
                .into(currentImage);
        mChangedPics = true;
        // The file is kept by slot position so imageUploadWorker uploads it on save, and
        // refreshImages loads it from disk in the meantime.
        mCurrentPhotos.put(position, finalFile);
        updateSaveButton();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. For the camera request, that is CAMERA, the
        // first permission in the request.
        if (requestCode == CAMERA_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            dispatchTakePictureIntent();
        } else if (requestCode == GALLERY_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            dispatchPhotoSelectionIntent();
        }
    }

    private void dispatchPhotoSelectionIntent() {
        // Started on the activity, so the result goes to the activity, not to this fragment's
        // onActivityResult; onCreate registered this fragment with MainActivity as the listener
        // for returned photos.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        getActivity().startActivityForResult(photoPickerIntent, GALLERY_REQUEST_CODE);
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Three extras ask the camera app for the front camera; an app that ignores them uses its
        // default camera.
        takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT);
        takePictureIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
        takePictureIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
        // Nothing happens when no installed app can handle a capture intent.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                File externalDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                String timeStamp = String.valueOf(System.currentTimeMillis());
                // createTempFile adds its own unique part to the name, so two captures within the
                // same millisecond still get separate files.
                photoFile = File.createTempFile("IMG_" + timeStamp, ".jpg", externalDir);
                mCurrentPhoto = photoFile;
            } catch (IOException ex) {
                Log.e(TAG, "Cannot create a tmp. file", ex);
            }
            if (photoFile != null) {
                // FileProvider turns the file into a content URI the camera app may write to. The
                // authority is the package name plus .file_provider and must match the provider it
                // is declared for.
                Uri photoURI = FileProvider.getUriForFile(getActivity(),
                        getActivity().getPackageName() + ".file_provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE);
            }
        }
    }

    /**
     * Returns false at the first permission not granted; an empty array returns true.
     */
    private boolean arePermissionsGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requestPermissionsCompat(String[] permissions, int requestCode) {
        requestPermissions(permissions, requestCode);
    }

    /**
     * True when both sets hold the same codes: the old set minus the current one must be empty,
     * and the sizes must match. For example, old {de, en} and current {en, fr} leave {de}, so the
     * result is false. Old {en} and current {en, fr} leave nothing, but the sizes differ, so the
     * result is also false.
     */
    private boolean checkEqualHashSets() {
        HashSet difference = new HashSet();
        difference.addAll(mOldHashLanguages);
        difference.removeAll(mHashLanguages);
        return difference.isEmpty() && (mHashLanguages.size() == mOldHashLanguages.size());
    }

    /**
     * Removes the dialog tagged progress_dialog if present. Without an activity it does nothing,
     * so the delayed save callbacks can call it after the screen is gone.
     */
    private void hideProgressDialog() {
        if (getActivity() != null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("progress_dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.commit();
        }
    }

    /**
     * Removes any existing progress dialog and shows a new one in the same transaction, so only
     * one dialog is kept under the tag.
     */
    private void showNewProgressDialog() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("progress_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        LoginActivity.ProgressDialogFragment.newInstance().show(ft, "progress_dialog");
    }
}
