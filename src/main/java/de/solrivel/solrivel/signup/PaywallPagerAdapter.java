/*
 * Supplies a ViewPager with six paywall pages, all inflated from one layout and filled by position
 * with their own title, description and icon. Only page 0 shows the background image.
 * instantiateItem attaches each page to the container itself and returns the page view as its key.
 * isViewFromObject compares that key by identity, and destroyItem removes it again.
 * getItemPosition reports every page as gone, so a data-set change rebuilds all pages instead of
 * reusing them.
 */
package de.solrivel.solrivel.signup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;

import de.solrivel.solrivel.R;

public class PaywallPagerAdapter extends PagerAdapter {

    /**
     * Package-private and empty, because the adapter keeps no state and every page depends only on
     * its position.
     */
    PaywallPagerAdapter() {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int pos) {
        Context context = container.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false so that the view is added only once, explicitly,
        // further down; the cast relies on the layout's root being a ConstraintLayout.
        ConstraintLayout layout = (ConstraintLayout) inflater.inflate(R.layout.pager_paywall, container, false);
        ImageView background = layout.findViewById(R.id.paywall_background);
        ImageView icon = layout.findViewById(R.id.paywall_icon);
        TextView title = layout.findViewById(R.id.paywall_title);
        TextView description = layout.findViewById(R.id.paywall_description);

        // A position outside 0 to 5 matches no case and keeps the layout's default content. The
        // icon numbering is shifted: page 0 uses icon 6, page 1 uses icon 1, and so on up to page
        // 5 with icon 5.
        switch (pos) {
            case 0:
                background.setVisibility(View.VISIBLE);
                title.setText(R.string.paywall_title_1);
                description.setText(R.string.paywall_description_1);
                icon.setImageDrawable(container.getContext().getDrawable(R.drawable.icon_buying_page_6));
                break;
            case 1:
                background.setVisibility(View.GONE);
                title.setText(R.string.paywall_title_2);
                description.setText(R.string.paywall_description_2);
                icon.setImageDrawable(container.getContext().getDrawable(R.drawable.icon_buying_page_1));
                break;
            case 2:
                background.setVisibility(View.GONE);
                title.setText(R.string.paywall_title_3);
                description.setText(R.string.paywall_description_3);
                icon.setImageDrawable(container.getContext().getDrawable(R.drawable.icon_buying_page_2));
                break;
            case 3:
                background.setVisibility(View.GONE);
                title.setText(R.string.paywall_title_4);
                description.setText(R.string.paywall_description_4);
                icon.setImageDrawable(container.getContext().getDrawable(R.drawable.icon_buying_page_3));
                break;
            case 4:
                background.setVisibility(View.GONE);
                title.setText(R.string.paywall_title_5);
                description.setText(R.string.paywall_description_5);
                icon.setImageDrawable(container.getContext().getDrawable(R.drawable.icon_buying_page_4));
                break;
            case 5:
                background.setVisibility(View.GONE);
                title.setText(R.string.paywall_title_6);
                description.setText(R.string.paywall_description_6);
                icon.setImageDrawable(container.getContext().getDrawable(R.drawable.icon_buying_page_5));
                break;
        }


        // The pager expects instantiateItem to add the view itself, and the returned layout then
        // serves as the page key.
        container.addView(layout);

        return layout;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE on every call makes notifyDataSetChanged destroy and re-create
        // all pages.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because the key returned by instantiateItem is the view
        // itself.
        return view == object;
    }

    @Override
    public int getCount() {
        // Must match the six switch cases, so changing one means changing the other.
        return 6;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Casting the key back to a View is valid because instantiateItem returned the layout as
        // the key.
        container.removeView((View) object);
    }
}
