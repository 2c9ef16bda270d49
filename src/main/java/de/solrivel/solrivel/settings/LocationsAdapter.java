/*
 * Shows saved places in a RecyclerView, and each row can be swiped open to reveal a delete button.
 * It works directly on the list passed to the constructor, so changes here are seen by whoever
 * else holds that list. At most one place ends up flagged selected and one flagged current, and
 * the current place is swapped to index 0. Tapping a row selects it and tells the listener.
 * Deleting removes the row, deletes the place through the content provider, then tells the
 * listener.
 */
package de.solrivel.solrivel.settings;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.db.ProviderContract;
import de.solrivel.solrivel.models.ModelPlace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocationsAdapter extends RecyclerView.Adapter<LocationsAdapter.ViewHolder>
{
    private List<ModelPlace> locations;
    private ViewBinderHelper viewBinderHelper;
    private OnLocationItemClickListener listener;

    /**
     * Keeps the list reference rather than a copy. One ViewBinderHelper serves every row so the
     * swipe state follows the place and not the recycled holder.
     */
    LocationsAdapter(List<ModelPlace> locs)
    {
        locations = locs;
        viewBinderHelper = new ViewBinderHelper();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_location, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Resources resources = holder.itemView.getContext().getResources();
        final ModelPlace location = locations.get(position);

        // Keys the swipe state by place id, so the open or closed state stays with each place when
        // holders are reused.
        viewBinderHelper.bind(holder.swipeRevealLayout, location.getId());

        if (location.isCurrent())
        {
            // The current-location row cannot be dragged open, so its delete button cannot be
            // reached.
            holder.swipeRevealLayout.setLockDrag(true);
            holder.ivLocation.setImageDrawable(resources.getDrawable(R.drawable.icon_current_location));
            holder.ivLocation.setColorFilter(null);
            holder.tvLocationTitle.setText(R.string.my_current_location);
            holder.tvLocationTitle.setTextColor(resources.getColor(R.color.settings_grey));
            holder.tvLocationDescription.setText(location.getAddress());
            // Every view property set in one branch is also set in the other, because a recycled
            // holder keeps whatever the last binding left.
            holder.tvLocationDescription.setTypeface(null, Typeface.BOLD);
            holder.tvLocationDescription.setTextColor(resources.getColor(R.color.settings_blue));
        }
        else
        {
            holder.swipeRevealLayout.setLockDrag(false);
            holder.ivLocation.setImageDrawable(resources.getDrawable(R.drawable.icon_airplne_badge));
            holder.ivLocation.setColorFilter(resources.getColor(R.color.settings_blue));
            holder.tvLocationTitle.setText(location.getName());
            holder.tvLocationTitle.setTextColor(resources.getColor(R.color.settings_blue));
            holder.tvLocationDescription.setText(location.getAddress());
            holder.tvLocationDescription.setTypeface(null, Typeface.NORMAL);
            holder.tvLocationDescription.setTextColor(resources.getColor(R.color.settings_grey));
        }

        holder.ivLocationSelected.setVisibility((location.isSelected()) ? View.VISIBLE : View.GONE);

        holder.clLocationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the live position rather than the captured `position`, which is stale once
                // rows are removed or moved.
                int position = holder.getAdapterPosition();
                setSelectedLocation(position);

                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.OnAddItem(position);
                }
            }
        });

        holder.flDeleteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the row at its current position. The provider delete uses the id
                // captured when the row was bound. A row already removed has no position and
                // is left alone.
                int removedPosition = holder.getAdapterPosition();
                if (removedPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                locations.remove(removedPosition);
                notifyItemRemoved(removedPosition);

                // The id comes from the ModelPlace captured at bind time, so it still names the
                // removed place after positions shift.
                holder.itemView.getContext().getContentResolver().delete(ProviderContract.Places.buildUri(location.getId()), null, null);

                if (listener != null) {
                    listener.OnDelItem(removedPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    /**
     * Adds a place only when no held place has the same id. Its selected or current flag is then
     * applied at its position, whether it was new or already present. Example: with [A, B] and a
     * current B, B becomes the only current place and moves to index 0, giving [B, A].
     */
    public void addToAdapter(ModelPlace location) {
        boolean isNew = true;
        for (int i = 0; i < locations.size(); i++) {
            if (locations.get(i).getId().equals(location.getId())) {
                isNew = false;
                break;
            }
        }

        if (isNew) {
            locations.add(location);
        }

        // The place is always in the list by this point, because it was either found above or just
        // added, so the default of 0 is never used.
        int itemPosition = 0;
        for (int i = 0; i < locations.size(); i++) {
            if (location.getId().equals(locations.get(i).getId())) {
                itemPosition = i;
                break;
            }
        }

        // Selection is applied before the swap in setCurrentLocation. The flags live on the
        // objects, so they move with them.
        if (location.isSelected()) {
            setSelectedLocation(itemPosition);
        }

        if (location.isCurrent()) {
            setCurrentLocation(itemPosition);
        }

        notifyDataSetChanged();
    }

    /**
     * Each incoming place is compared by id only against the places already held. The places that
     * pass are appended in their incoming order, and their selected and current flags are left
     * unchanged.
     */
    public void addToAdapter(List<ModelPlace> locations) {
        List<ModelPlace> newLocations = new ArrayList<>();

        for (int i = 0; i < locations.size(); i++) {
            ModelPlace location = locations.get(i);

            boolean isNew = true;
            for (int j = 0; j < this.locations.size(); j++) {
                if (this.locations.get(j).getId().equals(location.getId())) {
                    isNew = false;
                    break;
                }
            }

            if (isNew) {
                newLocations.add(location);
            }
        }

        this.locations.addAll(newLocations);
        notifyDataSetChanged();
    }

    /**
     * Sets the selected flag on the item at pos and clears it on every other item. A pos outside
     * the list clears them all.
     */
    private void setSelectedLocation(int pos) {
        for (int i = 0; i < locations.size(); i++) {
            locations.get(i).setSelected((pos == i));
        }

        notifyDataSetChanged();
    }

    /**
     * Marks only the item at pos as current, then swaps it with index 0 so it is shown first.
     * Example: [A, B, C] with pos 2 becomes [C, B, A]. pos must be a valid index, or the swap
     * throws.
     */
    private void setCurrentLocation(int pos) {
        for (int i = 0; i < locations.size(); i++) {
            locations.get(i).setCurrent((pos == i));
        }

        Collections.swap(locations, 0, pos);
        notifyDataSetChanged();
    }

    /**
     * Returns the first place flagged selected, or null when none is.
     */
    protected ModelPlace getSelectedLocation() {
        for (int i = 0; i < locations.size(); i++) {
            if (locations.get(i).isSelected()) {
                return locations.get(i);
            }
        }

        return null;
    }

    public void setOnLocationItemClickListener(OnLocationItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the row's views once per inflated layout so binding does not search for them again.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView ivLocation, ivLocationSelected;
        private TextView tvLocationTitle, tvLocationDescription;
        private SwipeRevealLayout swipeRevealLayout;
        private FrameLayout flDeleteContainer;
        private ConstraintLayout clLocationContainer;

        public ViewHolder(View itemView)
        {
            super(itemView);

            ivLocation = itemView.findViewById(R.id.ivLocation);
            ivLocationSelected = itemView.findViewById(R.id.ivLocationSelected);
            tvLocationTitle = itemView.findViewById(R.id.tvLocationTitle);
            tvLocationDescription = itemView.findViewById(R.id.tvLocationDescription);
            swipeRevealLayout = itemView.findViewById(R.id.swipeRevealLayout);
            flDeleteContainer = itemView.findViewById(R.id.flDeleteContainer);
            clLocationContainer = itemView.findViewById(R.id.clLocationContainer);
        }
    }

    /**
     * Both methods receive adapter positions. For OnDelItem, the position is where the row was
     * before it was removed.
     */
    public interface OnLocationItemClickListener {
        void OnAddItem(int itemPosition);
        void OnDelItem(int itemPosition);
    }
}
