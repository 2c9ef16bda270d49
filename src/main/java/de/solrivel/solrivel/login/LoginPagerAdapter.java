/*
 * Supplies four fixed intro pages to a ViewPager. Each page inflates the same layout and fills the
 * title, description and teaser image by position, and the image with id ivLoginSolrivel is
 * visible only on the first page. The inflated view is both added to the container and returned as
 * the page key, which is why isViewFromObject compares by identity and destroyItem removes the key
 * as a view.
 */
package de.solrivel.solrivel.login;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;

import de.solrivel.solrivel.R;

public class LoginPagerAdapter extends PagerAdapter
{
	LoginPagerAdapter()
	{

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		ConstraintLayout view;
		view = (ConstraintLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.pager_intro, container, false);

		ImageView ivLoginSolrivel = view.findViewById(R.id.ivLoginSolrivel);
		TextView tvLoginTitle = view.findViewById(R.id.tvLoginTitle);
		TextView tvLoginDescription = view.findViewById(R.id.tvLoginDescription);
		ImageView ivLoginImage = view.findViewById(R.id.ivLoginImage);

		// Positions run 0 to 3 to match getCount; page 3 uses the intro_text_3_other title.
		switch (position)
		{
			case 0:
				//Page 1
				ivLoginSolrivel.setVisibility(View.VISIBLE);

				tvLoginTitle.setText(R.string.intro_text_1);
				tvLoginDescription.setText(R.string.intro_desc_1);
				ivLoginImage.setImageDrawable(container.getContext().getDrawable(R.drawable.teaser_intro_page_1));
				break;

			case 1:
				//Page 2
				ivLoginSolrivel.setVisibility(View.GONE);

				tvLoginTitle.setText(R.string.intro_text_2);
				tvLoginDescription.setText(R.string.intro_desc_2);
				ivLoginImage.setImageDrawable(container.getContext().getDrawable(R.drawable.teaser_intro_page_2));
				break;

			case 2:
				//Page 3
				ivLoginSolrivel.setVisibility(View.GONE);

				tvLoginTitle.setText(R.string.intro_text_3_other);
				tvLoginDescription.setText(R.string.intro_desc_3);
				ivLoginImage.setImageDrawable(container.getContext().getDrawable(R.drawable.teaser_intro_page_3));
				break;

			case 3:
				//Page 4
				ivLoginSolrivel.setVisibility(View.GONE);

				tvLoginTitle.setText(R.string.intro_text_4);
				tvLoginDescription.setText(R.string.intro_desc_4);
				ivLoginImage.setImageDrawable(container.getContext().getDrawable(R.drawable.teaser_intro_page_4));

				break;

		}

		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	@Override
	public int getCount()
	{
		// Fixed page count; adding a page also needs a new case in instantiateItem.
		return 4;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public int getItemPosition(Object object)
	{
		// POSITION_NONE makes the ViewPager discard and rebuild every page whenever
		// notifyDataSetChanged is called.
		return POSITION_NONE;
	}
}
