/*
 * Lists photo models as rounded thumbnails in a RecyclerView and lets the user pick one for a
 * picture slot. Images load through Picasso. Tapping a thumbnail hands the model and the slot
 * index given at construction to ProfileGalleryFragment.replaceSlot and then dismisses that
 * fragment. setDataSet swaps in a new list.
 */
package de.solrivel.solrivel.profile;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.profile.models.FacebookPhotoModel;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class ProfileGalleryAdapter extends RecyclerView.Adapter<ProfileGalleryAdapter.ItemViewHolder> {

    private ArrayList<FacebookPhotoModel> mItems = new ArrayList<>();
    private final Context mContext;
    /**
     * Slot index passed back unchanged to replaceSlot; this adapter does not interpret it.
     */
    private int mArraySlot;
    private ProfileGalleryFragment mFragment;

    ProfileGalleryAdapter(Context context, ArrayList<FacebookPhotoModel> dataSet, int arraySlot, ProfileGalleryFragment fragment) {
        mContext = context;
        mItems = dataSet;
        mArraySlot = arraySlot;
        mFragment = fragment;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        final View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.profile_gallery_item, viewGroup, false);
        return new ItemViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        final FacebookPhotoModel model = mItems.get(position);
        // Hidden on every bind, so the command button never shows in this list, recycled rows
        // included.
        holder.ivCommand.setVisibility(View.GONE);

        // Fit and center-crop run before the corner transformation, so the rounding applies to the
        // cropped thumbnail.
        Picasso.with(mContext)
                .load(mItems.get(position).getmSource())
                .fit()
                .centerCrop()
                .transform(new RoundedCornersTransformation(22,1))
                .into(holder.ivThumb);

        // The click captures this position's model, so a recycled row always picks the photo it
        // currently shows.
        holder.ivThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFragment.replaceSlot(mArraySlot,model);
                mFragment.dismiss();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Holds the caller's list rather than a copy and redraws every row.
     */
    void setDataSet(ArrayList<FacebookPhotoModel> dataSet) {
        mItems = dataSet;
        notifyDataSetChanged();
    }

    /**
     * Caches the row views. It turns light grey while an item touch helper selects the row and
     * clears to transparent afterwards.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        public final ConstraintLayout llWhole;
        ImageView ivThumb;
        ImageView ivCommand;

        ItemViewHolder(View itemView) {
            super(itemView);

            llWhole = itemView.findViewById(R.id.llWhole);
            ivThumb = itemView.findViewById(R.id.ivThumb);
            ivCommand = itemView.findViewById(R.id.ivCommandButton);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }
    }
}
