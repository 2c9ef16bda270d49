/*
 * Shows trips as an expandable list in which each trip is a group with exactly one child. The
 * group row shows the trip's country name, flag and from–to dates reformatted for display. The
 * child row shows preference holders, two progress bars and a details line. Rows are recycled, so
 * each bind first resets what an earlier trip may have changed. All preference holders are made
 * visible before those listed in the trip's prefs are hidden, and the title and flag are cleared
 * when there is no country.
 */
package de.solrivel.solrivel.profile;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.trips.TripModel;
import de.solrivel.solrivel.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class ProfileTripsExpAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<TripModel> trips;

    ProfileTripsExpAdapter(Context context, List<TripModel> trips) {
        this.context = context;
        this.trips = trips;
    }

    /**
     * Every group has one child, so the child is the trip itself and expandedListPosition is
     * ignored.
     */
    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        return this.trips.get(listPosition);
    }

    /**
     * The child id is the trip's own id, while group ids are plain positions.
     */
    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        return trips.get(listPosition).id;
    }

    @Override
    public View getChildView(int listPosition, final int expandedListPosition,
                             boolean isLastChild, View view, ViewGroup parent) {

        // A new row is inflated only when there is no recycled one to reuse.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = layoutInflater.inflate(R.layout.trip_item, parent, false);

        }

        // Every preference holder is shown first, because a recycled row may still have holders
        // hidden for an earlier trip.
        LinearLayout llHostelHolder = view.findViewById(R.id.llTripInfoPrefHostelHolder);
        llHostelHolder.setVisibility(View.VISIBLE);

        LinearLayout llTripInfoPrefHotelHolder = view.findViewById(R.id.llTripInfoPrefHotelHolder);
        llTripInfoPrefHotelHolder.setVisibility(View.VISIBLE);

        LinearLayout llTripInfoPrefUrbanHolder = view.findViewById(R.id.llTripInfoPrefUrbanHolder);
        llTripInfoPrefUrbanHolder.setVisibility(View.VISIBLE);

        LinearLayout llTripInfoPrefBeachHolder = view.findViewById(R.id.llTripInfoPrefBeachHolder);
        llTripInfoPrefBeachHolder.setVisibility(View.VISIBLE);

        LinearLayout llTripInfoPrefCultureHolder = view.findViewById(R.id.llTripInfoPrefCultureHolder);
        llTripInfoPrefCultureHolder.setVisibility(View.VISIBLE);

        LinearLayout llTripInfoPrefAdventureHolder = view.findViewById(R.id.llTripInfoPrefAdventureHolder);
        llTripInfoPrefAdventureHolder.setVisibility(View.VISIBLE);

        LinearLayout llTripInfoPrefNatureHolder = view.findViewById(R.id.llTripInfoPrefNatureHolder);
        llTripInfoPrefNatureHolder.setVisibility(View.VISIBLE);

        LinearLayout llTripInfoPrefSportHolder = view.findViewById(R.id.llTripInfoPrefSportHolder);
        llTripInfoPrefSportHolder.setVisibility(View.VISIBLE);

        LinearLayout llTripInfoPrefWorkHolder = view.findViewById(R.id.llTripInfoPrefWorkHolder);
        llTripInfoPrefWorkHolder.setVisibility(View.VISIBLE);

        LinearLayout llTripInfoPrefAloneHolder = view.findViewById(R.id.llTripInfoPrefAloneHolder);
        llTripInfoPrefAloneHolder.setVisibility(View.VISIBLE);

        LinearLayout llTripInfoPrefChildrenHolder = view.findViewById(R.id.llTripInfoPrefChildrenHolder);
        llTripInfoPrefChildrenHolder.setVisibility(View.VISIBLE);

        LinearLayout llTripInfoPrefOthersHolder = view.findViewById(R.id.llTripInfoPrefOthersHolder);
        llTripInfoPrefOthersHolder.setVisibility(View.VISIBLE);

        LinearLayout llTripInfoPrefAupairHolder = view.findViewById(R.id.llTripInfoPrefAupairHolder);
        llTripInfoPrefAupairHolder.setVisibility(View.VISIBLE);

        LinearLayout llTripInfoPrefLesbianHolder = view.findViewById(R.id.llTripInfoPrefLesbianHolder);
        llTripInfoPrefLesbianHolder.setVisibility(View.VISIBLE);

        // Each number in prefs hides the matching holder. Numbers outside 1 to 14 match no case
        // and change nothing, and a null set leaves all fourteen holders shown.
        HashSet<Integer> prefs = trips.get(listPosition).prefs;

        if( prefs != null) {

            for (final Integer pref : prefs) {
                switch (pref) {
                    // The mapping starts with 2 for the hostel holder and 1 for the hotel holder;
                    // from 3 on, each number follows the order of the holders above.
                    case 2:
                        llHostelHolder.setVisibility(View.GONE);
                        break;
                    case 1:
                        llTripInfoPrefHotelHolder.setVisibility(View.GONE);
                        break;
                    case 3:
                        llTripInfoPrefUrbanHolder.setVisibility(View.GONE);
                        break;
                    case 4:
                        llTripInfoPrefBeachHolder.setVisibility(View.GONE);
                        break;
                    case 5:
                        llTripInfoPrefCultureHolder.setVisibility(View.GONE);
                        break;
                    case 6:
                        llTripInfoPrefAdventureHolder.setVisibility(View.GONE);
                        break;
                    case 7:
                        llTripInfoPrefNatureHolder.setVisibility(View.GONE);
                        break;
                    case 8:
                        llTripInfoPrefSportHolder.setVisibility(View.GONE);
                        break;
                    case 9:
                        llTripInfoPrefWorkHolder.setVisibility(View.GONE);
                        break;
                    case 10:
                        llTripInfoPrefAloneHolder.setVisibility(View.GONE);
                        break;
                    case 11:
                        llTripInfoPrefChildrenHolder.setVisibility(View.GONE);
                        break;
                    case 12:
                        llTripInfoPrefOthersHolder.setVisibility(View.GONE);
                        break;
                    case 13:
                        llTripInfoPrefAupairHolder.setVisibility(View.GONE);
                        break;
                    case 14:
                        llTripInfoPrefLesbianHolder.setVisibility(View.GONE);
                        break;
                }
            }
        }

        TextView tvDetails = view.findViewById(R.id.tvDetails);
        final ProgressBar pbNightlife = view.findViewById(R.id.pbNightlife);
        // The bars take the trip's values as they are, so each value is read against the bar's
        // maximum, 100 unless the layout sets another.
        pbNightlife.setProgress(trips.get(listPosition).entertainment);
        final ProgressBar pbPlanned = view.findViewById(R.id.pbPlanned);
        pbPlanned.setProgress(trips.get(listPosition).plannedValue);

        // The text is the uppercased label, then ": ", then the details; a null detailText shows
        // as the word null. With a 7-letter label such as DETAILS and details Rome, the text is
        // "DETAILS: Rome". The grey span covers indexes 0 to 7 ("DETAILS:") and the italic span
        // runs from 9 to the end ("Rome").
        Spannable spanDetail = new SpannableString(context.getResources().getString(R.string.trip_details).toUpperCase() + ": " + trips.get(listPosition).detailText);
        // color the label
        spanDetail.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.profilr_grey_text)), 0, context.getResources().getString(R.string.trip_details).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // italicize the details after the label and ": "
        spanDetail.setSpan(new StyleSpan(Typeface.ITALIC), context.getResources().getString(R.string.trip_details).length() + 2, (context.getResources().getString(R.string.trip_details).toUpperCase() + ": " + trips.get(listPosition).detailText).length(), 0);
        tvDetails.setText(spanDetail, TextView.BufferType.SPANNABLE);
        return view;
    }

    @Override
    public Object getGroup(int listPosition) {
        return this.trips.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        return this.trips.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        // Group ids are positions and hasStableIds is false, so the list does not rely on an id
        // staying with a trip.
        return listPosition;
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded,
                             View view, ViewGroup parent) {


        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.trip_group_item, parent, false);
        }

        TextView listTitleTextView = view.findViewById(R.id.listTitle);

        // Title and flag are set only when the trip has a country; otherwise a recycled view's
        // are cleared.
        if (trips.get(listPosition).country != null) {
            listTitleTextView.setText(trips.get(listPosition).country.getName());

            final ImageView ivTripsCountry = view.findViewById(R.id.ivTripsListCountry);
            ivTripsCountry.setImageResource(trips.get(listPosition).country.getFlagRes());
        } else {
            listTitleTextView.setText(null);
            ((ImageView) view.findViewById(R.id.ivTripsListCountry)).setImageDrawable(null);
        }

        // Both dates go through convertDateToLocale and are joined with " - ".
        final TextView tvTripsListDate = view.findViewById(R.id.tvTripsListDate);
        String dateFrom = trips.get(listPosition).fromDateText;
        String dateTo = trips.get(listPosition).toDateText;
        dateFrom = convertDateToLocale(dateFrom);
        dateTo = convertDateToLocale(dateTo);
        tvTripsListDate.setText(dateFrom + " - " + dateTo);
        return view;

    }

    /**
     * Parses a yyyy-MM-dd string and passes the resulting Date to DateUtils.convert for display.
     * When parsing fails, the Date passed on is null.
     */
    private String convertDateToLocale(String date) {
        Date convertedDate = null;

        // A fresh formatter for each call, since SimpleDateFormat keeps parse state and is not
        // thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        try {
            convertedDate = sdf.parse(date);
        } catch (android.net.ParseException e) {
            // date stays null
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }

        return DateUtils.convert(convertedDate);
    }

    /**
     * One child per trip, matching getChild, which returns the trip itself.
     */
    @Override
    public int getChildrenCount(int listPosition) {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Children are selectable, so taps on the detail row reach the list's child click listener.
     */
    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }


}
