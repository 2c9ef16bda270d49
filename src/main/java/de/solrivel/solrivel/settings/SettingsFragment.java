/*
 * Shows and saves the signed-in user's match settings: age range, around-me location and search
 * radius, language filter, and the account and premium actions. onCreateView fills the controls
 * from the cached user model, starts the places loader and registers a receiver that reloads
 * places when location providers change. onLoadFinished rebuilds the places list and picks the
 * label shown as the current location. setPurchaseViews switches the layout between premium and
 * non-premium states and runs again on each resume. onStop copies the controls back into the
 * preferences and posts them as JSON on a background thread, caching the server's reply; a logout
 * sets a flag that skips this save.
 */
package de.solrivel.solrivel.settings;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.appyvet.materialrangebar.RangeBar;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.google.android.material.snackbar.Snackbar;
import com.kyleduo.switchbutton.SwitchButton;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.aboutFaqLegals.AboutFragment;
import de.solrivel.solrivel.aboutFaqLegals.FaqFragment;
import de.solrivel.solrivel.aboutFaqLegals.LegalsFragment;
import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.db.ProviderContract;
import de.solrivel.solrivel.login.LoginActivity;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.managers.FacebookManager;
import de.solrivel.solrivel.managers.StorageManager;
import de.solrivel.solrivel.models.ModelPlace;
import de.solrivel.solrivel.models.RestPreferencesUser;
import de.solrivel.solrivel.models.RestUser;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.network.ObjectMapperStyled;
import de.solrivel.solrivel.network.TransferResultModel;
import de.solrivel.solrivel.premium.PremiumPurchaseActivity;
import de.solrivel.solrivel.utils.CursorUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;

/**
 * Also acts as the loader callback for the places query, so each restartLoader call here ends in
 * onLoadFinished refreshing places and the location label.
 */
public class SettingsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "SettingsFragment";
    /**
     * Matched in onRequestPermissionsResult to pick out the location permission request made by
     * the switch listener.
     */
    private static final int REQUEST_CODE_PERMISSION = 100;
    /**
     * Started in onCreateView and stopped in onStop; it turns a Facebook profile that becomes null
     * into a local logout.
     */
    private ProfileTracker profileTracker;
    private Context mContext;
    private View mView;
    private RangeBar mRangeBar;
    /**
     * A RangeBar used with a single pin as the radius selector in kilometres; it is assigned only
     * in the premium branch of setPurchaseViews.
     */
    private RangeBar mSeekBar;
    private TextView tvAges;
    private TextView tvCurrentLocation;
    private SwitchButton swLocation;
    private SwitchButton swLanguage;
    private RestUser mUserModel;
    /**
     * Rebuilt on every load; onStop searches it by address to turn the shown label back into
     * coordinates.
     */
    private List<ModelPlace> places = new ArrayList<>();
    private BroadcastReceiver gpsReceiver;
    /**
     * Keeps repeated toggles of the switch from stacking permission dialogs; it is cleared again
     * when the result arrives.
     */
    private boolean mRequestedPermission;
    private TextView tvRadius;
    /**
     * Set before each local logout that goes to the login screen, so onStop does not read controls
     * or send preferences for a user who is leaving.
     */
    private boolean mLoggingOut;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_settings, container, false);

        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                // A null current profile means the Facebook session ended, for example after the
                // logout click below, so the local user is logged out and the login screen
                // replaces this activity.
                if (currentProfile == null) {
                    mLoggingOut = true;
                    CurrentUserManager.getInstance().logout(mContext);
                    if (getActivity() != null) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                    }
                }
            }
        };

        profileTracker.startTracking();

        // Everything below reads this model's preferences, so a cached user has to exist before
        // this screen is shown.
        mUserModel = CurrentUserManager.getInstance().getUser(mContext.getCacheDir());

        // One loader id serves every (re)load of places. tvCurrentLocation is only assigned in
        // onLoadFinished, so setCurrentLocation depends on a load having finished; onStop skips
        // the location until then.
        LoaderManager.getInstance(this).restartLoader(LocationsFragment.LOCATIONS_LOADER, null, this);

        // With min 18 and max 30 the label reads "18 - 30 ", then the yrs string, then ".".
        String textToSet = mUserModel.getPreferences().getMin_age() + " - " +
                mUserModel.getPreferences().getMax_age() + " " + getString(R.string.yrs) + ".";
        tvAges = mView.findViewById(R.id.tvAges);
        tvAges.setText(textToSet);

        mRangeBar = mView.findViewById(R.id.rangeBar);
        mRangeBar.setRangePinsByValue(mUserModel.getPreferences().getMin_age(), mUserModel.getPreferences().getMax_age());

        mRangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                String newText = leftPinValue + " - " + rightPinValue + " " + getString(R.string.yrs) + ".";
                tvAges.setText(newText);
            }
        });

        swLocation = mView.findViewById(R.id.swLocation);

        // Three start states: permission missing on Android M or later gives an unchecked switch
        // whose first toggle asks for permission; the first start with permission turns the switch
        // on and records that start; later starts mirror the saved around_me value.
        if (checkLocationPermission()) {
            swLocation.setCheckedImmediately(false);
            swLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!mRequestedPermission) {
                        mRequestedPermission = true;
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_PERMISSION);
                    }
                }
            });
        } else if (!Preferences.getInstance().getBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.SETTINGS_FIRST_START")) {
            Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.SETTINGS_FIRST_START", true);
            swLocation.setCheckedImmediately(true);
        } else {
            swLocation.setCheckedImmediately(mUserModel.getPreferences().isAround_me());
        }

        swLanguage = mView.findViewById(R.id.swLanguages);

        swLanguage.setCheckedImmediately(mUserModel.getPreferences().isLanguage_filter_enabled());

        TextView tvFbLogin = this.mView.findViewById(R.id.tvFbButtonLogin);
        RelativeLayout rlEmailLogout = mView.findViewById(R.id.rlEmailLogout);

        // Only one of the two logout controls is given a listener and made visible; when neither
        // login flag is set, both keep their layout visibility.
        if (Preferences.getInstance().loggedViaFacebook()) {
            tvFbLogin.setVisibility(View.VISIBLE);
            tvFbLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ends the Facebook session; the profile tracker above then sees a null
                    // profile and opens the login screen.
                    FacebookManager.getInstance().logOut();
                    if (getActivity() != null) {
                        CurrentUserManager.getInstance().logout(mContext);
                    }
                }
            });
        } else if (Preferences.getInstance().loggedViaEmail()) {
            rlEmailLogout.setVisibility(View.VISIBLE);
            rlEmailLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag must be set before logout, because finishing the activity makes
                    // onStop run and it would otherwise send preferences.
                    mLoggingOut = true;
                    CurrentUserManager.getInstance().logout(mContext);
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            });
        }

        TextView tvDeleteAccount = this.mView.findViewById(R.id.tvDeleteAccount);
        tvDeleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    // Any fragment already tagged "dialog" is removed in the same transaction that
                    // shows the new one, so this screen keeps at most one dialog under that tag.
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
                    if (prev != null) ft.remove(prev);

                    DialogFragmentDeleteAccount.newInstance().show(ft, "dialog");
                }
            }
        });

        // Called again in onResume, so returning from the purchase screen shows the new premium
        // state.
        setPurchaseViews();

        CurrentUserManager.getInstance().trackEvents(getContext(), "settings_showed", null);

        gpsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A providers change reloads places, so the label switches between a found place,
                // the current_location text and the location_not_allowed text.
                if (intent.getAction() != null && intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                    LoaderManager.getInstance(SettingsFragment.this).restartLoader(LocationsFragment.LOCATIONS_LOADER, null, SettingsFragment.this);
                }
            }
        };

        // Registered on the attached context and unregistered with it in onDestroy.
        mContext.registerReceiver(gpsReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

        TextView tvAboutUs = mView.findViewById(R.id.tvAboutUs);
        tvAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showDialogFragment(AboutFragment.newInstance());
            }
        });

        TextView tvFAQ = mView.findViewById(R.id.tvFAQ);
        tvFAQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showDialogFragment(FaqFragment.newInstance());
            }
        });

        TextView tvLegals = mView.findViewById(R.id.tvLegals);
        tvLegals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogFragment(LegalsFragment.newInstance());
            }
        });

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setPurchaseViews();
    }

    // True when neither location permission is granted and it has to be requested at runtime.
    private boolean checkLocationPermission() {
        // Both permissions must be missing, and below Android M this is always false because
        // permissions are granted at install time.
        return ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * The PREMIUM flag picks one of two layouts. Cloning the current constraints and changing one
     * connection moves the divider under the radius bar (premium) or under the location label
     * (non-premium), so the hidden radius bar leaves no gap.
     */
    public void setPurchaseViews() {
        TextView tvPremium = mView.findViewById(R.id.tvButtonPremium);
        TextView tvPremiumDescription = mView.findViewById(R.id.tvPremiumDescription);

        Group group = mView.findViewById(R.id.groupPremium);

        ConstraintLayout constraintLayout = mView.findViewById(R.id.clContainer);
        ConstraintSet constraintSet = new ConstraintSet();

        if (Preferences.getInstance().getBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.PREMIUM")) {
            group.setVisibility(View.VISIBLE);

            constraintSet.clone(constraintLayout);
            constraintSet.connect(
                    R.id.dividerLocationLanguages,
                    ConstraintSet.TOP,
                    R.id.seekBar,
                    ConstraintSet.BOTTOM
            );
            constraintSet.applyTo(constraintLayout);

            ImageView ivSelectLocation = mView.findViewById(R.id.ivSelectLocation);
            ivSelectLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With GPS on, the places list opens seeded with MY_LOCATION, or with the
                    // stored AROUND_ME_LOCATION when location changes are enabled and one was
                    // chosen; with GPS off, the system's app details settings page opens.
                    if (isGpsEnabled()) {
                        String myLocation = Preferences.getInstance().getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.MY_LOCATION");

                        if (Preferences.getInstance().getBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.SETTINGS_CHANGE_LOCATION") && !TextUtils.isEmpty(Preferences.getInstance().getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.AROUND_ME_LOCATION"))) {
                            myLocation = Preferences.getInstance().getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.AROUND_ME_LOCATION");
                        }

                        openLocations(myLocation);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }
            });

            // SETTINGS_SEARCH_RADIUS decides whether the radius bar is usable or only keeps its
            // space.
            if (Preferences.getInstance().getBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.SETTINGS_SEARCH_RADIUS")) {
                // The cast binds before the division: a stored radius of 25000.0 becomes 25000 and
                // then 25 km.
                int radiusKm = (int) mUserModel.getPreferences().getAround_me_radius() / 1000;

                mSeekBar = mView.findViewById(R.id.seekBar);

                // A radius outside the bar's tick range is reset to 50000 metres in the model
                // before the pin is placed, so the pin always lands inside the bar, e.g. at 50.
                if ((radiusKm < mSeekBar.getTickStart()) || (radiusKm > mSeekBar.getTickEnd())) {
                    mUserModel.getPreferences().setAround_me_radius(50000);
                }

                String radius = radiusKm + " KM";

                tvRadius = mView.findViewById(R.id.tvRadius);
                tvRadius.setText(radius);

                // The pin is placed from the model value, which may differ from radiusKm when the
                // reset above applied.
                mSeekBar.setSeekPinByValue(mUserModel.getPreferences().getAround_me_radius() / 1000);

                mSeekBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                    @Override
                    public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                        String r = rightPinValue + " KM";
                        tvRadius.setText(r);
                    }
                });
            } else {
                mSeekBar = mView.findViewById(R.id.seekBar);
                // INVISIBLE keeps the bar's space, so the divider tied to its bottom above stays
                // where it was.
                mSeekBar.setVisibility(View.INVISIBLE);
            }

            tvPremium.setTextColor(getResources().getColor(R.color.settings_blue));
            tvPremium.setBackgroundResource(R.drawable.bg_has_solrivel_button_normal);

            // Premium users see their status text from the user model in bold red capitals.
            tvPremiumDescription.setText(mUserModel.getPremium_status());
            tvPremiumDescription.setAllCaps(true);
            tvPremiumDescription.setTypeface(null, Typeface.BOLD);
            tvPremiumDescription.setTextColor(getResources().getColor(R.color.settings_red));

        } else {
            group.setVisibility(View.GONE);
            mView.findViewById(R.id.seekBar).setVisibility(View.GONE);

            constraintSet.clone(constraintLayout);
            constraintSet.connect(
                    R.id.dividerLocationLanguages,
                    ConstraintSet.TOP,
                    R.id.tvLabelLocation,
                    ConstraintSet.BOTTOM
            );
            constraintSet.applyTo(constraintLayout);


            // Non-premium users get the white "get" button, which opens the purchase screen.
            tvPremium.setTextColor(getResources().getColor(android.R.color.white));
            tvPremium.setBackgroundResource(R.drawable.bg_get_solrivel_button_normal);
            tvPremium.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPremiumOptions();
                }
            });

            tvPremiumDescription.setText(R.string.premium_status);
            tvPremiumDescription.setAllCaps(false);
            tvPremiumDescription.setTypeface(null, Typeface.NORMAL);
            tvPremiumDescription.setTextColor(getResources().getColor(R.color.text_solrivel));
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopped on each stop, whether or not the user is logging out.
        profileTracker.stopTracking();

        if (mLoggingOut) {
            return;
        }

        RestPreferencesUser userPreferences = mUserModel.getPreferences();

        // Pin values are strings; the right pin becomes max age and the left pin min age, e.g.
        // pins "18" and "30" give min 18 and max 30.
        userPreferences.setMax_age(Integer.parseInt(mRangeBar.getRightPinValue()));
        userPreferences.setMin_age(Integer.parseInt(mRangeBar.getLeftPinValue()));
        // While permission is still missing, the switch was forced off at start, so its state does
        // not overwrite the saved around_me value.
        if (!checkLocationPermission()) {
            userPreferences.setAround_me(swLocation.isChecked());
        }

        // Location and radius are written back only when SETTINGS_CHANGE_LOCATION is set;
        // otherwise the stored values are sent unchanged.
        if (Preferences.getInstance().getBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.SETTINGS_CHANGE_LOCATION")) {
            String currentLocation = tvCurrentLocation == null ? null : tvCurrentLocation.getText().toString();

            if (currentLocation == null) {
                // The places loader has not delivered yet, so no place was shown or chosen, and
                // the stored around_me_location stays.
            } else if (TextUtils.isEmpty(currentLocation) || currentLocation.equals(getResources().getString(R.string.not_selected)) || currentLocation.equals("LOCATION OFF")) {
                userPreferences.setAround_me_location(new ArrayList<Double>() {{
                    add(0.0);
                    add(0.0);
                }});
            } else {
                // The label is matched to a loaded place by address and the first match's
                // coordinates are stored; a label such as the current_location text matches no
                // place and keeps the stored location.
                for (int i = 0; i < places.size(); i++) {
                    if (currentLocation.equals(places.get(i).getAddress())) {
                        userPreferences.setAround_me_location(places.get(i).getLocation());
                        break;
                    }
                }
            }

            // The pin value is in kilometres and the radius is stored in metres, e.g. "25" becomes
            // 25000.0.
            // mSeekBar is only set with PREMIUM; without it the stored radius is kept.
            if (mSeekBar != null) userPreferences.setAround_me_radius(Float.valueOf(mSeekBar.getRightPinValue()) * 1000);
        }

        userPreferences.setLanguage_filter_enabled(swLanguage.isChecked());

        ObjectMapper objectMapper = new ObjectMapper();
        // Jackson writes the preferences with its default pretty printer.
        ObjectWriter objectWriter = objectMapper.writer().withDefaultPrettyPrinter();

        mUserModel.setPreferences(userPreferences);

        try {

            // Serializing here, before the thread starts, gives the thread a fixed JSON snapshot
            // of the preferences taken at stop time.
            final String finalJson = objectWriter.writeValueAsString(userPreferences);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // With no Facebook token from FacebookManager the thread ends without
                        // sending anything.
                        if (FacebookManager.getInstance().getToken() == null) {
                            return;
                        }

                        TransferResultModel result = NetworkConnection.updateUserProfile(mUserModel.getId(), finalJson);

                        // Only a 200 reply is used: it is parsed into a new user model and cached,
                        // so the next onCreateView reads the server's version; other codes are
                        // ignored and exceptions are only logged.
                        if (result.getResponseCode() == 200) {
                            // The context is needed for the cache directory, so without it the
                            // reply is dropped.
                            if (mContext == null) {
                                return;
                            }

                            mUserModel = (new ObjectMapperStyled().readValue(result.getResponse(), RestUser.class));

                            StorageManager.getInstance().saveUserToCache(mContext.getCacheDir(), mUserModel);

                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "run: ", ex);
                    }
                }
            }).start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters with the same context the receiver was registered on in onCreateView.
        if (gpsReceiver != null) {
            mContext.unregisterReceiver(gpsReceiver);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE_PERMISSION) {

            // Cleared on every result, so a later toggle can ask for permission again after a
            // denial.
            mRequestedPermission = false;

            // Only the first result, the fine location permission as requested first, decides the
            // outcome; an empty result counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Same first-start rule as in onCreateView: the first grant turns the switch on,
                // later grants mirror the saved around_me value.
                if (!Preferences.getInstance().getBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.SETTINGS_FIRST_START")) {
                    Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.SETTINGS_FIRST_START", true);
                    swLocation.setCheckedImmediately(true);
                } else {
                    swLocation.setCheckedImmediately(mUserModel.getPreferences().isAround_me());
                }

                swLocation.setOnTouchListener(null);
            } else {
                // On denial the explanation is shown in a snackbar whose text may wrap to ten
                // lines so it is not cut short.
                Snackbar snackbar = Snackbar.make(mView, R.string.allow_location_permission_country, Snackbar.LENGTH_LONG);
                TextView snackbarTextView = snackbar.getView().findViewById(R.id.snackbar_text);
                snackbarTextView.setMaxLines(10);
                snackbar.show();
            }
        }
    }

    /**
     * Adds the places list into flContent with a back stack entry, so back closes it; nothing is
     * added while a fragment tagged "dialog" is present.
     */
    private void openLocations(String location) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            Fragment openedLocations = activity.getSupportFragmentManager().findFragmentByTag("dialog");

            if (openedLocations != null) {
                return;
            }

            ft.add(R.id.flContent, LocationsFragment.newInstance(location), "locations_fragment");
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Removes the places list found by its "locations_fragment" tag in a new transaction; nothing
     * happens when it is not found.
     */
    private void closeLocations() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            Fragment locationsFragment = activity.getSupportFragmentManager().findFragmentByTag("locations_fragment");

            if (locationsFragment != null) {
                ft.remove(locationsFragment);
                ft.commit();
            }
        }
    }

    /**
     * Public entry point for a chosen place or null. Coordinates go into the model and into
     * AROUND_ME_LOCATION as "first;second", e.g. [52.5, 13.4] becomes "52.5;13.4", which
     * onLoadFinished later splits on ';'. The loader is restarted so the label is recomputed, then
     * the places list is closed.
     */
    public void setCurrentLocation(final ModelPlace place) {
        if (place != null) {
            tvCurrentLocation.setText(place.getAddress());

            List<Double> location = place.getLocation();
            mUserModel.getPreferences().setAround_me_location(location);

            String value = location.get(0) + ";" + location.get(1);
            Preferences.getInstance().setString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.AROUND_ME_LOCATION", value);
            Preferences.getInstance().setString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.AROUND_ME_LOCATION_NAME", place.getName());
        } else {
            // No place clears the label, stores the 0.0, 0.0 pair and empties both stored strings,
            // so onLoadFinished falls back to the model's location.
            tvCurrentLocation.setText("");

            mUserModel.getPreferences().setAround_me_location(new ArrayList<Double>() {{
                add(0.0);
                add(0.0);
            }});

            Preferences.getInstance().setString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.AROUND_ME_LOCATION", "");
            Preferences.getInstance().setString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.AROUND_ME_LOCATION_NAME", "");
        }

        LoaderManager.getInstance(this).restartLoader(LocationsFragment.LOCATIONS_LOADER, null, this);

        closeLocations();
    }

    private void openPremiumOptions() {
        startActivity(new Intent(getActivity(), PremiumPurchaseActivity.class));

        Activity activity = getActivity();
        if (activity != null) {
            activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Four columns are read and selection, arguments and sort order are null, so every stored
        // place is returned in the provider's order.
        String[] projection = {
                "place_id",
                "location",
                "name",
                "address"
        };

        return new CursorLoader(
                mContext,
                ProviderContract.Places.buildUri(),
                projection,
                null,
                null,
                null
        );
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // Cleared first because every loader restart delivers the full set of places again.
        places.clear();

        List<Double> myLocation = mUserModel.getPreferences().getAround_me_location();

        // The model's location is the default; with location changes enabled, a stored "52.5;13.4"
        // overrides it as [52.5, 13.4].
        if (Preferences.getInstance().getBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.SETTINGS_CHANGE_LOCATION") && !TextUtils.isEmpty(Preferences.getInstance().getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.AROUND_ME_LOCATION"))) {
            String location = Preferences.getInstance().getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.AROUND_ME_LOCATION");

            String[] split = location.split(";");

            myLocation = Arrays.asList(Double.parseDouble(split[0]), Double.parseDouble(split[1]));
        }

        ModelPlace placeFound = null;

        if (data != null && data.getCount() != 0) {
            while (data.moveToNext()) {
                String dbLocationString = CursorUtils.getString(data, "location", false);

                // Rows with an empty location are skipped and never reach the places list.
                if (!TextUtils.isEmpty(dbLocationString)) {
                    // The database location column uses ',' between its two values. Each place is
                    // built with these database values.
                    String[] split = dbLocationString.split(",");

                    ModelPlace place = new ModelPlace(
                            CursorUtils.getString(data, "place_id", false)
                            , Arrays.asList(Double.valueOf(split[0]), Double.valueOf(split[1]))
                            , CursorUtils.getString(data, "name", false)
                            , CursorUtils.getString(data, "address", false)
                            , false
                            , false
                    );

                    places.add(place);

                    // Without a reference location places are still collected, but none can be
                    // picked.
                    if (myLocation == null) {
                        continue;
                    }

                    // A place is picked when either of its two values equals either reference
                    // value, e.g. reference [52.5, 13.4] and row "52.5,9.9"; later rows overwrite
                    // earlier ones, so the last matching row wins.
                    if (myLocation.contains(Double.valueOf(split[0])) || myLocation.contains(Double.valueOf(split[1]))) {
                        placeFound = place;
                    }
                }
            }
        }


        tvCurrentLocation = mView.findViewById(R.id.tvCurrentLocation);

        // A disabled GPS provider shows location_not_allowed whatever was found; with GPS on the
        // found place's address is shown, otherwise the current_location text.
        if (isGpsEnabled()) {
            if (placeFound != null) {
                tvCurrentLocation.setText(placeFound.getAddress());
            } else {
                tvCurrentLocation.setText(R.string.current_location);
            }
        } else {
            tvCurrentLocation.setText(R.string.location_not_allowed);
        }
    }

    /**
     * Nothing is released here, so the places list keeps the rows of the last load.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    /**
     * Only the GPS provider counts, so a device with only network location enabled is treated as
     * having location off.
     */
    private boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Shares the delete-account pattern: the old "dialog" fragment is removed and the new one
     * shown in one transaction, and nothing happens when the fragment is detached.
     */
    private void showDialogFragment(DialogFragment dialogFragment) {
        if (getActivity() != null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
            if (prev != null) ft.remove(prev);

            dialogFragment.show(ft, "dialog");
        }
    }
}
