/*
 * Shows recent saved searches in a RecyclerView, at most five rows. Each row shows the query, plus
 * its date range when both dates exist. Tapping a row passes its ModelRecentSearch to the listener
 * given at construction. setList must be called before the adapter is asked for its item count,
 * because mList is only assigned there.
 */
package de.solrivel.solrivel.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.models.ModelRecentSearch;
import de.solrivel.solrivel.utils.DateUtils;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class RecentSearchAdapter extends RecyclerView.Adapter<RecentSearchAdapter.ViewHolder> {

    private final String TAG = RecentSearchAdapter.class.getSimpleName();
    private DateFormat mDateFormat;

    private List<ModelRecentSearch> mList;
    private Context mContext;
    private OnRecentSearchClickListener onRecentSearchClickListener;

    public RecentSearchAdapter(Context context, OnRecentSearchClickListener onRecentSearchClickListener) {
        mContext = context;
        this.onRecentSearchClickListener = onRecentSearchClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recent_search, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ModelRecentSearch recentSearch = mList.get(position);

        Date start = recentSearch.getStartDate();
        Date end = recentSearch.getEndDate();

        // If either date is missing, the range is dropped and only the query is shown.
        if (start != null && end != null) {
            final String startDate = DateUtils.convert(start);
            final String endDate = DateUtils.convert(end);
            // Produces the query, " - ", the start date, the localized "to", then the end date,
            // with spaces between them.
            holder.recentText.setText(
                    recentSearch.getQuery()
                            + " - "
                            + startDate
                            + " "
                            + mContext.getString(R.string.to)
                            + " " + endDate
            );
        }else{
            holder.recentText.setText(recentSearch.getQuery());
        }


        // The listener is set again on every bind so that it captures this position's item and not
        // that of the row the view last showed.
        holder.container.setOnClickListener(view -> {
            onRecentSearchClickListener.onRecentSearchClick(recentSearch);
        });
    }

    @Override
    public int getItemCount() {
        // Shows at most five rows. After setList reverses the list, these are the last five
        // entries of the list as it was passed in.
        return Math.min(mList.size(), 5);
    }

    public void setList(List<ModelRecentSearch> list) {
        // The caller's own list is reversed in place, not a copy, so the caller sees the new order
        // too; passing the same list twice flips it back.
        mList = list;
        Collections.reverse(mList);
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout container;
        private TextView recentText;

        public ViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.container);
            recentText = view.findViewById(R.id.recent_text);
        }
    }

    public interface OnRecentSearchClickListener {
        void onRecentSearchClick(ModelRecentSearch recentSearch);
    }
}
