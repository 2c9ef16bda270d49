/*
 * Lets the user pick a trip country from a scrolling picker laid over a map and hands the choice
 * to the host activity through CountryFragmentCallback. The view is inflated once and kept in
 * mView, and the embedded MapView is kept alive by forwarding each fragment lifecycle call to it.
 * Tapping the country label slides the picker panel in, and scrolling the picker pans the map to
 * the highlighted entry after a short pause. OK drops a pin, restyles the label, enables the
 * go-to-date button and reports the country. Picker positions index both the sorted name array and
 * StorageManager's country list, so the two must line up entry for entry.
 */
package de.solrivel.solrivel.trips;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.managers.StorageManager;
import de.solrivel.solrivel.models.ModelCountry;
import de.solrivel.solrivel.utils.ViewUtils;

import io.intercom.android.sdk.Intercom;

import java.lang.reflect.Field;
import java.text.Collator;
import java.util.Arrays;
import java.util.Locale;

public class CreateSelectCountryFragment extends Fragment implements OnMapReadyCallback,
        View.OnClickListener, View.OnTouchListener, NumberPicker.OnValueChangeListener {

	private static final String TAG = "CreateSelectCountry";

	/**
	 * Passed to requestPermissions in onMapReady and matched again in onRequestPermissionsResult
	 * to recognise the answer.
	 */
	private static final int REQUEST_CODE_PERMISSION = 100;

	/**
	 * Root view kept across view re-creation so onCreateView can return the same, already wired
	 * view instead of inflating again.
	 */
	private View mView;
	private GoogleMap mMap;
	private CountryPickerView mCountries;
	/**
	 * Display names shown by the picker; the picker value is an index into this array and, in
	 * parallel, into StorageManager's country list.
	 */
	private String[] mCountriesArray;
	private TextView mCountrySpinner;
	private MapView mMapView;
	/**
	 * Pin for the confirmed country; selectCountry removes the previous one first, so at most one
	 * exists at a time.
	 */
	private Marker mCountryMarker;
	private LinearLayout mSelectorHolder;
	private TextView mGoTo;
	/**
	 * Used to debounce map panning while the picker scrolls; created in onViewCreated on the main
	 * thread.
	 */
	private Handler mHandler;

	public static CreateSelectCountryFragment newInstance() {
		// Arguments are an empty Bundle; the fragment reads no arguments.
		Bundle args = new Bundle();
		CreateSelectCountryFragment fragment = new CreateSelectCountryFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// A cached view means listeners and the map are already set up, so the whole setup is
		// skipped.
		if(mView != null) {
			return mView;
		}
		mView = inflater.inflate(R.layout.fragment_trip_country, container, false);
		mMapView = mView.findViewById(R.id.mvTripSelectCountry);
		// The MapView needs onCreate before getMapAsync; the map itself arrives later in
		// onMapReady.
		mMapView.onCreate(savedInstanceState);
		mMapView.getMapAsync(this);

		//Set up countries picker
		mCountries = mView.findViewById(R.id.npTripCountryChoose);
		mCountries.setOnValueChangedListener(this);
		// Keeps the picker from jumping from the last entry back to the first.
		mCountries.setWrapSelectorWheel(false);

		// Must run after mCountries is assigned, because the divider drawable is written into that
		// picker instance.
		setDividerColor();

		//Country name selector - opens country picker view
		mCountrySpinner = mView.findViewById(R.id.tvTripsCountrySelector);
		// Each tappable view gets the same touch listener for the press animation and the same
		// click listener, which dispatches on the view id.
		mCountrySpinner.setOnTouchListener(this);
		mCountrySpinner.setOnClickListener(this);

		//Set on click listener for 'Contact Us' view
		View contactUs = mView.findViewById(R.id.tvTripContactUs);
		contactUs.setOnTouchListener(this);
		contactUs.setOnClickListener(this);

		//Sets on click listeners for 'OK' button on countries picker view
		View countriesOk = mView.findViewById(R.id.ivTripsOk);
		countriesOk.setOnTouchListener(this);
		countriesOk.setOnClickListener(this);

		//Sets on click listener for 'Cancel' button on countries picker view
		View countriesCancel = mView.findViewById(R.id.ivTripsCancel);
		countriesCancel.setOnTouchListener(this);
		countriesCancel.setOnClickListener(this);

		//Linear layout holder for country picker
		mSelectorHolder = mView.findViewById(R.id.llTripsCountriesPickerHolder);

		//Sets button for going to date dialog listener
		mGoTo = mView.findViewById(R.id.tvTripGoToDate);
		mGoTo.setOnTouchListener(this);
		mGoTo.setOnClickListener(this);

		return mView;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The array survives view re-creation, so picker range and values are set only on the
		// first pass.
		if(mCountriesArray != null) {
			return;
		}
		mCountriesArray = createCountriesArray();
		mCountries.setMinValue(0);
		// Range 0 to length-1, i.e. 0 to 138 for the 139 names, so every picker value is a valid
		// index into mCountriesArray.
		mCountries.setMaxValue(mCountriesArray.length - 1);
		mCountries.setDisplayedValues(mCountriesArray);

		mHandler = new Handler();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		mMapView.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		mMapView.onStop();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// State can be saved when no view was ever created, so the MapView is checked before use.
		if(mMapView != null) {
			mMapView.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		// The built-in my-location button is hidden even when the location layer is turned on
		// below.
		mMap.getUiSettings().setMyLocationButtonEnabled(false);
		MapsInitializer.initialize(getContext());
		// Only when neither fine nor coarse location is held are both requested; the method then
		// returns, and camera setup continues in onRequestPermissionsResult.
		if (ActivityCompat.checkSelfPermission(
				getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION
		) != PackageManager.PERMISSION_GRANTED
				&&
				ActivityCompat.checkSelfPermission(
						getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{
					android.Manifest.permission.ACCESS_FINE_LOCATION,
					android.Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_PERMISSION);
			return;
		}
		mMap.setMyLocationEnabled(true);
		ModelCountry[] supportedCountries = StorageManager.getInstance().getCountries(getResources());

		// The first entry of the supported list sets the initial camera position and zoom.
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(supportedCountries[0].getCoordinates(), supportedCountries[0].getZoomLevel()));
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case REQUEST_CODE_PERMISSION:
				// Fine location is requested first and coarse second; either one granted is
				// enough.
				if (grantResults.length > 0
						&& (grantResults[0] == PackageManager.PERMISSION_GRANTED
						|| grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
					// checkSelfPermission returns true with no check, so this early return is
					// never taken.
					if (!checkSelfPermission()) {
						return;
					}
					mMap.setMyLocationEnabled(true);
					ModelCountry[] supportedCountries =
							StorageManager.getInstance().getCountries(getResources());

					// Same target as in onMapReady, but animated, since the map is already on
					// screen when the answer arrives.
					mMap.animateCamera(
							CameraUpdateFactory.newLatLngZoom(
									supportedCountries[0].getCoordinates(),
									supportedCountries[0].getZoomLevel()
							)
					);
				} else {
					Snackbar snackbar = Snackbar.make(
							mMapView, R.string.allow_location_permission_country,
							Snackbar.LENGTH_LONG);
					TextView textView =
							snackbar.getView().findViewById(R.id.snackbar_text);
					// Raises the line limit so the longer permission explanation is shown in full
					// rather than cut off.
					textView.setMaxLines(10);
					snackbar.show();
				}
				break;
		}
	}

	@Override
	public void onClick(View view) {
		// Selector and Cancel share toggleCountriesHolder, so tapping the label while the panel is
		// open closes it too.
		switch (view.getId()) {
			case R.id.tvTripsCountrySelector:
				toggleCountriesHolder();
				break;
			case R.id.ivTripsOk:
				selectCountry();
				break;
			case R.id.ivTripsCancel:
				toggleCountriesHolder();
				break;
			case R.id.tvTripContactUs:
				Intercom.client().displayMessenger();
				break;
			case R.id.tvTripGoToDate:
				((CountryFragmentCallback) getActivity()).goToDate();
				break;
		}
	}

	/**
	 * Confirms the entry under the picker: replaces the pin, restyles the label, tells the
	 * activity, enables the next step and closes the panel.
	 */
	private void selectCountry() {
		// The picker value is the index of the highlighted entry, e.g. value 3 reads the fourth
		// sorted name.
		String countryName = mCountriesArray[mCountries.getValue()];

		if(mCountryMarker != null) {
			mCountryMarker.remove();
		}

		ModelCountry[] supportedCountries = StorageManager.getInstance().getCountries(getResources());
		mCountryMarker = mMap.addMarker(
				new MarkerOptions()
						.position(supportedCountries[mCountries.getValue()].getCoordinates())
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_pin)));
		// The resource text is joined directly with the name, so any separator has to be part of
		// that string.
		String selectText = getString(R.string.selected) + countryName;
		mCountrySpinner.setText(selectText);
		mCountrySpinner.setTextColor(ContextCompat.getColor(getContext(), R.color.solrivelBasic));
		mCountrySpinner.setCompoundDrawablesWithIntrinsicBounds(
				null, null,
				ContextCompat.getDrawable(getContext(), R.drawable.ic_expand_more_black_24dp), null);
		mCountrySpinner.setBackgroundResource(R.color.cancel_bckg);
		try {
			((CountryFragmentCallback) getActivity())
					.countrySelected(supportedCountries[mCountries.getValue()]);
		} catch (ClassCastException | NullPointerException e) {
			e.printStackTrace();
		}
		mGoTo.setBackgroundResource(R.color.go_to_enabled);
		mGoTo.setEnabled(true);

		toggleCountriesHolder();
	}

	/**
	 * Shows the picker panel if hidden and hides it if shown, animating either way.
	 */
	private void toggleCountriesHolder() {
		if(mSelectorHolder.isShown()) {
			Animation slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_country);
			slideOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Visibility is set to GONE only once the slide-out ends; setting it earlier
					// would hide the panel before the animation could be seen.
					mSelectorHolder.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			mSelectorHolder.startAnimation(slideOut);
		} else {
			Animation slideIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_country);
			mSelectorHolder.startAnimation(slideIn);
			mSelectorHolder.setVisibility(View.VISIBLE);
			// Raises the panel above sibling views such as the map so it is drawn on top.
			mSelectorHolder.bringToFront();
		}
	}

	/**
	 * Debounces camera moves: each picker change cancels the pending move and schedules a new one
	 * 500 ms later, so only the last value of a quick scroll is animated.
	 */
	private void moveMapToCountry() {
		if(isAdded()) {
			// Clears every pending runnable on this handler; with changes at 0, 200 and 400 ms
			// only the one posted at 400 ms runs, at 900 ms.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.postDelayed(
					new Runnable() {
						@Override
						public void run() {
							// Checked again at run time because the fragment may be detached
							// during the 500 ms wait, and getResources would then fail.
							if (isAdded()) {
								ModelCountry[] supportedCountries =
										StorageManager.getInstance()
												.getCountries(getResources());

								mMap.animateCamera(
										CameraUpdateFactory.newLatLngZoom(
												supportedCountries[mCountries.getValue()]
														.getCoordinates(),
												supportedCountries[mCountries.getValue()]
														.getZoomLevel() + 1
										)
								);
							}
						}
					},
					500);
		}
	}

	/**
	 * Recolours the picker's divider lines by setting NumberPicker's private mSelectionDivider
	 * field through reflection.
	 */
	private void setDividerColor() {

		Field[] pickerFields = NumberPicker.class.getDeclaredFields();
		for (Field pf : pickerFields) {
			// Fields are matched by name; if none matches, the loop ends and the divider keeps its
			// default look.
			if (pf.getName().equals("mSelectionDivider")) {
				pf.setAccessible(true);
				try {
					ColorDrawable colorDrawable =
							new ColorDrawable(
									ContextCompat.getColor(getContext(), R.color.go_to_disabled)
							);
					// Replaces the divider drawable on this picker only; a failed write or missing
					// colour is printed and the picker keeps its default.
					pf.set(mCountries, colorDrawable);
				} catch (IllegalArgumentException | IllegalAccessException | Resources.NotFoundException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	@Override
	public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
		moveMapToCountry();
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent motionEvent) {
		ViewUtils.animateImageViewClick(view, motionEvent);
		// Returning false leaves the event unconsumed, so the click listener still fires after the
		// press animation.
		return false;
	}

	/**
	 * Builds the 139 picker labels from string resources, sorts them for the current locale and
	 * puts the world label at the top.
	 */
	private String[] createCountriesArray() {
		Resources resources = getResources();
		// The inline numbers only count entries before sorting; after Arrays.sort the positions no
		// longer match them.
		String[] countries = new String[]{
				/* 0 */ resources.getString(R.string.a).toUpperCase(),
				/* 1 */ resources.getString(R.string.flags_ar),
				/* 2 */ resources.getString(R.string.flags_au),
				/* 3 */ resources.getString(R.string.flags_at),
				/* 4 */ resources.getString(R.string.flags_be),
				/* 5 */ resources.getString(R.string.flags_bt),
				/* 6 */ resources.getString(R.string.flags_bo),
				/* 7 */ resources.getString(R.string.flags_bw),
				/* 8 */ resources.getString(R.string.flags_br),
				/* 9 */ resources.getString(R.string.flags_bg),
				/* 10 */ resources.getString(R.string.flags_kh),
				/* 11 */ resources.getString(R.string.flags_ca),
				/* 12 */ resources.getString(R.string.flags_ic),
				/* 13 */ resources.getString(R.string.flags_cbb),
				/* 14 */ resources.getString(R.string.flags_cl),
				/* 15 */ resources.getString(R.string.flags_cn),
				/* 16 */ resources.getString(R.string.flags_co),
				/* 17 */ resources.getString(R.string.flags_cr),
				/* 18 */ resources.getString(R.string.flags_hr),
				/* 19 */ resources.getString(R.string.flags_cu),
				/* 20 */ resources.getString(R.string.flags_cy),
				/* 21 */ resources.getString(R.string.flags_cz),
				/* 22 */ resources.getString(R.string.flags_dk),
				/* 23 */ resources.getString(R.string.flags_ae),
				/* 24 */ resources.getString(R.string.flags_ec),
				/* 25 */ resources.getString(R.string.flags_eg),
				/* 26 */ resources.getString(R.string.flags_ee),
				/* 27 */ resources.getString(R.string.flags_et),
				/* 28 */ resources.getString(R.string.flags_fj),
				/* 29 */ resources.getString(R.string.flags_fi),
				/* 30 */ resources.getString(R.string.flags_fr),
				/* 31 */ resources.getString(R.string.flags_ge),
				/* 32 */ resources.getString(R.string.flags_de),
				/* 33 */ resources.getString(R.string.flags_gr),
				/* 34 */ resources.getString(R.string.flags_gt),
				/* 35 */ resources.getString(R.string.flags_hk),
				/* 36 */ resources.getString(R.string.flags_hu),
				/* 37 */ resources.getString(R.string.flags_is),
				/* 38 */ resources.getString(R.string.flags_in),
				/* 39 */ resources.getString(R.string.flags_id),
				/* 40 */ resources.getString(R.string.flags_ir),
				/* 41 */ resources.getString(R.string.flags_ie),
				/* 42 */ resources.getString(R.string.flags_il),
				/* 43 */ resources.getString(R.string.flags_it),
				/* 44 */ resources.getString(R.string.flags_jp),
				/* 45 */ resources.getString(R.string.flags_jo),
				/* 46 */ resources.getString(R.string.flags_ke),
				/* 47 */ resources.getString(R.string.flags_la),
				/* 48 */ resources.getString(R.string.flags_lv),
				/* 49 */ resources.getString(R.string.flags_lt),
				/* 50 */ resources.getString(R.string.flags_lu),
				/* 51 */ resources.getString(R.string.flags_mg),
				/* 52 */ resources.getString(R.string.flags_mv),
				/* 53 */ resources.getString(R.string.flags_mt),
				/* 54 */ resources.getString(R.string.flags_ma),
				/* 55 */ resources.getString(R.string.flags_mu),
				/* 56 */ resources.getString(R.string.flags_mx),
				/* 57 */ resources.getString(R.string.flags_mc),
				/* 58 */ resources.getString(R.string.flags_mn),
				/* 59 */ resources.getString(R.string.flags_mz),
				/* 60 */ resources.getString(R.string.flags_mm),
				/* 61 */ resources.getString(R.string.flags_na),
				/* 62 */ resources.getString(R.string.flags_np),
				/* 63 */ resources.getString(R.string.flags_nl),
				/* 64 */ resources.getString(R.string.flags_nz),
				/* 65 */ resources.getString(R.string.flags_ni),
				/* 66 */ resources.getString(R.string.flags_no),
				/* 67 */ resources.getString(R.string.flags_pa),
				/* 68 */ resources.getString(R.string.flags_py),
				/* 69 */ resources.getString(R.string.flags_pe),
				/* 70 */ resources.getString(R.string.flags_ph),
				/* 71 */ resources.getString(R.string.flags_pl),
				/* 72 */ resources.getString(R.string.flags_pt),
				/* 73 */ resources.getString(R.string.flags_pr),
				/* 74 */ resources.getString(R.string.flags_ru),
				/* 75 */ resources.getString(R.string.flags_rs),
				/* 76 */ resources.getString(R.string.flags_sc),
				/* 77 */ resources.getString(R.string.flags_sg),
				/* 78 */ resources.getString(R.string.flags_sk),
				/* 79 */ resources.getString(R.string.flags_si),
				/* 80 */ resources.getString(R.string.flags_za),
				/* 81 */ resources.getString(R.string.flags_kr),
				/* 82 */ resources.getString(R.string.flags_es),
				/* 83 */ resources.getString(R.string.flags_lk),
				/* 84 */ resources.getString(R.string.flags_se),
				/* 85 */ resources.getString(R.string.flags_ch),
				/* 86 */ resources.getString(R.string.flags_tw),
				/* 87 */ resources.getString(R.string.flags_tz),
				/* 88 */ resources.getString(R.string.flags_tn),
				/* 89 */ resources.getString(R.string.flags_tr),
				/* 90 */ resources.getString(R.string.flags_us),
				/* 91 */ resources.getString(R.string.flags_ug),
				/* 92 */ resources.getString(R.string.flags_ua),
				/* 93 */ resources.getString(R.string.flags_uk),
				/* 94 */ resources.getString(R.string.flags_uy),
				/* 95 */ resources.getString(R.string.flags_vn),
				/* 96 */ resources.getString(R.string.flags_zw),
				/* 97 */ resources.getString(R.string.flags_bz),
				/* 98 */ resources.getString(R.string.flags_my),
				/* 99 */ resources.getString(R.string.flags_th),
				/* 100 */ resources.getString(R.string.flags_ao),
				/* 101 */ resources.getString(R.string.flags_am),
				/* 102 */ resources.getString(R.string.flags_az),
				/* 103 */ resources.getString(R.string.flags_sv),
				/* 104 */ resources.getString(R.string.flags_cm),
				/* 105 */ resources.getString(R.string.flags_kz),
				/* 106 */ resources.getString(R.string.flags_kg),
				/* 107 */ resources.getString(R.string.flags_lb),
				/* 108 */ resources.getString(R.string.flags_md),
				/* 109 */ resources.getString(R.string.flags_ng),
				/* 110 */ resources.getString(R.string.flags_om),
				/* 111 */ resources.getString(R.string.flags_rw),
				/* 112 */ resources.getString(R.string.flags_ro),
				/* 113 */ resources.getString(R.string.flags_zm),
				/* 114 */ resources.getString(R.string.flags_sa),
				/* 115 */ resources.getString(R.string.flags_sn),
				/* 116 */ resources.getString(R.string.flags_tj),
				/* 117 */ resources.getString(R.string.flags_tm),
				/* 118 */ resources.getString(R.string.flags_uz),
				/* 119 */ resources.getString(R.string.flags_by),
				/* 120 */ resources.getString(R.string.flags_al),
				/* 121 */ resources.getString(R.string.flags_me),
				/* 122 */ resources.getString(R.string.flags_ba),
				/* 123 */ resources.getString(R.string.flags_pk),
				/* 124 */ resources.getString(R.string.flags_hn),
				/* 125 */ resources.getString(R.string.flags_ve),
				/* 126 */ resources.getString(R.string.flags_gf),
				/* 127 */ resources.getString(R.string.flags_do),
				/* 128 */ resources.getString(R.string.flags_ja),
				/* 129 */ resources.getString(R.string.flags_bs),
				/* 130 */ resources.getString(R.string.flags_bj),
				/* 131 */ resources.getString(R.string.flags_gm),
				/* 132 */ resources.getString(R.string.flags_gh),
				/* 133 */ resources.getString(R.string.flags_gn),
				/* 134 */ resources.getString(R.string.flags_ga),
				/* 135 */ resources.getString(R.string.flags_tg),
				/* 136 */ resources.getString(R.string.flags_bi),
				/* 137 */ resources.getString(R.string.flags_qa),
				/* 138 */ resources.getString(R.string.flags_bh)
		};

		Collator coll = Collator.getInstance(Locale.getDefault());
		// PRIMARY strength compares base letters only, so names that differ just in case or
		// accents sort as equal.
		coll.setStrength(Collator.PRIMARY);
		Arrays.sort(countries, coll);

		// Whichever name sorts first is overwritten, not shifted down, so the array keeps 139
		// entries and position 0 always shows the world label.
		countries[0] = resources.getString(R.string.flags_world); //returning "World" on first place

		return countries;
	}

	// Only called after the permission was granted in the result callback
	private boolean checkSelfPermission() {
		return true;
	}

	/**
	 * Listener to the {@link CreateSelectCountryFragment}'s actions.
	 */
	interface CountryFragmentCallback {

		/**
		 * Triggered when a user taps on go to date button in CreateSelectCountryFragment.
		 */
		void goToDate();

		/**
		 * @param country selected country object.
		 */
		void countrySelected(final ModelCountry country);

	}

}
