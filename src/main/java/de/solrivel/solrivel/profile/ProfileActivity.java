/*
 * Shows a user's profile, fetched by the profile id passed in the launching intent, including the
 * viewer's own profile. onCreate starts the network fetch on a plain thread. Once a 200 response
 * parses into mUserModel, refillUi fills every section on the main thread: name, state, address,
 * picture pager with dot indicators, trips list, interests, mutual friends and languages. The chat
 * and block actions do nothing while mUserModel is still null. A sliding-up panel holds the trips
 * and friends tabs, switched by toggleBottomBar. RelationshipCheckTask separately decides whether
 * the direct-message icon becomes visible.
 */
package de.solrivel.solrivel.profile;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.chat.DirectChatActivity;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.managers.StorageManager;
import de.solrivel.solrivel.models.ModelLanguage;
import de.solrivel.solrivel.models.RestFriends;
import de.solrivel.solrivel.models.RestPictures;
import de.solrivel.solrivel.models.RestRelationship;
import de.solrivel.solrivel.models.RestTrip;
import de.solrivel.solrivel.models.RestUser;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.network.ObjectMapperStyled;
import de.solrivel.solrivel.network.TransferResultModel;
import de.solrivel.solrivel.trips.TripModel;
import de.solrivel.solrivel.utils.StringUtils;
import de.solrivel.solrivel.utils.ViewUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import me.codeboy.android.filterflowlayout.FilterFlowLayout;

import org.codehaus.jackson.type.TypeReference;

/**
 * onClick serves the back arrow, the direct-message icon and the options icon, and onTouch only
 * animates the press. The panel slide callbacks further down have empty bodies.
 */
public class ProfileActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, SlidingUpPanelLayout.PanelSlideListener {

    private static final String TAG = "ProfileActivity";
    private SlidingUpPanelLayout slLayout;
    /**
     * Read from the intent with a default of false. When true, refillUi expands the panel and
     * selects the trips tab once the profile has loaded.
     */
    private boolean isTripsOpen;
    /**
     * Id of the profile being shown. It is compared with the cached current user's id in onCreate
     * and with each relationship's user id in RelationshipCheckTask.
     */
    private int userId;
    private TextView tvName;
    private TextView tvAboutMe, tvFriends, tvTrip;
    private FilterFlowLayout mFlInterests;
    private ViewPager mViewPager;
    private RecyclerView rvFriends;
    /**
     * Holds one inactive dot per pager page, created once by initIndicators. The positions of the
     * first two dots give the spacing used to slide the active dot.
     */
    private ArrayList<ImageView> mPageIndicators = new ArrayList<>();
    /**
     * mDX is the horizontal distance between neighbouring dots, and mX and mY are the position of
     * the first dot. All three are measured on the first global layout after the dots are added.
     */
    private float mDX;
    private float mX;
    private float mY;
    /**
     * Page index used to place the active dot on first layout. initIndicators sets it to 0 before
     * the layout pass runs.
     */
    private int mPosition;
    /**
     * Stops a second initIndicators call from appending another row of dots to the container.
     */
    private boolean mIndicatorsInitialized = false;
    /**
     * Makes the global-layout listener measure the dots only once, although it stays registered
     * and is called on every later layout.
     */
    private boolean mIsCounted = false;
    private TextView tvAuPair, tvLesbian;
    private LinearLayout llLesbianPreference;
    /**
     * Set in onCreate from the cached current user. If that user is null, both flags end up false,
     * so the relationship check still runs.
     */
    private boolean userIsMe;
    private boolean userIsNotVerified;
    private RelativeLayout rlFriends, rlTrips, rlTabFriends, rlTabTrips;
    private ExpandableListView expandableListView;
    private ArrayList<TripModel> trips;
    private ImageView ivIconFriends, ivIconTrip,ivFriendRequest;
    /**
     * Null until the background fetch succeeds. It is assigned on the worker thread and read on
     * the main thread only through the runnable posted by runOnUiThread.
     */
    private RestUser mUserModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Bundle b = getIntent().getExtras();

        // profile_id is read without a default, so a missing extra yields 0. isTripsOpen falls
        // back to false.
        userId = b.getInt("profile_id");
        isTripsOpen = b.getBoolean("isTripsOpen", false);

        ImageView ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        ivBack.setOnTouchListener(this);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        ImageView ivOptions = findViewById(R.id.tvMoreOptions);
        ivOptions.setOnClickListener(this);

        mViewPager = findViewById(R.id.viewpager);
        tvAboutMe = findViewById(R.id.tvAboutMe);
        tvName = findViewById(R.id.tvName);

        // The fetch starts before the remaining views are looked up. This is fine because refillUi
        // is posted to the main thread's queue and cannot run until onCreate has returned and
        // every field below is assigned.
        getUserProfileThread(userId);

        ivFriendRequest = findViewById(R.id.ivProfileFriendRequest);
        // The icon stays hidden until RelationshipCheckTask finds no existing relationship with
        // this user.
        ivFriendRequest.setVisibility(View.INVISIBLE);
        ivFriendRequest.setOnClickListener(this);
        ivFriendRequest.setOnTouchListener(this);

        // The cached current user may be null. In that case neither the own-profile branch nor the
        // unverified branch is taken.
        RestUser user = CurrentUserManager.getInstance().getUser(getCacheDir());
        if (user != null && user.getId() == userId){
            ivFriendRequest.setVisibility(View.INVISIBLE);
            userIsMe = true;
        } else{
            userIsMe = false;
        }

        // Any state other than the exact string "verified" counts as unverified for the viewer,
        // which hides the message icon and skips the relationship check.
        if (user != null && !StringUtils.isEqual(user.getState(), "verified")){
            userIsNotVerified = true;
            ivFriendRequest.setVisibility(View.INVISIBLE);
        } else {
            userIsNotVerified = false;
        }

        slLayout = findViewById(R.id.sliding_layout);
        Button leftBtn = findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });

        // Tapping the faded area behind the expanded panel collapses it again, the counterpart of
        // leftBtn expanding it.
        slLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        // These calls assign the fields refillUi relies on, such as expandableListView, tvAuPair
        // and the friends adapter. That is why they run in onCreate before the posted fill can
        // execute.
        initBottomBar();
        initFriendsAndInterests();
        toogleDirectMessageIcon();
    }

    private void toogleDirectMessageIcon(){

        // The icon starts INVISIBLE. Only RelationshipCheckTask can make it visible, and it runs only for a
        // verified viewer looking at someone else's profile.
        if(!userIsNotVerified && !userIsMe){
            new RelationshipCheckTask().execute(false);
        }
    }

    private void initFriendsAndInterests(){
        rvFriends = findViewById(R.id.rvFriends);
        // Two spans with horizontal orientation lay the friends out in two rows that scroll
        // sideways.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false);
        rvFriends.setLayoutManager(layoutManager);

        // An empty adapter is installed up front so refillUi can cast the adapter and call
        // setDataSet once mutual friends arrive.
        ArrayList<RestFriends> data = new ArrayList<>();
        RecyclerView.Adapter adapter = new ProfileMutualFriendsAdapter(this, data);
        rvFriends.setAdapter(adapter);

        mFlInterests = findViewById(R.id.flInterests);
    }

    private void initBottomBar(){
        rlTrips = findViewById(R.id.rlTrips);
        rlFriends = findViewById(R.id.rlFriendsInterests);

        // Both tab bars expand the panel first and then restyle it: index 1 selects trips and
        // index 2 selects friends.
        rlTrips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                slLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                toggleBottomBar(1);
            }
        });

        rlFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                slLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                toggleBottomBar(2);
            }
        });

        ivIconFriends = findViewById(R.id.ivIconFriends);
        ivIconTrip = findViewById(R.id.ivIconTrips);

        tvFriends = findViewById(R.id.tvLabelFriends);
        tvTrip = findViewById(R.id.tvLabelTrips);

        tvAuPair = findViewById(R.id.tvAuPair);
        tvLesbian = findViewById(R.id.tvLesbian);

        rlTabFriends = findViewById(R.id.rlTabFriends);
        // Registering even an empty listener makes the tab container clickable. Taps on it are
        // then consumed instead of reaching views behind it.
        rlTabFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        rlTabTrips = findViewById(R.id.rlTabTrips);
        rlTabTrips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        llLesbianPreference = findViewById(R.id.llLesbianPreference);
        expandableListView = findViewById(R.id.expandableListView);

        // Starts empty and is replaced by a fresh list built from the profile in refillUi.
        trips = new ArrayList<>();

    }

    /**
     * Index 1 highlights the trips bar and shows the trips tab, and index 2 does the same for
     * friends. Case 0 only changes colours and icons and leaves both tab containers' visibility
     * untouched. Any other value is ignored.
     */
    private void toggleBottomBar(int requestedTabIndex){
        switch (requestedTabIndex){
            case 0:
                rlFriends.setBackgroundColor(ContextCompat.getColor(ProfileActivity.this, android.R.color.white));
                rlFriends.setBackgroundColor(ContextCompat.getColor(ProfileActivity.this, android.R.color.white));
                ivIconFriends.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_chat_trip));
                ivIconFriends.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_friends_interests));
                tvTrip.setTextColor(ContextCompat.getColor(ProfileActivity.this, R.color.solrivelBasic));
                tvFriends.setTextColor(ContextCompat.getColor(ProfileActivity.this, android.R.color.white));
                break;
            case 1:
                rlTrips.setBackgroundColor(ContextCompat.getColor(ProfileActivity.this, R.color.solrivelBasic));
                rlFriends.setBackgroundColor(ContextCompat.getColor(ProfileActivity.this, android.R.color.white));
                ivIconTrip.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_action_trip_active));
                ivIconFriends.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_friends_interests));
                tvTrip.setTextColor(ContextCompat.getColor(ProfileActivity.this, android.R.color.white));
                tvFriends.setTextColor(ContextCompat.getColor(ProfileActivity.this, R.color.solrivelBasic));

                // INVISIBLE rather than GONE keeps the hidden tab's space in the layout, so
                // switching tabs does not reflow the panel.
                rlTabTrips.setVisibility(View.VISIBLE);
                rlTabFriends.setVisibility(View.INVISIBLE);

                break;
            case 2:
                rlTrips.setBackgroundColor(ContextCompat.getColor(ProfileActivity.this, android.R.color.white));
                rlFriends.setBackgroundColor(ContextCompat.getColor(ProfileActivity.this, R.color.solrivelBasic));
                ivIconTrip.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_chat_trip));
                ivIconFriends.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_friends_interests_active));
                tvTrip.setTextColor(ContextCompat.getColor(ProfileActivity.this, R.color.solrivelBasic));
                tvFriends.setTextColor(ContextCompat.getColor(ProfileActivity.this, android.R.color.white));

                rlTabFriends.setVisibility(View.VISIBLE);
                rlTabTrips.setVisibility(View.INVISIBLE);

                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds a row of dots for the pager plus one tinted dot that slides over them. With 0 or 1
     * page, both the row and the active dot are hidden and nothing else runs.
     */
    private void initIndicators(int indicatorCount) {
        final LinearLayout indicatorContainer = findViewById(R.id.ll_intro_page_indicator);
        if (indicatorCount < 2) {
            indicatorContainer.setVisibility(View.GONE);
            findViewById(R.id.iv_page_indicator_active).setVisibility(View.GONE);
            return;
        }

        // Each dot is a 10dp square. Weight 1 in the layout params spreads the dots evenly across
        // the container.
        int size = ViewUtils.dpToPx(this, 10);

        if (!mIndicatorsInitialized) {
            for (int index = 0; index < indicatorCount; index++) {
                ImageView indicator = new ImageView(this);
                indicator.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.inactiv_indicator));
                // The loop index is copied into a final local so each dot's click handler jumps to
                // its own page.
                final int page = index;
                indicator.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(page);
                    }
                });
                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(size, size, 1);
                indicator.setLayoutParams(lParams);
                indicatorContainer.addView(indicator);
                mPageIndicators.add(indicator);
            }
        }

        final ImageView ivInd = findViewById(R.id.iv_page_indicator_active);
        ivInd.setVisibility(View.VISIBLE);

        // Only the active dot is tinted with the app colour. The inactive dots keep their
        // drawable's own colour.
        Drawable mDrawable = ContextCompat.getDrawable(this, R.drawable.active_indicator);
        ViewUtils.setTint(mDrawable, ContextCompat.getColor(this, R.color.solrivelBasic));

        ivInd.setImageDrawable(mDrawable);


        if(indicatorCount > 1){
            // View coordinates are only valid after layout, so the dot geometry is read in a
            // global-layout callback. For example, if the first dot sits at x=40 and the second at
            // x=70, then mDX=30 and the active dot is placed at 40 + 30 × 0 = 40.
            indicatorContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (!mIsCounted) {
                        mX = mPageIndicators.get(0).getX();
                        mY = mPageIndicators.get(0).getY();
                        mDX = mPageIndicators.get(1).getX() - mX;

                        ivInd.setX(mX + mDX * mPosition);
                        ivInd.setY(mY);
                        mIsCounted = true;
                    }
                }
            });
        }

        // This listener moves the active dot continuously while the user drags, using the geometry
        // measured above. The selection callbacks are left empty because the scroll callback
        // already covers them.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // position is the index of the leftmost visible page and positionOffset the scroll
                // fraction from 0 to 1, so the active dot glides between dots. For example, with
                // dots at x=100 and x=130, mDX is 30. Page 2 scrolled halfway (positionOffset=0.5)
                // gives 100 + 60 + 15 = 175.
                ivInd.setX(mX + mDX * position + mDX * positionOffset);
                ivInd.setY(mY);
            }

            @Override
            public void onPageSelected(int pos) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Resets the pager to the first page so it matches the active dot's starting position over
        // the first dot.
        mPosition = 0;
        mViewPager.setCurrentItem(0);
        mIndicatorsInitialized = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.ivProfileFriendRequest:
                // Ignored until the profile has loaded, because the chat screen needs the user's
                // name and uuid from mUserModel.
                if(null!= mUserModel ){
                    Intent intent = new Intent(ProfileActivity.this, DirectChatActivity.class);
                    intent.putExtra(DirectChatActivity.EXTRA_NAME, mUserModel.getName());
                    intent.putExtra(DirectChatActivity.EXTRA_UDID, mUserModel.getUuid());
                    startActivity(intent, ActivityOptions.makeCustomAnimation(ProfileActivity.this, R.anim.fade_in, R.anim.fade_out).toBundle());
                }
                break;
            case R.id.tvMoreOptions:
                // Opens the block screen for this profile's uuid with the block action and its
                // button title.
                if(null != mUserModel){
                    Intent intent = new Intent(ProfileActivity.this, ActivityBlockUser.class);
                    intent.putExtra(ActivityBlockUser.USER_ID, mUserModel.getUuid());
                    intent.putExtra(ActivityBlockUser.EXTRA_BUTTON_TITLE, getString(R.string.block_user));
                    intent.putExtra(ActivityBlockUser.EXTRA_ACTION, ActivityBlockUser.TYPE_BLOCK);
                    startActivity(intent, ActivityOptions.makeCustomAnimation(ProfileActivity.this, R.anim.fade_in, R.anim.fade_out).toBundle());
                }
                break;
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the click listener still fires after the
        // press animation.
        ViewUtils.animateImageViewClick(v, event);
        return false;
    }

    /**
     * Runs the blocking network request off the main thread. The result comes back only through
     * runOnUiThread inside getUserProfile.
     */
    private void getUserProfileThread(final int profile_id) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                getUserProfile(profile_id);
            }
        });
        thread.start();
    }

    private void getUserProfile(int profile_id) {
        try {
            TransferResultModel result = NetworkConnection.getUserProfile(profile_id);
            // Only a 200 response is parsed. Any other code, or an IOException from the request or
            // parsing, leaves the screen as laid out, with the failure only logged.
            if(result.getResponseCode() == 200){
                ObjectMapperStyled mapper = new ObjectMapperStyled();
                mUserModel = mapper.readValue(result.getResponse(), RestUser.class);
                // Views may only be touched on the main thread, so the UI fill is posted there
                // after mUserModel is set.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refillUi();
                    }
                });
            }
        } catch (IOException e) {
            Log.e(TAG, "run: ", e);
        }
    }

    //<editor-fold desc="fill ui">
    private void refillUi() {
        //set about me text
        String about = getResources().getString(R.string.about_me).toUpperCase() + " ";

        // The label is upper-cased and followed by a space, and the span greys just the label. For
        // example, a label of length 8 puts the span over characters 0 to 7, while the space and
        // the user's own text keep the default colour.
        if (!StringUtils.isEmpty(mUserModel.getAbout_me())) {
            about += mUserModel.getAbout_me();
            Spannable spannable = new SpannableString(about);
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.profilr_grey_text)), 0, getResources()
                    .getString(R.string.about_me)
                    .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvAboutMe.setText(spannable, TextView.BufferType.SPANNABLE);
        } else {
            // With no about-me text the view is hidden but keeps its space in the layout.
            tvAboutMe.setVisibility(View.INVISIBLE);
        }

        //set name age
        tvName = findViewById(R.id.tvName);
        // Name and age are joined with a comma and a space, e.g. a name followed by ", 24".
        tvName.setText(mUserModel.getName() + ", " + mUserModel.getAge());

        //set state
        ImageView ivVerified = findViewById(R.id.ivVerfied);
        ivVerified.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_profile_x));

        // The exact state string "verified" shows the check icon. Every other state, including
        // null, shows the cross.
        if (StringUtils.isEqual(mUserModel.getState(), "verified")) {
            ivVerified.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_yes_solrivel));
        } else {
            ivVerified.setImageDrawable( ContextCompat.getDrawable(this, R.drawable.ic_profile_x));
        }

        //set address title
        TextView tvAddress = findViewById(R.id.tvAddress);
        String address = mUserModel.getLocation();
        // An empty location hides the address holder, and the text is still set to that empty
        // value.
        if (StringUtils.isEmpty(address)) {
            findViewById(R.id.rlAddressHolder).setVisibility(View.INVISIBLE);//make invisible
        }
        tvAddress.setText(address);
        //</editor-fold>

        //<editor-fold desc="fill viewpager">
        mViewPager.setAdapter(null);
        ArrayList<String> urls = new ArrayList<>();

        // Takes the first source of each picture. Each picture must have at least one source,
        // because get(0) throws on an empty list.
        for (RestPictures pictures: mUserModel.getPictures()) {
            urls.add(pictures.getSources().get(0).getSource());
        }
        // The adapter drops unusable URLs, so the indicator count comes from the adapter rather
        // than from the number of pictures.
        CustomPagerAdapter mCustomPagerAdapter = new CustomPagerAdapter(getSupportFragmentManager(), urls);
        mViewPager.setAdapter(mCustomPagerAdapter);
        initIndicators(mCustomPagerAdapter.getCount());
        //</editor-fold>

        //set trip list
        trips = new ArrayList<>();
        for (RestTrip trip : mUserModel.getTravels()) {
            trips.add(new TripModel(getResources(), trip));
        }

        ProfileTripsExpAdapter expandableListAdapter = new ProfileTripsExpAdapter(this, trips);
        expandableListView.setAdapter(expandableListAdapter);

        // This method is called when a group is clicked; it rotates the group's arrow
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // The arrow is rotated from the state before this click. A collapsed group gets 90
                // degrees and then expands; an expanded group returns to 0. Returning false lets
                // the list perform that default expand or collapse.
                ImageView arrow = v.findViewById(R.id.ivTripsListSearch);
                if(!expandableListView.isGroupExpanded(groupPosition)){

                    arrow.setRotation(90);
                } else {
                    arrow.setRotation(0);
                }
                return false;
            }
        });


        // This method is called when the group is expanded
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        // This method is called when the group is collapsed
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });

        // This method is called when the child in any group is clicked
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view,
                                        int groupPosition, int childPosition, long id) {
                return false;
            }
        });

        // The trips-open flag from the intent is applied only now, after the trip list has its
        // adapter.
        if(isTripsOpen){
            slLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            toggleBottomBar(1);
        }


        //set mutual interests
        mFlInterests = findViewById(R.id.flInterests);
        String[] interests =  mUserModel.getMutual_interests();
        // A null or empty interests array adds nothing. Otherwise each interest becomes an
        // upper-cased 12sp chip with 8dp padding and no margin, appended to the flow layout.
        if (!(null == interests || interests.length == 0)) {
            for (String tag : interests) {
                TextView tvInterest = new TextView(this);
                FilterFlowLayout.LayoutParams llParams = new FilterFlowLayout.LayoutParams(FilterFlowLayout.LayoutParams.WRAP_CONTENT, FilterFlowLayout.LayoutParams.WRAP_CONTENT);
                int margin = ViewUtils.dpToPx(this, 8);
                tvInterest.setPaddingRelative(margin, margin, margin, margin);
                margin = ViewUtils.dpToPx(this, 0);
                llParams.setMargins(margin, margin, margin, margin);
                tvInterest.setLayoutParams(llParams);
                tvInterest.setTextColor(ContextCompat.getColor(this, R.color.nav_menu_text));
                tvInterest.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tvInterest.setGravity(Gravity.CENTER_VERTICAL);
                tvInterest.setText(tag.toUpperCase());
                tvInterest.setBackground(ContextCompat.getDrawable(this, R.drawable.bordered_lang));
                mFlInterests.addView(tvInterest);
            }
        }

        //set friends
        RestFriends[] mutual_friends =  mUserModel.getMutual_friends();
        List<RestFriends> mutualFriendsFilled = new ArrayList<>();
        // A null friends array is treated as empty. The placeholder appears only when both friends
        // and interests are empty. For example, no friends but two interests shows neither the
        // friends grid data nor the placeholder.
        if(null != mutual_friends){
            Collections.addAll(mutualFriendsFilled, mutual_friends);
        }

        if(!mutualFriendsFilled.isEmpty()){
            ((ProfileMutualFriendsAdapter) rvFriends.getAdapter()).setDataSet(mutualFriendsFilled);
        } else if (null == interests || interests.length == 0) {
            findViewById(R.id.llEmptyWhite).setVisibility(View.VISIBLE);
        }
        // Records a tracking event carrying the shown user's id as a string.
        HashMap<String, String> series = new HashMap<>();
        series.put("userID",  mUserModel.getId() + "");
        CurrentUserManager.getInstance().trackEvents(this, "user_showed", series);

        //languages
        initLanguages();
        // Either flag shows the preference row, and each label appears only when its own flag is
        // true. Au-pair only shows the au-pair label, lesbian only shows the lesbian label, and
        // both show both. With neither flag the row is GONE.
        if(mUserModel.isAupair()){
            llLesbianPreference.setVisibility(View.VISIBLE);
            tvAuPair.setVisibility(View.VISIBLE);

            if(mUserModel.isLesbian()){
                tvLesbian.setVisibility(View.VISIBLE);
            }
        } else if (mUserModel.isLesbian()){
            llLesbianPreference.setVisibility(View.VISIBLE);
            tvLesbian.setVisibility(View.VISIBLE);

            if(mUserModel.isAupair()){
                tvAuPair.setVisibility(View.VISIBLE);
            }
        } else{
            llLesbianPreference.setVisibility(View.GONE);
        }
    }

    //<editor-fold desc="fill viewpager">
    private class CustomPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Page URLs that passed the constructor's filter. Their count is the number of pages and
         * dots.
         */
        private ArrayList<String> mPics = new ArrayList<>();

        CustomPagerAdapter(FragmentManager fm,  ArrayList<String> urls) {
            super(fm);
            for (String url : urls) {
                // Skips empty strings and the literal "-1". For example, ["a", "", "-1", "b"]
                // produces two pages.
                if(StringUtils.isNotEmpty(url) && !StringUtils.isEqual(url, "-1")){
                    mPics.add(url);
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            // A state pager adapter may destroy and rebuild fragments as the user pages, so each
            // call creates a new fragment from the URL at that position.
            return ProfilePagerFragment.newInstance(mPics.get(position));
        }

        @Override
        public int getCount() {
            return mPics.size();
        }
    }
    //</editor-fold>

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Fetches the viewer's relationships in the background. On the main thread, it shows the
     * message icon only if the shown user is absent from that list.
     */
    private class RelationshipCheckTask extends AsyncTask<Boolean, Void, TransferResultModel> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected TransferResultModel doInBackground(Boolean... params) {
            TransferResultModel transferResultModel = null;
            try {
                // An IOException leaves the result null, which onPostExecute ignores, so the icon
                // stays hidden.
                transferResultModel =  NetworkConnection.getRelationships(true);
            } catch (IOException e) {
                e.printStackTrace();
            }


            return transferResultModel;
        }

        @Override
        protected void onPostExecute(TransferResultModel result) {

            if(result != null && result.getResponseCode() == 200){

                ObjectMapperStyled mapper = new ObjectMapperStyled();
                // Scans for a relationship whose user id equals the shown profile id. A match
                // hides the icon and no match shows it.
                List<RestRelationship> relationships = mapper.fromJSON(new TypeReference<List<RestRelationship>>(){}, result.getResponse());
                boolean contains = false;
                for(RestRelationship relationship: relationships){
                    if(userId == relationship.getUser().getId()){
                        contains = true;
                        break;
                    }
                }

                if(contains){
                    ivFriendRequest.setVisibility(View.INVISIBLE);
                } else{
                    ivFriendRequest.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Applies the slide-out transition on every finish, including the back arrow's path
        // through onBackPressed.
        overridePendingTransition(R.anim.enter_from_left_fragment, R.anim.exit_to_right_fragment);
    }

    /**
     * Maps each language code through StorageManager to a display name and skips codes with no
     * match or no name. The names are sorted, and one chip is shown per name. If no names remain,
     * the holder is hidden and nothing is added.
     */
    private void initLanguages() {
        FilterFlowLayout llLanguages = findViewById(R.id.flLanguages);

        ArrayList<String> languageList = new ArrayList<>();

        String[] languages = mUserModel.getLanguages();


        if (!(null == languages || languages.length == 0)) {
            for (String l : languages) {
                ModelLanguage lg = StorageManager.getInstance().findLanguage(getResources(), l);

                if (lg != null) {
                    if(lg.getName() != null){
                        languageList.add(lg.getName());
                    }

                }
            }
        }

        // Uses natural String order, which is case-sensitive, before the names are upper-cased for
        // display.
        Collections.sort(languageList);

        if (languageList.size() == 0) {
            findViewById(R.id.llLangHolder).setVisibility(View.INVISIBLE);
            return;
        }

        for (String lang : languageList) {

            findViewById(R.id.llLangHolder).setVisibility(View.VISIBLE);
            // Each chip is a horizontal container with 8dp padding and the bordered background,
            // holding a 12sp upper-cased label with a 5dp start margin.
            LinearLayout llLangHolder = new LinearLayout(this);
            FilterFlowLayout.LayoutParams llParams = new FilterFlowLayout.LayoutParams(FilterFlowLayout.LayoutParams.WRAP_CONTENT, FilterFlowLayout.LayoutParams.WRAP_CONTENT);
            int margin = ViewUtils.dpToPx(this, 0);
            llParams.setMargins(margin, margin, margin, margin);
            margin = ViewUtils.dpToPx(this, 8);
            llLangHolder.setPaddingRelative(margin, margin, margin, margin);
            llLangHolder.setBackground(ContextCompat.getDrawable(this, R.drawable.bordered_lang));
            llLangHolder.setLayoutParams(llParams);
            llLangHolder.setOrientation(LinearLayout.HORIZONTAL);
            TextView tvLanguage = new TextView(this);
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            margin = ViewUtils.dpToPx(this, 5);
            tvParams.setMarginStart(margin);
            tvLanguage.setLayoutParams(tvParams);
            tvLanguage.setTextColor(ContextCompat.getColor(this, R.color.nav_menu_text));
            tvLanguage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tvLanguage.setGravity(Gravity.CENTER_VERTICAL);
            tvLanguage.setText(lang.toUpperCase());
            llLangHolder.addView(tvLanguage);
            llLanguages.addView(llLangHolder);

        }


    }
}
