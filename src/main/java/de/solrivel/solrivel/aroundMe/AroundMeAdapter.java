/*
 * Binds around-me users to list rows showing name, age, a Picasso-loaded photo, a marker for local
 * users and a chat button. Whether the chat button appears is decided once, at construction, by
 * whether the cached current user's state equals "verified", so a later change in that state needs
 * a new adapter. The activity replaces the rows through setDataSet and reads a tapped row back
 * through getItem.
 */
package de.solrivel.solrivel.aroundMe;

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
import de.solrivel.solrivel.chat.DirectChatActivity;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.profile.ItemTouchHelperViewHolder;
import de.solrivel.solrivel.utils.StringUtils;

import java.util.ArrayList;

public class AroundMeAdapter extends RecyclerView.Adapter<AroundMeAdapter.ItemViewHolder> {

    private ArrayList<AroundMeUserModel> mItems = new ArrayList<>();
    private final Context mContext;
    /**
     * Fixed in the constructor and read on every bind to show or hide the chat button.
     */
    private boolean mIsVerified = false;

    static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public final ConstraintLayout llWhole;
        ImageView ivThumb;
        TextView tvLabel;
        TextView tvCount;
        ImageView ivLocal;
        ImageView addContact;

        ItemViewHolder(View itemView) {
            super(itemView);
            llWhole = itemView.findViewById(R.id.llWhole);
            ivThumb = itemView.findViewById(R.id.ivThumb);
            tvLabel = itemView.findViewById(R.id.tvAlbumLabel);
            tvCount = itemView.findViewById(R.id.tvCount);
            ivLocal = itemView.findViewById(R.id.ivLocal);
            addContact = itemView.findViewById(R.id.ivAddContact);
        }

        @Override
        public void onItemSelected() {
            // Highlight while selected.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        /**
         * Restores the transparent background after the highlight shown while the item was
         * selected.
         */
        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    AroundMeAdapter(Context context, ArrayList<AroundMeUserModel> items) {
        mContext = context;
        mItems = items;
        mIsVerified = StringUtils.isEqual(CurrentUserManager.getInstance().getUser(mContext.getCacheDir()).getState(), "verified");
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.around_me_item, viewGroup, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
        final AroundMeUserModel model = mItems.get(position);

        viewHolder.tvLabel.setText(model.getName());
        viewHolder.tvCount.setText(String.valueOf(model.getAge()));
        Picasso.with(mContext).load(model.getPicture()).fit().centerCrop().into(viewHolder.ivThumb);

        // INVISIBLE rather than GONE keeps the row layout the same whether or not the marker
        // shows.
        if (model.isLocal()) {
            viewHolder.ivLocal.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivLocal.setVisibility(View.INVISIBLE);
        }

        if (mIsVerified) {
            viewHolder.addContact.setVisibility(View.VISIBLE);

            // A new listener is set on each bind and captures this row's model, so a recycled view
            // opens the chat for the user it currently shows.
            viewHolder.addContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chat screen receives the user's name and uuid, the latter under the
                    // "udid" extra key, and fades in.
                    final Intent chatIntent = new Intent(mContext, DirectChatActivity.class);
                    chatIntent.putExtra("name", model.getName());
                    chatIntent.putExtra("udid", model.getUuid());

                    Bundle bundle = ActivityOptions.makeCustomAnimation(
                            mContext,
                            R.anim.fade_in,
                            R.anim.fade_out
                    ).toBundle();

                    mContext.startActivity(chatIntent, bundle);
                }
            });
        } else {
            viewHolder.addContact.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Keeps the given list by reference and redraws every row.
     */
    void setDataSet(ArrayList<AroundMeUserModel> items) {
        this.mItems = items;
        notifyDataSetChanged();
    }

    /**
     * Reads straight from the list, so a position outside 0..size-1 throws.
     */
    public AroundMeUserModel getItem(int position) {
        return mItems.get(position);
    }
}
