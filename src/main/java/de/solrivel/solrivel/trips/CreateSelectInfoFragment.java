/*
 * Collects the second step of a trip form: two slider values, a set of preference toggles and a
 * free-text description, and enables a "go to search" action only when at least one preference is
 * chosen and the text is not empty. Taps on the preference holders add or remove integer codes in
 * mHashPrefs and run colour animations. Text edits update a remaining-character counter. Both
 * paths then call checkGoToSearch, which switches the button, the title colours and a warning
 * banner. When created with an edit model string, the fragment restores a TripModel's values on
 * view creation, and the final click passes everything to the host activity through
 * InfoFragmentCallback.
 */
package de.solrivel.solrivel.trips;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.utils.ViewUtils;

import java.util.HashSet;

public class CreateSelectInfoFragment extends Fragment implements View.OnTouchListener, TextWatcher, View.OnClickListener 
{
	private EditText mDetails;
	private TextView mCharsLeft, mPreferencesTitle, mDetailsTitle, mInfoBanner;
	private TextView mGoToSearch;
	/**
	 * Preference holders; animateClicked and animateUnClicked expect each to have an ImageView as
	 * child 0 and a TextView as child 1, or the casts in their update listeners fail.
	 */
	private LinearLayout mHostel, mHotel, mUrban, mBeach, mCulture, mAdventure,
	mNature, mSport, mWork, mAlone, mChildren, mAupair, mLesbian, mOthers;
	private SeekBar mNightLife, mPlanned;
	/**
	 * Codes of the currently selected preferences (TripModel PREFS_ constants); empty means
	 * nothing chosen, which keeps the search action disabled.
	 */
	private HashSet<Integer> mHashPrefs;
	private ScrollView mScroll;
	/**
	 * True while hideInfoBar's fade-out runs, so a second hide request does not start another fade
	 * before the first one sets the banner GONE.
	 */
	private boolean mIsAnimating;

	/**
	 * Always attaches an arguments bundle, even for a null editModel, so onViewCreated can call
	 * getArguments() without a null check; a missing "edit_model" key means a new trip rather than
	 * an edit.
	 */
	public static CreateSelectInfoFragment newInstance (String editModel) {
		Bundle b = new Bundle();
		CreateSelectInfoFragment frag = new CreateSelectInfoFragment();

		if(editModel != null) {
			b.putString("edit_model", editModel);
		}

		frag.setArguments(b);

		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created in onCreate, which runs before onCreateView and onViewCreated, so the click
		// handlers and the edit-mode restore always find a set to use.
		mHashPrefs = new HashSet<>();
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View infoView = inflater.inflate(R.layout.fragment_trip_info, container, false);

		mNightLife = infoView.findViewById(R.id.sbTripInfoNightlife);
		mPlanned = infoView.findViewById(R.id.sbTripInfoPlanned);
		mDetails = infoView.findViewById(R.id.etTripInfoDetails);
		// From here on, every change to the details field, including the setText in onViewCreated,
		// runs afterTextChanged.
		mDetails.addTextChangedListener(this);
		mCharsLeft = infoView.findViewById(R.id.tvTripInfoCharLeft);
		mPreferencesTitle = infoView.findViewById(R.id.tvTripInfoPreferences);
		mDetailsTitle = infoView.findViewById(R.id.tvTripInfoDetails);
		mGoToSearch = infoView.findViewById(R.id.tvTripGoToDiscover);
		// The touch listener only plays the press animation; onTouch returns false, so the same
		// tap still reaches onClick.
		mGoToSearch.setOnTouchListener(this);
		mGoToSearch.setOnClickListener(this);
		mHostel = infoView.findViewById(R.id.llTripInfoPrefHostelHolder);
		mHotel = infoView.findViewById(R.id.llTripInfoPrefHotelHolder);
		mUrban = infoView.findViewById(R.id.llTripInfoPrefUrbanHolder);
		mBeach = infoView.findViewById(R.id.llTripInfoPrefBeachHolder);
		mCulture = infoView.findViewById(R.id.llTripInfoPrefCultureHolder);
		mAdventure = infoView.findViewById(R.id.llTripInfoPrefAdventureHolder);
		mNature = infoView.findViewById(R.id.llTripInfoPrefNatureHolder);
		mSport = infoView.findViewById(R.id.llTripInfoPrefSportHolder);
		mWork = infoView.findViewById(R.id.llTripInfoPrefWorkHolder);
		mAlone = infoView.findViewById(R.id.llTripInfoPrefAloneHolder);
		mChildren = infoView.findViewById(R.id.llTripInfoPrefChildrenHolder);
		mOthers = infoView.findViewById(R.id.llTripInfoPrefOthersHolder);
		mAupair = infoView.findViewById(R.id.llAuPair);
		mLesbian = infoView.findViewById(R.id.llLesbian);
		mScroll = infoView.findViewById(R.id.svTripInfoHolder);
		mInfoBanner = infoView.findViewById(R.id.tvTripInfoWarning);

		// All holders share one click handler, which tells them apart by view id.
		mHostel.setOnClickListener(this);
		mHotel.setOnClickListener(this);
		mUrban.setOnClickListener(this);
		mBeach.setOnClickListener(this);
		mCulture.setOnClickListener(this);
		mAdventure.setOnClickListener(this);
		mNature.setOnClickListener(this);
		mSport.setOnClickListener(this);
		mWork.setOnClickListener(this);
		mAlone.setOnClickListener(this);
		mChildren.setOnClickListener(this);
		mOthers.setOnClickListener(this);
		mAupair.setOnClickListener(this);
		mLesbian.setOnClickListener(this);

		return infoView;
	}

	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Get the editModel from bundle
		String editData = getArguments().getString("edit_model");

		if(editData != null) {
			// If there is an edit model, prepopulate the fields
			TripModel model = new TripModel(getResources(), editData);
			// Slider positions are restored directly from the parsed model.
			mNightLife.setProgress(model.entertainment);
			mPlanned.setProgress(model.plannedValue);

			// The field now refers to the model's own set object, so later toggles change that
			// same set.
			mHashPrefs = model.prefs;
			// Replays the selection visually: each stored code runs animateClicked on its holder
			// without going through onClick, so the set is not toggled again. For example, prefs
			// {PREFS_BEACH} animates only mBeach to the selected colours.
			for (int pref : mHashPrefs) {
				switch (pref) {
					case TripModel.PREFS_HOTEL: animateClicked(mHotel); break;
					case TripModel.PREFS_HOSTEL: animateClicked(mHostel); break;
					case TripModel.PREFS_URBAN: animateClicked(mUrban); break;
					case TripModel.PREFS_BEACH: animateClicked(mBeach); break;
					case TripModel.PREFS_CULTURE: animateClicked(mCulture); break;
					case TripModel.PREFS_ADVENTURE: animateClicked(mAdventure); break;
					case TripModel.PREFS_NATURE: animateClicked(mNature); break;
					case TripModel.PREFS_SPORT: animateClicked(mSport); break;
					case TripModel.PREFS_WORK: animateClicked(mWork); break;
					case TripModel.PREFS_ALONE: animateClicked(mAlone); break;
					case TripModel.PREFS_CHILDREN: animateClicked(mChildren); break;
					case TripModel.PREFS_OTHERS: animateClicked(mOthers); break;
					case TripModel.PREFS_AUPAIR: animateClicked(mAupair); break;
					case TripModel.PREFS_LESBIAN: animateClicked(mLesbian); break;
				}
			}

			// Computes the counter and button state for the loaded text. The setText on the next
			// line also fires the registered watcher, which gives the same counter value.
			afterTextChanged(Editable.Factory.getInstance().newEditable(model.detailText));
			mDetails.setText(model.detailText);
		}

		// Scroll the ScrollView to the bottom when the details field gains focus
		mDetails.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					// Scrolls to the bottom so the details field and the elements below it come
					// into view.
					mScroll.fullScroll(ScrollView.FOCUS_DOWN);
				}
			}
		});
	}

	@Override
	public boolean onTouch (View view, MotionEvent motionEvent) {
		ViewUtils.animateImageViewClick(view, motionEvent);
		// Not consuming the event lets the click listener still fire.
		return false;
	}

	@Override
	public void beforeTextChanged (CharSequence charSequence, int start, int count, int after) {}

	@Override
	public void onTextChanged (CharSequence charSequence, int start, int before, int count) {}

	@Override
	public void afterTextChanged (Editable editable) {
		// Counts down from 255; a 40-character text, for example, formats R.string.left with 215.
		String remainingChars = getString(R.string.left, (255 - editable.length()));
		mCharsLeft.setText(remainingChars);

		// Re-evaluates the gating on every edit, so clearing the text disables the search action
		// at once.
		checkGoToSearch();
	}

	@Override
	public void onClick (View view) {
		// Each preference case toggles membership: the first tap on the hotel holder adds
		// PREFS_HOTEL and animates it to selected, and a second tap removes it and animates it
		// back. Each toggle is followed by checkGoToSearch.
		switch(view.getId()) {
			case R.id.llTripInfoPrefHostelHolder:
				if(mHashPrefs.contains(TripModel.PREFS_HOSTEL)) {
					mHashPrefs.remove(TripModel.PREFS_HOSTEL);
					animateUnClicked(mHostel);
				} else {
					mHashPrefs.add(TripModel.PREFS_HOSTEL);
					animateClicked(mHostel);
				}
				checkGoToSearch();
				break;
			case R.id.llTripInfoPrefHotelHolder:
				if(mHashPrefs.contains(TripModel.PREFS_HOTEL)) {
					mHashPrefs.remove(TripModel.PREFS_HOTEL);
					animateUnClicked(mHotel);
				} else {
					mHashPrefs.add(TripModel.PREFS_HOTEL);
					animateClicked(mHotel);
				}
				checkGoToSearch();
				break;
			case R.id.llTripInfoPrefUrbanHolder:
				if(mHashPrefs.contains(TripModel.PREFS_URBAN)) {
					mHashPrefs.remove(TripModel.PREFS_URBAN);
					animateUnClicked(mUrban);
				} else {
					mHashPrefs.add(TripModel.PREFS_URBAN);
					animateClicked(mUrban);
				}
				checkGoToSearch();
				break;
			case R.id.llTripInfoPrefBeachHolder:
				if(mHashPrefs.contains(TripModel.PREFS_BEACH)) {
					mHashPrefs.remove(TripModel.PREFS_BEACH);
					animateUnClicked(mBeach);
				} else {
					mHashPrefs.add(TripModel.PREFS_BEACH);
					animateClicked(mBeach);
				}
				checkGoToSearch();
				break;
			case R.id.llTripInfoPrefCultureHolder:
				if(mHashPrefs.contains(TripModel.PREFS_CULTURE)) {
					mHashPrefs.remove(TripModel.PREFS_CULTURE);
					animateUnClicked(mCulture);
				} else {
					mHashPrefs.add(TripModel.PREFS_CULTURE);
					animateClicked(mCulture);
				}
				checkGoToSearch();
				break;
			case R.id.llTripInfoPrefAdventureHolder:
				if(mHashPrefs.contains(TripModel.PREFS_ADVENTURE)) {
					mHashPrefs.remove(TripModel.PREFS_ADVENTURE);
					animateUnClicked(mAdventure);
				} else {
					mHashPrefs.add(TripModel.PREFS_ADVENTURE);
					animateClicked(mAdventure);
				}
				checkGoToSearch();
				break;
			case R.id.llTripInfoPrefNatureHolder:
				if(mHashPrefs.contains(TripModel.PREFS_NATURE)) {
					mHashPrefs.remove(TripModel.PREFS_NATURE);
					animateUnClicked(mNature);
				} else {
					mHashPrefs.add(TripModel.PREFS_NATURE);
					animateClicked(mNature);
				}
				checkGoToSearch();
				break;
			case R.id.llTripInfoPrefSportHolder:
				if(mHashPrefs.contains(TripModel.PREFS_SPORT)) {
					mHashPrefs.remove(TripModel.PREFS_SPORT);
					animateUnClicked(mSport);
				} else {
					mHashPrefs.add(TripModel.PREFS_SPORT);
					animateClicked(mSport);
				}
				checkGoToSearch();
				break;
			case R.id.llTripInfoPrefWorkHolder:
				if(mHashPrefs.contains(TripModel.PREFS_WORK)) {
					mHashPrefs.remove(TripModel.PREFS_WORK);
					animateUnClicked(mWork);
				} else {
					mHashPrefs.add(TripModel.PREFS_WORK);
					animateClicked(mWork);
				}
				checkGoToSearch();
				break;
			case R.id.llTripInfoPrefAloneHolder:
				if(mHashPrefs.contains(TripModel.PREFS_ALONE)) {
					mHashPrefs.remove(TripModel.PREFS_ALONE);
					animateUnClicked(mAlone);
				} else {
					mHashPrefs.add(TripModel.PREFS_ALONE);
					animateClicked(mAlone);
				}
				checkGoToSearch();
				break;
			case R.id.llTripInfoPrefChildrenHolder:
				if(mHashPrefs.contains(TripModel.PREFS_CHILDREN)) {
					mHashPrefs.remove(TripModel.PREFS_CHILDREN);
					animateUnClicked(mChildren);
				} else {
					mHashPrefs.add(TripModel.PREFS_CHILDREN);
					animateClicked(mChildren);
				}
				checkGoToSearch();
				break;
			case R.id.llTripInfoPrefOthersHolder:
				if(mHashPrefs.contains(TripModel.PREFS_OTHERS)) {
					mHashPrefs.remove(TripModel.PREFS_OTHERS);
					animateUnClicked(mOthers);
				} else {
					mHashPrefs.add(TripModel.PREFS_OTHERS);
					animateClicked(mOthers);
				}
				checkGoToSearch();
				break;
			case R.id.llAuPair:
				if(mHashPrefs.contains(TripModel.PREFS_AUPAIR)) {
					mHashPrefs.remove(TripModel.PREFS_AUPAIR);
					animateUnClicked(mAupair);
				} else {
					mHashPrefs.add(TripModel.PREFS_AUPAIR);
					animateClicked(mAupair);
				}
				checkGoToSearch();
				break;
			case R.id.llLesbian:
				if(mHashPrefs.contains(TripModel.PREFS_LESBIAN)) {
					mHashPrefs.remove(TripModel.PREFS_LESBIAN);
					animateUnClicked(mLesbian);
				} else {
					mHashPrefs.add(TripModel.PREFS_LESBIAN);
					animateClicked(mLesbian);
				}
				checkGoToSearch();
				break;
			case R.id.tvTripGoToDiscover:
				((InfoFragmentCallback) getActivity()).goToSearch(mPlanned.getProgress(), mNightLife.getProgress(), mHashPrefs, mDetails.getText().toString());
				break;
		}
	}

	/**
	 * Animates a holder back to unselected with three 200 ms ARGB transitions started together:
	 * icon tint from black to info_seek_bar, label from black to text_solrivel, and background
	 * from solrivelBasic to bckg_white.
	 */
	private void animateUnClicked(final LinearLayout layout) {
		// Color transition from image view
		ValueAnimator imageAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
				ContextCompat.getColor(getContext(), android.R.color.black),
				ContextCompat.getColor(getContext(), R.color.info_seek_bar));
		imageAnimator.setDuration(200);
		imageAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate (ValueAnimator valueAnimator) {
				((ImageView) layout.getChildAt(0)).setColorFilter((Integer) valueAnimator.getAnimatedValue());
			}
		});

		// Color transition from TextView
		ValueAnimator textAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
				ContextCompat.getColor(getContext(), android.R.color.black),
				ContextCompat.getColor(getContext(), R.color.text_solrivel));
		textAnimator.setDuration(200);
		textAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate (ValueAnimator valueAnimator) {
				((TextView) layout.getChildAt(1)).setTextColor((Integer) valueAnimator.getAnimatedValue());
			}
		});

		// Background color transition
		ValueAnimator bckgAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
				ContextCompat.getColor(getContext(), R.color.solrivelBasic),
				ContextCompat.getColor(getContext(), R.color.bckg_white));
		bckgAnimator.setDuration(200);
		bckgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate (ValueAnimator valueAnimator) {
				layout.setBackgroundColor((Integer) valueAnimator.getAnimatedValue());
			}
		});
		// When the fade to white ends, the flat color is replaced by the bordered drawable. The
		// selected state keeps the plain solrivelBasic color instead.
		bckgAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart (Animator animator) {

			}

			@Override
			public void onAnimationEnd (Animator animator) {
				// Change to a background with border
				layout.setBackgroundResource(R.drawable.bordered_trip_preferences);
			}

			@Override
			public void onAnimationCancel (Animator animator) {

			}

			@Override
			public void onAnimationRepeat (Animator animator) {

			}
		});

		// Start all animations
		bckgAnimator.start();
		textAnimator.start();
		imageAnimator.start();
	}

	/**
	 * Mirror of animateUnClicked with the same 200 ms timing, ending on a black icon and label
	 * over a flat solrivelBasic background. Because setBackgroundColor runs on each frame, the
	 * bordered drawable left by an earlier unselect is replaced by a plain colour.
	 */
	private void animateClicked(final LinearLayout layout) {
		// Color transition from image view
		ValueAnimator imageAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
				ContextCompat.getColor(getContext(), R.color.info_seek_bar),
				ContextCompat.getColor(getContext(), android.R.color.black));
		imageAnimator.setDuration(200);
		imageAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate (ValueAnimator valueAnimator) {
				((ImageView) layout.getChildAt(0)).setColorFilter((Integer) valueAnimator.getAnimatedValue());
			}
		});

		// Color transition from TextView
		ValueAnimator textAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
				ContextCompat.getColor(getContext(), R.color.solrivelBasic),
				ContextCompat.getColor(getContext(), android.R.color.black));
		textAnimator.setDuration(200);
		textAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate (ValueAnimator valueAnimator) {
				((TextView) layout.getChildAt(1)).setTextColor((Integer) valueAnimator.getAnimatedValue());
			}
		});

		// Background color transition
		ValueAnimator bckgAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
				ContextCompat.getColor(getContext(), R.color.bckg_white),
				ContextCompat.getColor(getContext(), R.color.solrivelBasic));
		// The label starts from solrivelBasic here, while animateUnClicked ends it on
		// text_solrivel.
		bckgAnimator.setDuration(200);
		bckgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate (ValueAnimator valueAnimator) {
				layout.setBackgroundColor((Integer) valueAnimator.getAnimatedValue());
			}
		});

		// Start all animations
		bckgAnimator.start();
		textAnimator.start();
		imageAnimator.start();
	}

	/**
	 * Gates the search action. With preferences and text both present, it enables the button
	 * (resetting titles only on the change from disabled) and hides the banner. With no
	 * preferences, it shows the "select a preference" message and colours the preferences title
	 * red. With preferences but no text, it shows the "write details" message. In both failing
	 * cases the button is disabled.
	 */
	private void checkGoToSearch() {
		if(!mHashPrefs.isEmpty() && mDetails.getText().length() > 0) {
			// The guard makes the enable step and title reset run once per change from disabled to
			// enabled, not on every keystroke.
			if(!mGoToSearch.isEnabled()) {
				// Make it clickable and change background and color
				mGoToSearch.setEnabled(true);
				mGoToSearch.setBackgroundResource(R.color.go_to_enabled);

				// Change color on the title
				mDetailsTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.title_gray));
				mDetails.setHintTextColor(ContextCompat.getColor(getContext(), R.color.solrivelBasic));
				mPreferencesTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.title_gray));
			}
			// Hide the info bar if it's shown
			hideInfoBar();
		} else {
			if(mHashPrefs.isEmpty()) {
				// Change the text of the info bar and show it
				mInfoBanner.setText(R.string.please_select_a_pref);
				showInfoBar();
				// Change the preferences title
				mPreferencesTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.red_add_trip));
				// Within the no-preferences case, the details title and hint are red only if the
				// text is also empty; otherwise they return to the normal gray and solrivelBasic.
				if(mDetails.getText().length() == 0) {
					// Change the details title and placeholder text
					mDetailsTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.red_add_trip));
					mDetails.setHintTextColor(ContextCompat.getColor(getContext(), R.color.red_add_trip));
				} else {
					mDetailsTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.title_gray));
					mDetails.setHintTextColor(ContextCompat.getColor(getContext(), R.color.solrivelBasic));
				}
			} else {
				// Check if the trip details are empty
				if(mDetails.getText().length() == 0) {
					// Change the text of the info bar and show it
					mInfoBanner.setText(R.string.please_write_trip_details);
					showInfoBar();
					// Change the details title and placeholder text
					mDetailsTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.red_add_trip));
					mDetails.setHintTextColor(ContextCompat.getColor(getContext(), R.color.red_add_trip));
					if(mHashPrefs.isEmpty()) {
						// Change the preferences title
						mPreferencesTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.red_add_trip));
					} else {
						mPreferencesTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.title_gray));
					}
				}
			}
			// Check if is already enabled
			if(mGoToSearch.isEnabled()) {
				// Make it unclickable and change background
				mGoToSearch.setEnabled(false);
				mGoToSearch.setBackgroundResource(R.color.go_to_disabled);
			}
		}
	}

	private void showInfoBar() {
		// isShown is false when the banner or any ancestor is not visible; only then is it made
		// VISIBLE and faded in over 200 ms.
		if(!mInfoBanner.isShown()) {
			mInfoBanner.setVisibility(View.VISIBLE);
			AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
			fade.setDuration(200);
			mInfoBanner.startAnimation(fade);
		}
	}

	private void hideInfoBar() {
		// An AlphaAnimation changes only how the view is drawn, so the banner is set GONE in
		// onAnimationEnd, which also clears mIsAnimating so a later hide can run.
		if(mInfoBanner.isShown() && !mIsAnimating) {
			// To prevent two animations at the same time
			mIsAnimating = true;
			AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
			fade.setDuration(200);
			fade.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart (Animation animation) {

				}

				@Override
				public void onAnimationEnd (Animation animation) {
					mInfoBanner.setVisibility(View.GONE);
					mIsAnimating = false;
				}

				@Override
				public void onAnimationRepeat (Animation animation) {

				}
			});
			mInfoBanner.startAnimation(fade);
		}
	}

	/**
	 * Implemented by the host activity; goToSearch receives the planned slider value first, then
	 * the nightlife value, the selected preference codes and the details text.
	 */
	interface InfoFragmentCallback {
		void goToSearch(int planned, int nightLife, HashSet<Integer> prefs, String details);
	}
}
