/*
 * Shows a list of NavigationMenuItemModel entries as RecyclerView rows and highlights the row at
 * selectedPosition with the selected background colour, active icon and active arrow. Every other
 * row gets a bordered background and the normal icon. A row click or a call to selectItem stores
 * the new position and rebinds every row through notifyDataSetChanged, so at most one row is
 * highlighted. A click also passes the view and position to the listener given to
 * setOnItemClickListner, which must be set before the first click.
 */
package de.solrivel.solrivel.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.solrivel.solrivel.R;

import java.util.ArrayList;

public class NavigationMenuAdapter extends RecyclerView.Adapter<NavigationMenuAdapter.NavigationMenuHolder> {

    private Context mContext;
    private ArrayList<NavigationMenuItemModel> dataSet;
    private NavigationMenuAdapter.OnItemClickListner onItemClickListner;
    /**
     * Starts at 1, so the second row is highlighted until something else is chosen. A list with
     * fewer than two rows, or any position out of range, shows no highlighted row.
     */
    private int selectedPosition = 1;

    public interface OnItemClickListner {
        void onItemClickListner(View view, int position);
    }

    static class NavigationMenuHolder extends RecyclerView.ViewHolder {
        TextView tvLabel;
        ImageView ivIcon, ivDot, ivArrow;
        RelativeLayout llHolder;

        NavigationMenuHolder(View itemView) {
            super(itemView);
            tvLabel = itemView.findViewById(R.id.tvLabel);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            ivDot = itemView.findViewById(R.id.ivNavListDot);
            ivArrow = itemView.findViewById(R.id.ivArrow);
            llHolder = itemView.findViewById(R.id.llWhole);
        }
    }

    public NavigationMenuAdapter(ArrayList<NavigationMenuItemModel> data, Context context) {
        this.dataSet = data;
        this.mContext = context;
    }

    @NonNull
    @Override
    public NavigationMenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_menu_item, parent, false);
        return new NavigationMenuHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NavigationMenuHolder holder, final int position) {
        final NavigationMenuItemModel model = dataSet.get(position);
        // The label must be non-null. toUpperCase uses the default locale.
        holder.tvLabel.setText(model.getmLabel().toUpperCase());

        // Both branches set the same four properties because holders are recycled. A branch that
        // skipped one would keep the look of the row the holder last showed.
        if (position == selectedPosition) {
            holder.llHolder.setBackgroundColor(ContextCompat.getColor(mContext, R.color.nav_menu_item_selected));
            holder.tvLabel.setTextColor(ContextCompat.getColor(mContext, R.color.nav_menu_item_bckg));
            holder.ivIcon.setImageDrawable(model.getmIconActive());
            holder.ivArrow.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_action_arrow_active));
        } else {
            holder.llHolder.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bordered_menu_item));
            holder.tvLabel.setTextColor(ContextCompat.getColor(mContext, R.color.nav_menu_text));
            holder.ivIcon.setImageDrawable(model.getmIcon());
            holder.ivArrow.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_action_arrow));
        }

        // Visibility is set in both cases for the same recycling reason. GONE also frees the dot's
        // space.
        if (model.isEnabledDot()) {
            holder.ivDot.setVisibility(View.VISIBLE);
        } else {
            holder.ivDot.setVisibility(View.GONE);
        }

        holder.llHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured at bind time. The selection is stored and the rows
                // rebound before the listener runs, so a listener that calls selectItem overrides
                // this choice.
                selectedPosition = position;
                notifyDataSetChanged();
                onItemClickListner.onItemClickListner(view, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    public void setOnItemClickListner(NavigationMenuAdapter.OnItemClickListner onItemClickListner) {
        this.onItemClickListner = onItemClickListner;
    }

    /**
     * Changes the highlight without calling the click listener, for selection set from code.
     */
    public void selectItem(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }
}
