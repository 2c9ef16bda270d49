/*
 * Shows photo albums in a RecyclerView, each row with its name, photo count and cover image loaded
 * through Picasso. No click handling is set here, so callers map a position back to its album
 * through getItem. setDataSet replaces the list and redraws all rows.
 */
package de.solrivel.solrivel.profile;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.profile.models.FacebookAlbumModel;

import java.util.ArrayList;

public class ProfileGalleryAlbumAdapter extends RecyclerView.Adapter<ProfileGalleryAlbumAdapter.ItemViewHolder> {

    private ArrayList<FacebookAlbumModel> mItems = new ArrayList<>();
    private final Context mContext;



    ProfileGalleryAlbumAdapter(Context context, ArrayList<FacebookAlbumModel> dataSet) {
        mContext = context;
        mItems = dataSet;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        final View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.profile_album_item, viewGroup, false);
        return new ItemViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        FacebookAlbumModel model = mItems.get(position);
        holder.tvLabel.setText(model.getmName());
        // The count is turned into a String first, because setText with an int would look it up as
        // a resource id.
        holder.tvCount.setText(String.valueOf(model.getmCount()));

        Picasso.with(mContext)
                .load(model.getmCoverUrl())
                .fit()
                .centerCrop()
                .into(holder.ivThumb);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Keeps the caller's list itself and redraws every row.
     */
    void setDataSet(ArrayList<FacebookAlbumModel> dataSet) {
        mItems = dataSet;
        notifyDataSetChanged();
    }

    /**
     * Throws for a position outside the list, so callers should pass an adapter position from a
     * bound row.
     */
    public FacebookAlbumModel getItem(int position){
        return  mItems.get(position);
    }

    /**
     * Caches the row views. It turns light grey while an item touch helper selects the row and
     * clears to transparent afterwards.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        public final ConstraintLayout llWhole;
        ImageView ivThumb;
        TextView tvLabel;
        TextView tvCount;

        ItemViewHolder(View itemView) {
            super(itemView);

            llWhole = itemView.findViewById(R.id.llWhole);
            ivThumb = itemView.findViewById(R.id.ivThumb);
            tvLabel = itemView.findViewById(R.id.tvAlbumLabel);
            tvCount = itemView.findViewById(R.id.tvCount);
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
