/*
 * Screen that lists users near a chosen location. onCreate styles the status bar, wires the back
 * and location buttons, attaches an AroundMeAdapter to the list and calls populateData.
 * populateData fetches users on a background thread and hands the parsed list to the adapter
 * through a main-thread Handler. The location comes from preferences: the saved around-me location
 * when changing location is enabled and one is stored, otherwise the user's own location. Picking
 * a place in LocationsFragment saves it, refetches the list and pops the picker. The picker opens
 * at once when the launching intent reports a size of zero or carries no extras.
 */
package de.solrivel.solrivel.aroundMe;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.models.ModelPlace;
import de.solrivel.solrivel.models.RestUser;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.network.ObjectMapperStyled;
import de.solrivel.solrivel.network.TransferResultModel;
import de.solrivel.solrivel.premium.PremiumPurchaseActivity;
import de.solrivel.solrivel.profile.ProfileActivity;
import de.solrivel.solrivel.settings.LocationsFragment;
import de.solrivel.solrivel.utils.ItemClickSupport;
import de.solrivel.solrivel.utils.ViewUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.codehaus.jackson.type.TypeReference;

public class AroundMeActivity extends AppCompatActivity
        implements View.OnClickListener, LocationsFragment.LocationSelectorListener {
    private static final String TAG = "AroundMeActivity";

    /**
     * Created on the main thread in onCreate; the worker thread in populateData posts its UI
     * update through it.
     */
    private Handler mHandler;
    private AroundMeAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_around_me);

        Window window = getWindow();
        // The translucent-status flag is cleared, and from Lollipop on the window draws the bar
        // background itself so that setStatusBarColor takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(
                    ContextCompat.getColor(this, R.color.status_bar_color)
            );
        }

        // Must exist before populateData runs, because the worker skips posting any result while
        // this is null.
        mHandler = new Handler();

        View toolbarContainer = findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbarContainer.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.around_me));

        View toolbarBack = toolbarContainer.findViewById(R.id.toolbar_back);
        toolbarBack.setOnClickListener(this);

        findViewById(R.id.clButtonLocationContainer).setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.rvContent);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        ArrayList<AroundMeUserModel> items = new ArrayList<>();

        // The field and this local hold the same adapter; the click listener below reads the
        // local.
        AroundMeAdapter adapter = new AroundMeAdapter(this, items);
        recyclerView.setAdapter(mAdapter = adapter);

        // The decorator adds this space, converted from 4dp, above and below every row.
        int spacing = ViewUtils.dpToPx(this, 4);
        AroundMeDecorator itemDecoration = new AroundMeDecorator(spacing);
        recyclerView.addItemDecoration(itemDecoration);

        // The fetch starts while the adapter is still empty; rows appear when the response is
        // posted back.
        populateData();


        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Opens the tapped user's profile, passing the id as "profile_id" and sliding in
                // from the right.
                AroundMeUserModel user = adapter.getItem(position);

                Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);

                intent.putExtra("profile_id", user.getId());

                Bundle bundle = ActivityOptions.makeCustomAnimation(
                        AroundMeActivity.this,
                        R.anim.enter_from_right_fragment,
                        R.anim.exit_to_left_fragment
                ).toBundle();

                startActivity(intent, bundle);
            }
        });

        final Bundle extras = getIntent().getExtras();
        // Missing extras count as a size of zero, which opens the location picker straight away.
        final int size = extras != null ? extras.getInt("aroundMeSize") : 0;

        if (size == 0) {
            openLocations();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.clButtonLocationContainer:
                // This preference decides whether the location button opens the picker or the
                // premium purchase screen.
                final boolean canChangeLocation = Preferences.getInstance()
                        .getBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.SETTINGS_CHANGE_LOCATION");

                if (canChangeLocation) {
                    openLocations();
                } else {
                    openPremiumOptions();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void openLocations() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Any fragment tagged "dialog" is removed in the same transaction. The picker itself is
        // added with no tag, on the back stack, so that back (and a pick) closes it and not this
        // screen.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");

        if(prev != null) {
            transaction.remove(prev);
        }

        // The picker is given the around-me location under the same condition populateData uses to
        // fetch, otherwise the user's own location, so the preselected place and the listed users
        // match.
        final String myLocation = Preferences.getInstance()
                .getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.MY_LOCATION");

        transaction.add(
                R.id.flContent,
                LocationsFragment.newInstance(
                        Preferences.getInstance()
                                .getBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.SETTINGS_CHANGE_LOCATION")
                                && !TextUtils.isEmpty(Preferences.getInstance()
                                .getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.AROUND_ME_LOCATION"))
                        ? Preferences.getInstance().getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.AROUND_ME_LOCATION")
                        : myLocation
                )
        );

        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onLocationSelected(int position, ModelPlace place) {
        // The current user is read through the cache directory; only its in-memory preferences are
        // changed below.
        final RestUser me = CurrentUserManager.getInstance().getUser(getCacheDir());

        if (place != null) {
            final List<Double> location = place.getLocation();

            me.getPreferences().setAround_me_location(location);

            // Stored as the first and second list elements joined by ";"; for example, [52.5,
            // 13.4] becomes "52.5;13.4".
            final String coor = location.get(0) + ";" + location.get(1);

            Preferences.getInstance().setString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.AROUND_ME_LOCATION", coor);
            Preferences.getInstance()
                    .setString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.AROUND_ME_LOCATION_NAME", place.getName());
        } else {
            // A null place clears the choice. The user's around-me coordinates become [0.0, 0.0]
            // and both preferences become empty, so populateData falls back to MY_LOCATION.
            me.getPreferences().setAround_me_location(new ArrayList<Double>() {{
                add(0d);
                add(0d);
            }});

            Preferences.getInstance().setString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.AROUND_ME_LOCATION", "");
            Preferences.getInstance().setString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.AROUND_ME_LOCATION_NAME", "");
        }

        // The refetch reads the preference just saved. super.onBackPressed then pops the picker,
        // which was added to the back stack, instead of closing this screen.
        populateData();
        super.onBackPressed();
    }

    private void populateData() {
        // Each call starts its own thread. If calls overlap, the list shows whichever response is
        // posted last.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String loc = Preferences.getInstance()
                            .getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.MY_LOCATION");

                    // This is the same test as in openLocations: the around-me location is used
                    // only when changing location is allowed and a value is stored.
                    if (
                        Preferences.getInstance()
                                .getBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.SETTINGS_CHANGE_LOCATION")
                                && !TextUtils.isEmpty(Preferences.getInstance()
                                .getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.AROUND_ME_LOCATION"))
                    ) {
                        loc = Preferences.getInstance()
                                .getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.AROUND_ME_LOCATION");
                    }

                    // Effectively-final copy so that the inner Runnable can put it in the
                    // analytics parameters.
                    final String coordinate = loc;

                    // An IOException here goes to the outer catch, where it is logged, and the
                    // list keeps its previous contents.
                    final TransferResultModel modelAroundMeUsers = NetworkConnection.getAroundMeUsers(loc);
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Any status other than 200 is dropped without a message, and the
                                // list keeps what it showed before.
                                if (modelAroundMeUsers.getResponseCode() == 200) {
                                    ObjectMapperStyled mapper = new ObjectMapperStyled();
                                    try {
                                        final ArrayList<AroundMeUserModel> users = mapper.readValue(
                                                modelAroundMeUsers.getResponse(),
                                                new TypeReference<ArrayList<AroundMeUserModel>>() {}
                                        );

                                        mAdapter.setDataSet(users);
                                        mAdapter.notifyDataSetChanged();

                                        // Analytics payload: the location name, the coordinate
                                        // string actually queried, the user count, and the names
                                        // joined by "|", so two users named A and B give "A|B".
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("location", Preferences.getInstance()
                                                .getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.AROUND_ME_LOCATION_NAME"));
                                        params.put("coordinate", coordinate);
                                        params.put("count", Integer.toString(users.size()));
                                        params.put("arounds", users.stream().map(AroundMeUserModel::getName).collect(Collectors.joining("|")));

                                        CurrentUserManager.getInstance().trackEvents(AroundMeActivity.this, "arounds_showed", params);
                                    } catch (IOException e) {
                                        Log.e(TAG, "Failed to show arounds", e);
                                    }
                                }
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
     * The premium screen slides up over this one.
     */
    private void openPremiumOptions() {
        startActivity(new Intent(this, PremiumPurchaseActivity.class));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }
}
