package de.solrivel.solrivel;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.solrivel.solrivel.activities.ActivitiesFragment;
import de.solrivel.solrivel.activities.ActivityModel;
import de.solrivel.solrivel.chat.ChatFragment;
import de.solrivel.solrivel.chat.DialogFragmentChatInfo;
import de.solrivel.solrivel.chat.purchaseHelper.IabHelper;
import de.solrivel.solrivel.chat.purchaseHelper.IabResult;
import de.solrivel.solrivel.chat.purchaseHelper.Purchase;
import de.solrivel.solrivel.chat.purchaseHelper.PurchaseCallback;
import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.db.ProviderContract;
import de.solrivel.solrivel.login.LoginActivity;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.managers.FacebookManager;
import de.solrivel.solrivel.models.ModelPlace;
import de.solrivel.solrivel.models.RestUser;
import de.solrivel.solrivel.navigation.NavigationMenuAdapter;
import de.solrivel.solrivel.navigation.NavigationMenuItemModel;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.profile.OnPhotosReturnedListener;
import de.solrivel.solrivel.profile.ProfileFragment;
import de.solrivel.solrivel.settings.DialogFragmentDeleteAccount;
import de.solrivel.solrivel.settings.LocationsFragment;
import de.solrivel.solrivel.settings.SettingsFragment;
import de.solrivel.solrivel.trips.CreateTripDialogFragment;
import de.solrivel.solrivel.trips.HaveTripDialogFragment;
import de.solrivel.solrivel.trips.TripModel;
import de.solrivel.solrivel.trips.TripsFragment;
import de.solrivel.solrivel.utils.DateUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The screen after login: a toolbar as the support action bar over the container flContent, which
 * holds the main screens, switched through the navigation menu of the drawer. It connects the chat
 * client as the user and hands the photo picked from the gallery to the screen that asked for it.
 * It is the host the main screens and their dialogs call back: the location picker of the
 * settings, the account deletion, the chat dialogs and the unlimited-chat purchase.
 */
public class MainActivity extends AppCompatActivity implements TripsFragment.OnChatSelected,
        ChatFragment.OnTripSelected, LocationsFragment.LocationSelectorListener,
        DialogFragmentDeleteAccount.DeleteAccountCallback, DialogFragmentChatInfo.ButtonClickCallback,
        PurchaseCallback, IabHelper.OnIabPurchaseFinishedListener {

    private static final String TAG = "MainActivity";

    /**
     * The gallery request the profile editor starts through this activity (ProfileOptionsFragment).
     */
    public static final int GALLERY_REQUEST_CODE = 7502;

    private static final String KEY = "de.solrivel.Solrivel.PREFERENCE_FILE_KEY.";

    /**
     * The rows of the navigation menu. The menu adapter starts with row 1 highlighted: the feed,
     * which is the first screen shown.
     */
    static final int SCREEN_PROFILE = 0;
    static final int SCREEN_ACTIVITIES = 1;
    static final int SCREEN_TRIPS = 2;
    static final int SCREEN_CHATS = 3;
    static final int SCREEN_SETTINGS = 4;

    private OnPhotosReturnedListener onPhotosReturnedListener;
    private DrawerLayout mDrawerLayout;
    private ImageView mMenuDot;
    private final ArrayList<NavigationMenuItemModel> mMenuItems = new ArrayList<>();
    private NavigationMenuAdapter mMenuAdapter;
    private IabHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mDrawerLayout = findViewById(R.id.drawerLayout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        mMenuDot = findViewById(R.id.ivMenuDot);

        mMenuItems.add(menuItem(R.string.menu_profile, R.drawable.menu_profile, R.drawable.menu_profile_active));
        mMenuItems.add(menuItem(R.string.menu_activities, R.drawable.menu_activities, R.drawable.menu_activities_active));
        mMenuItems.add(menuItem(R.string.menu_trips, R.drawable.menu_trips, R.drawable.menu_trips_active));
        mMenuItems.add(menuItem(R.string.menu_chats, R.drawable.menu_chats, R.drawable.menu_chats_active));
        mMenuItems.add(menuItem(R.string.menu_settings, R.drawable.menu_settings, R.drawable.menu_settings_active));
        mMenuAdapter = new NavigationMenuAdapter(mMenuItems, this);
        mMenuAdapter.setOnItemClickListner(new NavigationMenuAdapter.OnItemClickListner() {
            @Override
            public void onItemClickListner(View view, int position) {
                showScreen(position);
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        });
        RecyclerView menu = findViewById(R.id.rvNavigationMenu);
        menu.setLayoutManager(new LinearLayoutManager(this));
        menu.setAdapter(mMenuAdapter);

        if (savedInstanceState == null) {
            showScreen(SCREEN_ACTIVITIES);
        }

        // the chat session as the logged-in user, with the chat token the API gave with the user
        RestUser user = CurrentUserManager.getInstance().getUser(getCacheDir());
        CurrentUserManager.getInstance().configureStreamClient(this, user.getId(), user.getName(),
                user.getPicture(), user.getStream_token());

        // the store's helper for the unlimited-chat dialog; null while it is not set up
        mHelper = new IabHelper(this, "YOUR_PLAY_LICENSE_KEY");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    mHelper = null;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                Log.e(TAG, "dispose", e);
            }
            mHelper = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set by SplashActivity for a chat notification and by MatchTripActivity's chat button
        // (SearchTripsActivity closes on it to come back here); read once.
        if (Preferences.getInstance().getBoolean(".MATCH_OPEN_CHAT_FRAGMENT")) {
            Preferences.getInstance().setBoolean(".MATCH_OPEN_CHAT_FRAGMENT", false);
            showScreen(SCREEN_CHATS);
        } else if (Preferences.getInstance().getBoolean(KEY + "TRAVEL_OPEN_TRIPS")) {
            // set by SplashActivity for a notification of similar trips
            Preferences.getInstance().setBoolean(KEY + "TRAVEL_OPEN_TRIPS", false);
            showScreen(SCREEN_TRIPS);
        }
        checkRedDot();
    }

    private NavigationMenuItemModel menuItem(int label, int icon, int iconActive) {
        return new NavigationMenuItemModel(getString(label), ContextCompat.getDrawable(this, icon),
                ContextCompat.getDrawable(this, iconActive));
    }

    /**
     * Puts the main screen of that menu row into flContent and highlights the row.
     */
    void showScreen(int position) {
        Fragment screen = null;
        switch (position) {
            case SCREEN_PROFILE:
                screen = ProfileFragment.newInstance();
                break;
            case SCREEN_ACTIVITIES:
                screen = ActivitiesFragment.newInstance();
                break;
            case SCREEN_TRIPS:
                screen = TripsFragment.newInstance();
                break;
            case SCREEN_CHATS:
                screen = ChatFragment.newInstance();
                break;
            case SCREEN_SETTINGS:
                screen = SettingsFragment.newInstance();
                break;
        }
        mMenuAdapter.selectItem(position);
        if (screen != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.flContent, screen).commit();
        }
    }

    /**
     * Shows the red dots of news from their preferences, which the trips and chat screens set: the
     * one on the menu button (SHOW_RED_DOT) and those on the trips and chats rows.
     */
    public void checkRedDot() {
        Preferences preferences = Preferences.getInstance();
        mMenuDot.setVisibility(preferences.getBoolean(KEY + "SHOW_RED_DOT") ? View.VISIBLE : View.GONE);
        mMenuItems.get(SCREEN_TRIPS).setEnabledDot(preferences.getBoolean(KEY + "TRIPS_SHOW_RED_DOT"));
        mMenuItems.get(SCREEN_CHATS).setEnabledDot(preferences.getBoolean(KEY + "CHATS_SHOW_RED_DOT"));
        mMenuAdapter.notifyDataSetChanged();
    }

    /**
     * A feed item's trip, offered as the user's own: a trip to that country on those dates
     * (CreateTripDialogFragment, which goes on to CreateTripActivity), unless one of the user's
     * trips already overlaps those dates (HaveTripDialogFragment names that trip's dates).
     */
    public void tryToCreateTrip(ActivityModel model) {
        if (model.getStartDate() == null || model.getEndDate() == null) {
            return;
        }
        TripModel taken = null;
        Cursor cursor = getContentResolver().query(ProviderContract.Travels.buildUri(),
                new String[]{"start_date", "end_date", "travel_id"}, null, null, null);
        if (cursor != null) {
            while (taken == null && cursor.moveToNext()) {
                TripModel trip = new TripModel(getResources(), cursor);
                if (trip.fromDate != null && trip.toDate != null
                        && !trip.fromDate.getDate().after(model.getEndDate())
                        && !trip.toDate.getDate().before(model.getStartDate())) {
                    taken = trip;
                }
            }
            cursor.close();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment previous = getSupportFragmentManager().findFragmentByTag("dialog");
        if (previous != null) {
            transaction.remove(previous);
        }
        if (taken != null) {
            HaveTripDialogFragment.newInstance(DateUtils.convert(taken.fromDate.getDate()),
                    DateUtils.convert(taken.toDate.getDate())).show(transaction, "dialog");
        } else {
            CreateTripDialogFragment.newInstance(model.getCountryCode(), model.getCountryName(),
                    model.getStartDateDisplay(), model.getEndDateDisplay(), model.getStartDate(),
                    model.getEndDate()).show(transaction, "dialog");
        }
    }

    @Override
    public void onChatSelected() {
        showScreen(SCREEN_CHATS);
    }

    @Override
    public boolean haveChats() {
        return Preferences.getInstance().getBoolean(KEY + "CHATS_SHOW_RED_DOT");
    }

    @Override
    public void refreshTripButtons() {
        checkRedDot();
    }

    @Override
    public void onTripSelected() {
        showScreen(SCREEN_TRIPS);
    }

    /**
     * A notified conversation (.MATCH_CONVERSATION_ID) is opened by ChatFragment itself, so no
     * other chat is left for the list to open.
     */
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
        return Preferences.getInstance().getBoolean(KEY + "TRIPS_SHOW_RED_DOT");
    }

    /**
     * The place chosen in the picker that the settings put over themselves in flContent.
     */
    @Override
    public void onLocationSelected(int position, ModelPlace selectedLocation) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingsFragment) {
                ((SettingsFragment) fragment).setCurrentLocation(selectedLocation);
            }
        }
    }

    /**
     * Deletes the account on the server, then logs out as the settings do and goes to the intro.
     */
    @Override
    public void deleteAccount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                try {
                    status = NetworkConnection.deleteAccount().getResponseCode();
                } catch (IOException e) {
                    Log.e(TAG, "deleteAccount", e);
                }
                final boolean deleted = status == 200;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!deleted) {
                            Toast.makeText(MainActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (Preferences.getInstance().loggedViaFacebook()) {
                            FacebookManager.getInstance().logOut();
                        }
                        CurrentUserManager.getInstance().logout(MainActivity.this);
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * The button of the "one more chat" dialog unlocks the chat it was shown for.
     */
    @Override
    public void onClickHandler() {
        Fragment screen = getSupportFragmentManager().findFragmentById(R.id.flContent);
        if (screen instanceof ChatFragment) {
            ((ChatFragment) screen).enableChat();
        }
    }

    @Override
    public IabHelper getIabHelper() {
        return mHelper;
    }

    @Override
    public void purchaseCallback(String productId) {
        if (mHelper == null) {
            Toast.makeText(this, R.string.iab_not_initialised, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            mHelper.launchSubscriptionPurchaseFlow(this, productId, 10001, this, "YOUR_DEVELOPER_PAYLOAD");
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.e(TAG, "purchase", e);
        }
    }

    /**
     * A bought subscription is sent to the API as a receipt, as the premium screen does; only its
     * 200 turns premium on.
     */
    @Override
    public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
        if (result.isFailure()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                try {
                    status = NetworkConnection.sendReceipt(purchase.toReceipt(getPackageName())).getResponseCode();
                } catch (IOException e) {
                    Log.e(TAG, "sendReceipt", e);
                }
                final boolean accepted = status == 200;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (accepted) {
                            Preferences.getInstance().setPremiums(true);
                        } else {
                            Toast.makeText(MainActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    public void setPhotosReturnedListener(OnPhotosReturnedListener onPhotosReturnedListener) {
        this.onPhotosReturnedListener = onPhotosReturnedListener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // delivers the results of the requests the fragments started
        super.onActivityResult(requestCode, resultCode, data);
        if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (requestCode != GALLERY_REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null || onPhotosReturnedListener == null) {
            return;
        }
        // the picked image's file path, as SplashActivity and LoginEmailActivity resolve it
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            if (!cursor.moveToFirst() || columnIndex < 0 || cursor.getString(columnIndex) == null) {
                return;
            }
            onPhotosReturnedListener.onPhotosReturned(requestCode, new File(cursor.getString(columnIndex)), data);
        } finally {
            cursor.close();
        }
    }
}
