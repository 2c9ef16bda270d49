/*
 * A RecyclerView adapter lists the user's trips below an "add trip" entry, which always sits at
 * position 0. Each trip row shows its country, its dates and an announcement dot, and has edit and
 * delete controls. A short tap on a row opens a search for that trip, edit opens the trip editor,
 * and delete calls the server on a background thread before removing the trip locally and
 * refreshing the list. One set of gesture fields is shared by all rows, so only one row's touch is
 * followed at a time.
 */
package de.solrivel.solrivel.trips;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.managers.StorageManager;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.network.TransferResultModel;
import de.solrivel.solrivel.utils.DateUtils;
import de.solrivel.solrivel.utils.ViewUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class TripsAdapter extends RecyclerView.Adapter<TripsAdapter.ViewHolder> implements View.OnTouchListener {

	private static final String TAG = "TripsAdapter";
	private static final int TYPE_ADD_BUTTON = 1;
	private static final int TYPE_TRIP = 2;
	/**
	 * Held by reference, not copied: the caller's list and this adapter see the same changes.
	 */
	private ArrayList<TripModel> mModels;
	private AppCompatActivity mContext;
	private OnTripListChangedListener onTripListChangedListener;
	/**
	 * Touch state shared by every row: the x positions at press and release, and the id of the
	 * trip whose gesture is in progress, where 0 means no gesture.
	 */
	private float x1 = 0, x2 = 0;
	private int tripId = 0;

	TripsAdapter(AppCompatActivity context, ArrayList<TripModel> models) {
		mContext = context;
		mModels = models;
	}

	TripsAdapter(AppCompatActivity context, ArrayList<TripModel> models, OnTripListChangedListener onTripListChangedListener) {
		mContext = context;
		mModels = models;
		this.onTripListChangedListener = onTripListChangedListener;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is always the add button, so mModels needs an element at index 0 for it even
		// though that element is never displayed.
		return position == 0 ? TYPE_ADD_BUTTON : TYPE_TRIP;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		switch (viewType) {
			case TYPE_ADD_BUTTON:
				return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_holder_add_trip, viewGroup, false));
			case TYPE_TRIP:
				return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_holder_trip_list, viewGroup, false));
		}
		return null;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		// This runs before the position check, so index 0 must exist in mModels even for the
		// add-button row.
		final TripModel trip = mModels.get(position);
		if (position == 0) {
			// The shared onTouch only plays the click animation; the click listener below does the
			// navigation.
			holder.clickView.setOnTouchListener(this);
			holder.clickView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mContext, CreateTripActivity.class);
					Bundle bundle = ActivityOptions.makeCustomAnimation(mContext, R.anim.enter_from_right_fragment, R.anim.exit_to_left_fragment).toBundle();
					mContext.startActivity(intent, bundle);
				}
			});
			return;
		}

		// Holders are recycled, so a trip with no country has to clear the image and name left
		// over from an earlier row.
		if (trip.country != null) {
			holder.countryImage.setImageResource(trip.country.getFlagRes());
			holder.countryName.setText(trip.country.getName());
		} else {
			holder.countryImage.setImageDrawable(null);
			holder.countryName.setText(null);
		}

		if (trip.haveAnnouncement) {
			holder.redDot.setVisibility(View.VISIBLE);
		} else {
			holder.redDot.setVisibility(View.GONE);
		}
		// Only the trip whose touch started is handled; a short horizontal movement counts as a click
		holder.clickView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// For example, a press on trip 5 claims the gesture (tripId = 5), and a
						// press on trip 7 is then consumed and ignored until trip 5's gesture ends
						// or is cancelled.
						if (tripId == 0) tripId = trip.id;
						if (tripId == trip.id) {
							x1 = event.getX();
						} else
							return true;
						break;
					case MotionEvent.ACTION_UP:
						if (tripId == trip.id) {
							x2 = event.getX();

							// A movement under 20 pixels counts as a tap: x1 = 100 and x2 = 115
							// gives 15, so the search opens, while x2 = 130 gives 30 and nothing
							// opens.
							if (Math.abs(x2 - x1) < 20) {
								// The stored set holds trip ids as strings; opening a trip removes
								// its id and writes the set back, and the loop stops right after
								// that change.
								Set<String> tripIdsWithSimilar = Preferences.getInstance().getStringSet("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.TRIPS_WITH_SIMILAR");
								if (tripIdsWithSimilar != null) {
									for (String s : tripIdsWithSimilar) {
										if (trip.id == Integer.parseInt(s)) {
											tripIdsWithSimilar.remove(s);
											Preferences.getInstance().setStringSet("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.TRIPS_WITH_SIMILAR", tripIdsWithSimilar);
											break;
										}
									}
								}

								Intent intent = new Intent(mContext, SearchTripsActivity.class);
								intent.putExtra(SearchTripsActivity.SEARCH_TRIP, trip.toJson(true));
								intent.putExtra(SearchTripsActivity.ACTION_TYPE, SearchTripsActivity.ACTION_SEARCH);
								Bundle bundle = ActivityOptions.makeCustomAnimation(mContext, R.anim.enter_from_right_fragment, R.anim.exit_to_left_fragment).toBundle();
								mContext.startActivity(intent, bundle);
							}
							// Resetting the state frees the gesture for the next press on any row.
							x1 = 0;
							x2 = 0;
							tripId = 0;
						} else
							return true;
						break;
					case MotionEvent.ACTION_MOVE:
						if (tripId != trip.id)
							return true;
						break;
					// A cancel clears the state whichever row receives it, so a lost ACTION_UP
					// cannot leave every row blocked.
					case MotionEvent.ACTION_CANCEL:
						x1 = 0;
						x2 = 0;
						tripId = 0;
						break;
				}
				return false;
			}
		});
		// Shows the dates as "from - to", each converted by convert below.
		holder.tripDate.setText(convert(trip.fromDateText) + " - " + convert(trip.toDateText));
		holder.deleteTrip.setOnTouchListener(this);
		holder.editTrip.setOnTouchListener(this);
		holder.deleteTrip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The network and storage calls run on a new thread, and every UI change is posted
				// back with runOnUiThread.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							TransferResultModel response = NetworkConnection.deleteTrip(trip.id);
							if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
								// The local copy is deleted only after the server answers HTTP
								// 200.
								boolean result = StorageManager.getInstance().deleteTravel(trip.id, mContext.getContentResolver());
								if (result) {
									// The event fires when exactly one trip remains in storage
									// after this deletion.
									if (StorageManager.getInstance().getMyTripsCount(mContext.getContentResolver()) == 1) {
										CurrentUserManager.getInstance().trackEventsWithFacebook(mContext, "user_has_created_at_least_one_travel", null);
									}
									mContext.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// tracking event
											HashMap<String, String> extraData = new HashMap<>();
											extraData.put("remoteID", trip.id + "");
											CurrentUserManager.getInstance().trackEvents(mContext, "travel_deleted", extraData);
											Toast.makeText(mContext, R.string.trip_deleted, Toast.LENGTH_SHORT).show();
											// Removing the trip shifts the positions of the rows
											// after it, so the whole list is refreshed.
											mModels.remove(trip);
											notifyDataSetChanged();
											// The two-argument constructor leaves the listener unset.
											if (onTripListChangedListener != null) {
												onTripListChangedListener.onTripListChanged(mModels);
											}
										}
									});
								} else {
									mContext.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
										}
									});
								}
							} else {
								// Any status other than 200 shows the generic error and keeps the
								// trip locally.
								mContext.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
									}
								});
							}
						} catch (IOException e) {
							// A network failure is logged and shows the same generic error.
							Log.e(TAG, "run: ", e);
							mContext.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});
				thread.start();
			}
		});
		holder.editTrip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, CreateTripActivity.class);
				// The trip is sent as JSON so the editor opens with its fields already filled.
				intent.putExtra(CreateTripActivity.EDIT_TRIP_MODEL, trip.toJson(true));
				Bundle bundle = ActivityOptions.makeCustomAnimation(mContext, R.anim.enter_from_right_fragment, R.anim.exit_to_left_fragment).toBundle();
				mContext.startActivity(intent, bundle);
			}
		});

	}

	@Override
	public int getItemCount() {
		return mModels.size();
	}

	@Override
	public long getItemId(int position) {
		// RecyclerView uses this only when stable ids are enabled on the adapter.
		return mModels.get(position).id;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		ViewUtils.animateImageViewClick(view, event);
		// Move events are consumed and so do not reach click handling, while down and up events
		// pass through so the click still fires.
		return event.getAction() == MotionEvent.ACTION_MOVE;
	}

	void changeModels(ArrayList<TripModel> models) {
		// The new list replaces the old one without a copy, and the whole list is redrawn.
		mModels = models;
		notifyDataSetChanged();
	}

	/**
	 * One holder type serves both layouts; a view id that is not in the inflated layout leaves its
	 * field null, and the add-button path uses only clickView.
	 */
	class ViewHolder extends RecyclerView.ViewHolder {
		View clickView;
		FrameLayout forwardHolder;
		ImageView countryImage;
		TextView countryName;
		TextView tripDate;
		TextView editTrip;
		TextView deleteTrip;
		ImageView redDot;

		ViewHolder(View itemView) {
			super(itemView);
			clickView = itemView;
			forwardHolder = itemView.findViewById(R.id.flTripsListForwardHolder);
			countryImage = itemView.findViewById(R.id.ivTripsListCountry);
			countryName = itemView.findViewById(R.id.tvTripsListCountry);
			tripDate = itemView.findViewById(R.id.tvTripsListDate);
			editTrip = itemView.findViewById(R.id.tvTripsListEdit);
			deleteTrip = itemView.findViewById(R.id.tvTripsListDelete);
			redDot = itemView.findViewById(R.id.ivTripsListDot);
		}
	}

	private String convert(String s) {
		// Expects dates in "yyyy-MM-dd" form; a string that fails to parse leaves date null, and
		// that null is passed on to DateUtils.convert.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Date date = null;
		try {
			date = format.parse(s);
		} catch (android.net.ParseException e) {
			date = null;
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		return DateUtils.convert(date);
	}

	/**
	 * Called on the UI thread with the updated list after a trip is deleted.
	 */
	public interface OnTripListChangedListener {
		void onTripListChanged(ArrayList<TripModel> trips);
	}
}
