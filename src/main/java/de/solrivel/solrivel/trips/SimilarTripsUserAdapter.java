/*
 * Builds the card views for the swipe stack from a list of RestTrip, where an id of -1 marks a
 * slot for an ad and any other id a user card. Ad slots take ads from a separate list in rotation,
 * using a counter that persists across getView calls, so which ad appears depends on how many ad
 * views were built before, not on the slot's position. User cards show the photo, name and age,
 * and the mutual interest and friend counts, and open the user's profile when the details view is
 * tapped. Views are never recycled; every call inflates a fresh layout.
 */
package de.solrivel.solrivel.trips;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.models.RestAd;
import de.solrivel.solrivel.models.RestTrip;
import de.solrivel.solrivel.models.RestUser;
import de.solrivel.solrivel.profile.ProfileActivity;

import java.util.List;

public class SimilarTripsUserAdapter extends BaseAdapter {

    /**
     * An Activity rather than a plain Context, because the adapter needs its layout inflater and
     * starts activities from it.
     */
    private Activity mContext;
    /**
     * Index of the next ad to show. It wraps to 0 after the last one, so it stays in range as long
     * as the ads list does not shrink.
     */
    private int currentAdCounter;
    private List<RestTrip> mData;
    private List<RestAd> mAds;

    SimilarTripsUserAdapter(final List<RestTrip> data, Activity context, final List<RestAd> ads) {
        mData = data;
        mContext = context;
        currentAdCounter = 0;
        mAds = ads;
    }

    @Override
    public int getCount() {
        // Ads do not add to the count; they only fill slots already present in the trip list.
        return mData.size();
    }

    @Override
    public RestTrip getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The recycled view passed in is ignored and a new layout is inflated each time.
        RestTrip data = mData.get(position);
        View v;

        // An id of -1 marks an ad slot in the list
        if (data.getId() == -1) {
            v = mContext.getLayoutInflater().inflate(R.layout.match_ad_card, parent, false);

            // With no ads available, an ad slot still shows the empty ad layout.
            if (mAds != null && mAds.size() > 0) {
                // Cycle through the available ads
                final RestAd restAd = mAds.get(currentAdCounter++);
                if (currentAdCounter == mAds.size()) {
                    currentAdCounter = 0;
                }

                TextView tvAdTitle = v.findViewById(R.id.tvAdTitle);
                ImageView ivAd = v.findViewById(R.id.ivAd);
                tvAdTitle.setText(restAd.title);

                TextView tvAd = v.findViewById(R.id.tvAd);
                // Without a provider, the label keeps the text from the layout.
                if (restAd.provider != null) {
                    tvAd.setText(restAd.provider);
                }

                if (restAd.photo != null) {
                    // Only the first image source is loaded.
                    Picasso.with(mContext)
                            .load(restAd.photo.sources.get(0).source).into(ivAd);

                    final TextView tvCopyright = v.findViewById(R.id.tvCopyright);
                    // With both author and provider, the credit is HTML with the provider name
                    // underlined in white. With only an author, it is plain text. With no author,
                    // the label is left untouched.
                    if (restAd.photo.author != null) {
                        if (restAd.photo.provider != null) {
                            tvCopyright.setText(Html.fromHtml(String.format("Photo by %s on <u><font color=#ffffff>%s</font></u>",
                                    restAd.photo.author.name, restAd.photo.provider.name)));
                        } else {
                            tvCopyright.setText(String.format("Photo by %s", restAd.photo.author.name));
                        }
                    }
                }

                ivAd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // Opens the ad's url in whichever app handles ACTION_VIEW.
                        i.setData(Uri.parse(restAd.url));
                        mContext.startActivity(i);
                    }
                });
            }
        } else {
            final RestUser modelUser = data.getUser();
            v = mContext.getLayoutInflater().inflate(R.layout.match_user_card_new, parent, false);
            ImageView imageView = v.findViewById(R.id.ivProfileThumb);
            // fit() with centerInside() scales the picture into the view's size while keeping its
            // aspect ratio.
            Picasso.with(mContext)
                    .load(modelUser.getPicture())
                    .fit()
                    .centerInside()
                    .into(imageView);

            TextView textView = v.findViewById(R.id.tvMatchName);
            textView.setText(modelUser.getName() + ", " + modelUser.getAge());


            final View tripDetails = v.findViewById(R.id.tvTripDetails);
            tripDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ProfileActivity.class);
                    intent.putExtra("profile_id", modelUser.getId());
                    intent.putExtra("isTripsOpen", true);
                    Bundle bndlanimation = ActivityOptions.makeCustomAnimation(mContext, R.anim.enter_from_right_fragment, R.anim.exit_to_left_fragment).toBundle();
                    mContext.startActivity(intent, bndlanimation);
                }
            });
            TextView tvInterests = v.findViewById(R.id.tvInterests);
            TextView tvFriends = v.findViewById(R.id.tvFriends);
            // The counts are filled only when this layout contains both labels.
            if (tvInterests != null && tvFriends != null) {
                // Concatenating with an empty string passes text; setText with a bare int would be
                // read as a string resource id.
                tvInterests.setText("" + modelUser.getMutual_interests_count());
                tvFriends.setText("" + modelUser.getMutual_friends_count());
            }
        }
        return v;
    }
}
