/*
 * Binds a list of mutual friends to rows, each showing the friend's picture and first name. The
 * list passed to the constructor or to setDataSet is kept by reference, not copied, so changes the
 * caller makes to it show up after the next refresh.
 */
package de.solrivel.solrivel.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;
import de.solrivel.solrivel.R;
import de.solrivel.solrivel.models.RestFriends;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class ProfileMutualFriendsAdapter extends RecyclerView.Adapter<ProfileMutualFriendsAdapter.ItemViewHolder> {

    private List<RestFriends> mItems = new ArrayList<>();
    private final Context mContext;

    ProfileMutualFriendsAdapter(Context context, List<RestFriends> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    @NonNull
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mutual_friends_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {

        final RestFriends friend = mItems.get(position);

        // Made visible on every bind, whatever state a recycled row was left in.
        holder.clWhole.setVisibility(View.VISIBLE);

        // Picasso loads the picture fitted and center-cropped to the thumbnail, with corners
        // rounded at a 22-pixel radius and a 1-pixel margin.
        Picasso.with(mContext)
                .load(friend.getPicture())
                .fit()
                .centerCrop()
                .transform(new RoundedCornersTransformation(22, 1))
                .into(holder.ivThumb);
        holder.ivThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        holder.tvName.setText(friend.getFirst_name());
    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Replaces the whole list and redraws every row; there is no per-item change notification.
     */
    void setDataSet(final List<RestFriends> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once, so binding does not search the layout each time.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout clWhole;
        CircleImageView ivThumb;
        TextView tvName;

        ItemViewHolder(View itemView) {
            super(itemView);
            clWhole = itemView.findViewById(R.id.clWhole);
            ivThumb = itemView.findViewById(R.id.civThumb);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }


}
