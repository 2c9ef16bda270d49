/*
 * Shows the trips similar to a searched one as a stack of swipeable cards, with ad cards mixed in,
 * and turns each swipe into a like or dislike sent to the host activity. The host supplies the
 * trip list, the ads and every action through SimilarCallback. onAttach casts the context to that
 * interface, so the fragment can only be attached to an activity that implements it. The swipe
 * handlers index the host's trip list by stack position, so the adapter and the host must share
 * one ordering of trips. Visibility of the contact and revert buttons follows the user's verified
 * state and two preference flags read once at attach time, and processTrips is called when the
 * stack runs out and again on destroy.
 */
package de.solrivel.solrivel.trips;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.chat.DirectChatActivity;
import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.managers.FacebookManager;
import de.solrivel.solrivel.models.RestAd;
import de.solrivel.solrivel.models.RestTrip;
import de.solrivel.solrivel.models.RestUser;
import de.solrivel.solrivel.utils.StringUtils;
import de.solrivel.solrivel.utils.ViewUtils;

import java.util.HashMap;
import java.util.List;

import link.fls.swipestack.SwipeStack;

public class SimilarTripsFragment extends Fragment implements View.OnClickListener,
                                                              View.OnTouchListener,
                                                              SwipeStack.SwipeStackListener {
    public static final int LOADER_ADS = 1;
    private static final String TAG = "SimilarTripsFragment";

    /**
     * Info label; its text is replaced by the no-more-companions message once the last card is
     * swiped.
     */
    private TextView mInfoText;
    /**
     * Holder around the card stack; hidden when the host has no trips to begin with and again
     * after the last card is swiped.
     */
    private ConstraintLayout rlHolder;

    /**
     * Opens a direct chat with the user on the top card. It is shown only for verified users with
     * the matching preference on, and checkButtons hides it again while the next card is an ad.
     */
    private View ivAddContact;

    private SimilarTripsUserAdapter similarTripsUserAdapter;
    private SwipeStack swipeStack;
    private SimilarCallback mCallback;
    /**
     * True when the cached current user's state equals "verified"; set in onAttach, before any
     * view is built.
     */
    private boolean mIsVerified;
    private boolean mIsAddCurrentUserEnabled;

    /**
     * Gates revert. The button is shown only when this flag and verification both hold, and on
     * click this flag alone picks between resetting the stack and offering premium options.
     */
    private boolean mIsRevertActionEnabled = false;

    public SimilarTripsFragment() {
    }

    /**
     * Factory that attaches an empty arguments bundle; the public no-argument constructor is kept
     * so the framework can recreate the fragment.
     */
    public static SimilarTripsFragment newInstance() {
        final Bundle args = new Bundle();
        SimilarTripsFragment fragment = new SimilarTripsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement SimilarCallback.
        mCallback = (SimilarCallback) context;
        // Verification comes from the user cached under the app's cache directory, compared
        // against the literal state string verified.
        mIsVerified = StringUtils.isEqual(CurrentUserManager.getInstance()
                .getUser(context.getCacheDir()).getState(), "verified");
        // Both flags are read only here, so a changed preference takes effect the next time the
        // fragment attaches.
        mIsAddCurrentUserEnabled = Preferences.getInstance().getBoolean(
                "de.solrivel.Solrivel.PREFERENCE_FILE_KEY.MATCHING_ADD_CURRENT_USER");
        mIsRevertActionEnabled = Preferences.getInstance().getBoolean(
                "de.solrivel.Solrivel.PREFERENCE_FILE_KEY.MATCHING_REVERT_ACTION");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_similar_trips, container, false);

        final View btnBackLayout = view.findViewById(R.id.vSimilarTripBack);
        btnBackLayout.setOnClickListener(this);
        btnBackLayout.setOnTouchListener(this);

        mInfoText = view.findViewById(R.id.tvSimilarTripsInfo1);

        final View editTripView = view.findViewById(R.id.btnSimilarTripsEditTrip);
        final View findFacebookView = view.findViewById(R.id.btnSimilarTripsFindFacebook);

        editTripView.setOnClickListener(this);
        editTripView.setOnTouchListener(this);
        findFacebookView.setOnClickListener(this);
        findFacebookView.setOnTouchListener(this);

        rlHolder = view.findViewById(R.id.clSlideUsersHolder);
        swipeStack = view.findViewById(R.id.swipeStack);

        final List<RestTrip> similarList = mCallback.getSimilarList();
        // Covers both a null and an empty list, leaving only the info text and action buttons on
        // screen.
        if (similarList == null || similarList.isEmpty()) {
            rlHolder.setVisibility(View.GONE);
        } else {
            rlHolder.setVisibility(View.VISIBLE);
        }
        // Finger swipes come back through onViewSwipedToLeft, onViewSwipedToRight and
        // onStackEmpty.
        swipeStack.setListener(this);

        final List<RestAd> adList = mCallback.getAdsList();

        ivAddContact = view.findViewById(R.id.ivAddContact);
        // Must run after onAttach has set the flags and after ivAddContact is assigned just above.
        setupContactButton();
        ivAddContact.setOnClickListener(this);

        final View revertView = view.findViewById(R.id.btnRevert);

        // INVISIBLE rather than GONE keeps the button's slot in the layout, so the neighbouring
        // buttons do not shift.
        if (mIsVerified && mIsRevertActionEnabled) {
            revertView.setVisibility(View.VISIBLE);
        } else {
            revertView.setVisibility(View.INVISIBLE);
        }
        revertView.setOnClickListener(this);

        // The adapter is built on the list fetched above, while the swipe handlers call
        // getSimilarList again and index it by stack position, so both lists must hold the same
        // trips in the same order.
        similarTripsUserAdapter = new SimilarTripsUserAdapter(similarList, getActivity(), adList);
        swipeStack.setAdapter(similarTripsUserAdapter);

        // The left and right buttons swipe the top card from code, which reaches the same listener
        // callbacks as a finger swipe.
        final View btnSwipeLeft = view.findViewById(R.id.btnLeft);
        btnSwipeLeft.setOnClickListener(this);

        final View btnSwipeRight = view.findViewById(R.id.btnRight);
        btnSwipeRight.setOnClickListener(this);

        // Consume touches so they don't reach the views below the card holder
        rlHolder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // Lets the host process the trips whenever the fragment goes away, even if onStackEmpty
        // already did so.
        mCallback.processTrips();
        super.onDestroy();
    }

    @Override
    public void onViewSwipedToLeft(int position) {
        sendDislike(position);
        // The card now on top gets its rotation set back to 0 so it sits upright.
        if (swipeStack.getTopView() != null) {
            swipeStack.getTopView().setRotation(0);
        }
    }

    @Override
    public void onViewSwipedToRight(int position) {
        sendLike(position);
        if (swipeStack != null && swipeStack.getTopView() != null) {
            swipeStack.getTopView().setRotation(0);
        }
    }

    @Override
    public void onStackEmpty() {
        mInfoText.setText(R.string.no_further_travel_companions_found);
        rlHolder.setVisibility(View.GONE);
        // The host is told at once instead of waiting for onDestroy.
        mCallback.processTrips();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vSimilarTripBack:
                getActivity().finish();
                break;
            case R.id.ivAddContact:
                // The stack's current position is used directly as an index into the host's trip
                // list.
                addUserContact(swipeStack.getCurrentPosition());
                break;
            case R.id.btnLeft:
                swipeStack.swipeTopViewToLeft();
                break;
            case R.id.btnRight:
                swipeStack.swipeTopViewToRight();
                break;
            case R.id.btnRevert:
                // With revert enabled, the stack returns to its first card and the host reverts
                // its trips; otherwise the tap leads to premium options.
                if (mIsRevertActionEnabled) {
                    swipeStack.resetStack();
                    mCallback.revertTrips();
                } else {
                    mCallback.buyPremiumOptions();
                }
                break;
            case R.id.btnSimilarTripsEditTrip:
                mCallback.editTrip();
                break;
            case R.id.btnSimilarTripsFindFacebook:
                shareOnFacebook();
                break;
            default:
                break;
        }
    }

    private void shareOnFacebook() {
        // Both the searched trip and its country are dereferenced without checks, so the host must
        // return a trip with a country set.
        final TripModel tripModel = mCallback.getSearchedTrip();
        FacebookManager.getInstance().postTrip(this, tripModel);
        final HashMap<String, String> trackMap = new HashMap<>();
        trackMap.put("country", tripModel.country.getName());
        CurrentUserManager.getInstance().trackEvents(getContext(),
                "share_plan_trip_showed", trackMap);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the click listener still fires after the
        // press animation.
        ViewUtils.animateImageViewClick(v, event);
        return false;
    }

    /**
     * Does nothing when the callback is gone or the position is past the list end. Only trips with
     * a positive id are reported, which skips ad cards (id -1), yet the buttons are updated in
     * every in-range case. Example: list [trip 42, ad]. Swiping position 0 calls
     * dislikeTrip(userId, 42), and checkButtons then sees an ad at position 1 and hides the
     * contact button.
     */
    private void sendDislike(int position) {
        final List<RestTrip> restTripList = mCallback != null ? mCallback.getSimilarList() : null;
        if (restTripList != null && restTripList.size() > position) {
            int tripId = restTripList.get(position).getId();
            if (tripId > 0) {
                int userId = restTripList.get(position).getUser().getId();
                mCallback.dislikeTrip(userId, tripId);
            }
            checkButtons(restTripList, position);
        }
    }

    /**
     * Mirror of sendDislike: the same guards and id check, but the trip is reported through
     * likeTrip.
     */
    private void sendLike(int position) {
        final List<RestTrip> restTripList = mCallback != null ? mCallback.getSimilarList() : null;
        if (restTripList != null && restTripList.size() > position) {
            int tripId = restTripList.get(position).getId();
            if (tripId > 0) {
                int userId = restTripList.get(position).getUser().getId();
                mCallback.likeTrip(userId, tripId);
            }
            checkButtons(restTripList, position);
        }
    }

    private void addUserContact(int position) {
        // The list and the trip's user are used without checks, so the position must point at a
        // user card.
        final RestTrip restTrip = mCallback.getSimilarList().get(position);
        final RestUser restUser = restTrip.getUser();

        Intent intent = new Intent(getActivity(), DirectChatActivity.class);
        intent.putExtra(DirectChatActivity.EXTRA_NAME, restUser.getName());
        intent.putExtra(DirectChatActivity.EXTRA_UDID, restUser.getUuid());
        // Starts the chat screen with a fade instead of the default transition.
        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(
                getActivity(), R.anim.fade_in, R.anim.fade_out).toBundle();
        getActivity().startActivity(intent, bndlanimation);
    }

    private void setupContactButton() {
        if (mIsVerified && mIsAddCurrentUserEnabled) {
            ivAddContact.setVisibility(View.VISIBLE);
        } else {
            ivAddContact.setVisibility(View.INVISIBLE);
        }
    }

    private void checkButtons(List<RestTrip> restTripList, int position) {
        // Only the card that comes next (position + 1) matters. After the last card no visibility
        // changes.
        if (position + 1 < restTripList.size()) {
            // Restores the default visibility first, so a hide from an earlier ad card does not
            // stick to the next user card.
            setupContactButton();

            // An id of -1 marks an ad card, which has no user to contact
            if (restTripList.get(position + 1).getId() == -1) {
                ivAddContact.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Everything the fragment needs from its host activity: the data lists, the like and dislike
     * calls, and the navigation actions.
     */
    interface SimilarCallback {

        List<RestTrip> getSimilarList();

        List<RestAd> getAdsList();

        void likeTrip(int userId, int id);

        void dislikeTrip(int userId, int id);

        void processTrips();

        void revertTrips();

        void editTrip();

        void buyPremiumOptions();

        TripModel getSearchedTrip();
    }
}
