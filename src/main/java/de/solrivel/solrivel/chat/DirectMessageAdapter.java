/*
 * Binds RestRelationship items into rows that show the user's picture, name, age and message, with
 * yes and no buttons. Both buttons forward the row's model to a DirectCallback and call
 * enableDisableAll(true). That sets each item's not-enabled flag and rebinds, so every row is
 * dimmed and locked until the callback owner calls enableDisableAll(false). This per-item flag is
 * the only state the adapter shares with its caller. Tapping the thumbnail opens the user's
 * profile.
 */
package de.solrivel.solrivel.chat;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.models.RestRelationship;
import de.solrivel.solrivel.profile.ItemTouchHelperViewHolder;
import de.solrivel.solrivel.profile.ProfileActivity;

import java.util.ArrayList;
import java.util.List;

public class DirectMessageAdapter extends RecyclerView.Adapter<DirectMessageAdapter.ItemViewHolder> {

    private final Context mContext;
    /**
     * The constructor replaces this with the caller's list by reference, so the adapter and its
     * caller work on one list.
     */
    private List<RestRelationship> mItems = new ArrayList<>();
    private DirectCallback mCallback;

    /**
     * Also reacts to ItemTouchHelperViewHolder selection: the row turns light gray while selected
     * and transparent when cleared.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public final ConstraintLayout llWhole;
        ImageView ivThumb;
        TextView tvLabel;
        TextView tvCount;
        ImageView ivLocal;
        ImageView ivRelationshipYes;
        ImageView ivRelationshipNo;
        TextView tvRelationshipDesc;

        ItemViewHolder(View itemView) {
            super(itemView);
            llWhole = itemView.findViewById(R.id.llWhole);
            ivThumb = itemView.findViewById(R.id.ivThumb);
            tvLabel = itemView.findViewById(R.id.tvNameAge);
            tvCount = itemView.findViewById(R.id.tvCount);
            ivLocal = itemView.findViewById(R.id.ivLocal);
            ivRelationshipNo = itemView.findViewById(R.id.ivRelationshipNo);
            ivRelationshipYes = itemView.findViewById(R.id.ivRelationshipYes);
            tvRelationshipDesc = itemView.findViewById(R.id.tvRelationshipDesc);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    DirectMessageAdapter(Context context, List<RestRelationship> items, DirectCallback callback) {
        this.mContext = context;
        this.mItems = items;
        this.mCallback = callback;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.direct_message_item, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        final RestRelationship model = mItems.get(position);

        // A disabled row is dimmed to 40% opacity with both buttons disabled. It is still bound to
        // its own item below, since a recycled holder may have shown another one.
        if (!model.isNotEnabled()) {
            holder.llWhole.setAlpha(1);
            holder.llWhole.setEnabled(true);

            holder.ivRelationshipYes.setEnabled(true);
            holder.ivRelationshipNo.setEnabled(true);
        } else {
            holder.llWhole.setAlpha(0.4f);
            holder.llWhole.setEnabled(false);

            holder.ivRelationshipYes.setEnabled(false);
            holder.ivRelationshipNo.setEnabled(false);
        }

        // Name and age go to separate views. A user aged 27 yields the label "<name>," and the
        // count "27".
        String nameAgeString = model.getUser().getName() + ",";
        holder.tvLabel.setText(nameAgeString);

        holder.tvCount.setText(String.valueOf(model.getUser().getAge()));

        holder.tvRelationshipDesc.setText(model.getMessage());
        // fit and centerCrop scale the picture to fill the thumbnail view and crop whatever
        // overflows.
        Picasso.with(mContext).load(model.getUser().getPicture()).fit().centerCrop().into(holder.ivThumb);

        //region Listeners
        holder.ivThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mContext, ProfileActivity.class);
                i.putExtra("profile_id", model.getUser().getId());
                // The profile slides in from the right while this screen slides out to the left.
                Bundle bundle = ActivityOptions.makeCustomAnimation(mContext, R.anim.enter_from_right_fragment, R.anim.exit_to_left_fragment).toBundle();
                mContext.startActivity(i, bundle);
            }
        });

        holder.ivRelationshipYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows are locked before the callback runs, so a second tap cannot start another
                // request while this one is pending.
                enableDisableAll(true);
                mCallback.clickedYes(model);
            }
        });

        holder.ivRelationshipNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here the callback runs first, but it only starts a thread, so the rows are still
                // locked in the same click handler.
                mCallback.clickedNo(model);
                enableDisableAll(true);
            }
        });
        //endregion

    }

    /**
     * true marks every item not enabled (dimmed, buttons off) and false turns them all back on;
     * notifyDataSetChanged rebinds every row so the change shows at once.
     */
    void enableDisableAll(boolean value) {
        for (RestRelationship item: mItems) {
            item.setNotEnabled(value);
        }
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * There is no bounds check, so position must come from a bound row.
     */
    public RestRelationship getItem(int position) {
        return mItems.get(position);
    }

    interface DirectCallback {
        void clickedYes(RestRelationship relModel);
        void clickedNo(RestRelationship relModel);
    }
}
