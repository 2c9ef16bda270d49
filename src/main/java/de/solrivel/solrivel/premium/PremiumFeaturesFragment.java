/*
 * Shows one page describing a premium feature: an image, a title and a description chosen by a
 * position index. newInstance stores the index in the arguments bundle under "position".
 * onCreateView inflates the layout, and onViewCreated then reads the index back and sets the
 * matching resources. Because arguments survive fragment recreation, the page keeps its content.
 */
package de.solrivel.solrivel.premium;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.solrivel.solrivel.R;

public class PremiumFeaturesFragment extends Fragment {

    /**
     * Use this factory instead of the constructor. The framework recreates fragments through the
     * no-argument constructor, so the index must live in the arguments. Indexes 0 to 4 each select
     * a page.
     */
    public static PremiumFeaturesFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);

        PremiumFeaturesFragment fragment = new PremiumFeaturesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_premium_features, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ImageView ivPremiumFeature = view.findViewById(R.id.ivPremiumFeature);
        TextView tvPremiumFeatureTitle = view.findViewById(R.id.tvPremiumFeatureTitle);
        TextView tvPremiumFeatureDescription = view.findViewById(R.id.tvPremiumFeatureDescription);

        Bundle args = getArguments();
        // With no arguments or no "position" key, the index stays 0 and the first page is shown.
        int position = 0;
        if (args != null && args.containsKey("position")) {
            position = args.getInt("position");
        }
        // An index outside 0 to 4, such as 5, matches no case. The views then keep whatever the
        // layout itself defines.
        switch (position) {
            case 0:
                ivPremiumFeature.setImageResource(R.drawable.icon_buying_page_1);
                tvPremiumFeatureTitle.setText(R.string.hide_advertisement_title);
                tvPremiumFeatureDescription.setText(R.string.hide_advertisement_description);
                break;
            case 1:
                ivPremiumFeature.setImageResource(R.drawable.icon_buying_page_2);
                tvPremiumFeatureTitle.setText(R.string.change_location_title);
                tvPremiumFeatureDescription.setText(R.string.change_location_description);
                break;
            case 2:
                ivPremiumFeature.setImageResource(R.drawable.icon_buying_page_3);
                tvPremiumFeatureTitle.setText(R.string.change_search_radius_title);
                tvPremiumFeatureDescription.setText(R.string.change_search_radius_description);
                break;
            case 3:
                ivPremiumFeature.setImageResource(R.drawable.icon_buying_page_4);
                tvPremiumFeatureTitle.setText(R.string.reject_rejection_title);
                tvPremiumFeatureDescription.setText(R.string.reject_rejection_description);
                break;
            case 4:
                ivPremiumFeature.setImageResource(R.drawable.icon_buying_page_5);
                tvPremiumFeatureTitle.setText(R.string.unlimited_chats_title);
                tvPremiumFeatureDescription.setText(R.string.unlimited_chats_description);

        }
    }
}
