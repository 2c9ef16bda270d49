/*
 * Turns the fragment's list of ActivityModel rows into RecyclerView items of three kinds: activity
 * rows, rotating ad cards and a full-screen empty placeholder. getItemViewType picks the kind from
 * the model and the index, and onBindViewHolder fills each holder to match. The around-me header
 * on item 0 shows the count set through refreshAroundMeItem. Ads supplied by addAds are shown in
 * turn: each bind of an ad slot takes the next ad, so which ad appears depends on the order of
 * binding, not on the position.
 */
package de.solrivel.solrivel.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;
import de.solrivel.solrivel.MainActivity;
import de.solrivel.solrivel.R;
import de.solrivel.solrivel.aroundMe.AroundMeActivity;
import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.models.RestAd;
import de.solrivel.solrivel.models.RestPictures;
import de.solrivel.solrivel.models.RestUser;
import de.solrivel.solrivel.premium.PremiumPurchaseActivity;
import de.solrivel.solrivel.profile.ProfileActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.ViewHolder> {

    public static final String ACTION_NAVIGATE_TO_SETTINGS = "actionNavigateToSettings";
    /**
     * View types returned by getItemViewType; TYPE_NO_PHOTO is never returned there.
     */
    private static final int TYPE_ACTIVITY = 2;
    private static final int TYPE_AD = 3;
    private static final int TYPE_EMPTY = 4;
    private static final int TYPE_NO_PHOTO = 5;
    /**
     * Set from the user's state in the constructor; only disableAroundMe turns it off afterwards.
     */
    private boolean shouldShowAroundMe = true;
    private List<ActivityModel> mList = new ArrayList<>();
    private Context context;
    private List<RestAd> ads;
    /**
     * Index of the next ad to show; it wraps back to 0 after the last ad.
     */
    private int currentAdCounter;
    /**
     * Number of nearby users from the fragment's around-me query; 0 until a result arrives.
     */
    private int aroundMeSize;
    private RestUser userModel;
    /**
     * Read once here, so a later change to the preference only takes effect in a new adapter.
     */
    private boolean hasGeneralAds;

    public ActivityAdapter(Context context, RestUser user) {
        this.context = context;
        // Stable ids come from getItemId, which returns the position itself.
        this.setHasStableIds(true);
        this.ads = new ArrayList<>();
        this.currentAdCounter = 0;
        this.aroundMeSize = 0;
        this.userModel = user;
        this.hasGeneralAds = Preferences.getInstance().getBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.HAS_GENERAL_ADS");
        // The around-me header is only configured for users whose state equals "verified".
        shouldShowAroundMe = user.getState().equals("verified");
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Holders are created only for the three types getItemViewType can return.
        switch (viewType) {
            case TYPE_ACTIVITY: {
                View view = LayoutInflater.from(context).inflate(R.layout.view_holder_activity, parent, false);
                return new ViewHolder(view, TYPE_ACTIVITY);
            }
            case TYPE_AD: {
                View view = LayoutInflater.from(context).inflate(R.layout.view_holder_ad, parent, false);
                return new ViewHolder(view, TYPE_AD);
            }
            case TYPE_EMPTY: {
                View view = LayoutInflater.from(context).inflate(R.layout.view_holder_empty, parent, false);
                return new ViewHolder(view, TYPE_EMPTY);
            }
        }
        return null;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Fetched before the switch, so every type, ads included, needs a model at this index.
        final ActivityModel model = mList.get(position);
        switch (getItemViewType(position)) {
            case TYPE_EMPTY:
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Makes the empty placeholder as tall as the screen. The screen size is read
                // through the window, which requires the context to be an Activity.
                params.height = metrics.heightPixels;
                holder.itemView.setLayoutParams(params);
                break;
            default:
                // Configure the Around me item
                if (shouldShowAroundMe) {
                    // The header shows only on the first item, and only when the user has
                    // around-me turned on; every other position hides it, which clears the state
                    // of recycled holders.
                    if (position == 0 && userModel.getPreferences().isAround_me()) {
                        holder.header.setVisibility(View.VISIBLE);
                    } else {
                        holder.header.setVisibility(View.GONE);
                    }
                    holder.header.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without the premium flag and with no users found, a tap opens the
                            // purchase screen. In every other case it opens the around-me screen
                            // with the count as an extra.
                            if (!Preferences.getInstance().getBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.PREMIUM") && aroundMeSize == 0) {
                                Intent i = new Intent(context, PremiumPurchaseActivity.class);
                                context.startActivity(i);
                                ((Activity) context).overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

                            } else {
                                Intent i = new Intent(context, AroundMeActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("aroundMeSize", aroundMeSize);
                                i.putExtras(bundle);
                                context.startActivity(i);
                            }
                        }
                    });
                }

                // Hidden headers keep their old text; only a visible header is refreshed.
                if (holder.header.getVisibility() == View.VISIBLE) {
                    // Show the number of users around me
                    String header = context.getString(R.string.no_tourlistas);
                    // With zero users the "no users" text is shown, and the change-location link
                    // appears only for premium users. Otherwise the count is shown, for example 4
                    // gives "4 " followed by the around-me string.
                    if (aroundMeSize == 0) {
                        holder.tvChangeLocation.setVisibility(Preferences.getInstance().getBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.PREMIUM") ? View.VISIBLE : View.GONE);
                    } else {
                        header = aroundMeSize + " " + context.getString(R.string.around_me_count);
                        holder.tvChangeLocation.setVisibility(View.GONE);
                    }
                    holder.tvAround.setText(header);
                }

                // Configure dynamic views
                switch (holder.getItemViewType()) {
                    case TYPE_ACTIVITY:
                        if (model != null && model.getSentence() != null) {
                            // The sentence is shown in uppercase, with the country name's
                            // character range, found in the original sentence, colored in the
                            // app's basic color.
                            Spannable spannable = new SpannableString(model.getSentence().toUpperCase());
                            int start = model.getSentence().indexOf(model.getCountryName());
                            if (start != -1) {
                                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.solrivelBasic)), start, start + model.getCountryName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            holder.sentence.setText(spannable, TextView.BufferType.SPANNABLE);
                            String dates = model.getStartDateDisplay() + " - " + model.getEndDateDisplay();
                            holder.dates.setText(dates);
                            holder.created.setText(model.getCreatedAt());
                            // The actor's picture is scaled to fit inside the round image view.
                            Picasso.with(context).load(model.getActorPicture()).fit().centerInside().into(holder.user);

                            holder.user.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, ProfileActivity.class);
                                    intent.putExtra("profile_id", model.getActor_id());

                                    ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.anim.enter_from_right_fragment, R.anim.exit_to_left_fragment);
                                    context.startActivity(intent, options.toBundle());
                                }
                            });

                            // A tap on the sentence only starts trip creation when the current
                            // user has at least one picture. It requires the context to be
                            // MainActivity.
                            holder.sentence.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    RestUser user = CurrentUserManager.getInstance().getUser(context.getCacheDir());
                                    List<RestPictures> pics = user.getPictures();
                                    if (pics == null || pics.isEmpty()) {
                                        return;
                                    }
                                    ((MainActivity) context).tryToCreateTrip(model);
                                }
                            });

                            holder.premiumIndicator.setVisibility(model.isActorPremium() ? View.VISIBLE : View.GONE);

                            // The divider is hidden on the last item and shown on the others.
                            if (position == mList.size() - 1) {
                                // For example, with 10 items only index 9 has its divider hidden.
                                holder.bottomView.setVisibility(View.GONE);
                            } else {
                                holder.bottomView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case TYPE_AD:
                        // With no ads loaded, the ad card keeps whatever its layout or a recycled
                        // binding shows.
                        if (ads.size() > 0) {
                            // Example with 3 ads: successive ad binds show ads 0, 1, 2, 0, and so
                            // on, because the counter resets when it reaches the size.
                            final RestAd ad = ads.get(currentAdCounter);
                            currentAdCounter++;
                            if (currentAdCounter == ads.size()) {
                                currentAdCounter = 0;
                            }
                            holder.adTitle.setText(ad.title);
                            if (ad.photo != null) {
                                // Loads the last entry of the photo's source list.
                                Picasso.with(context).load(ad.photo.sources.get(ad.photo.sources.size() - 1).source).into(holder.adImage);
                            }
                            // A tap opens the ad's URL with an ACTION_VIEW intent.
                            holder.container.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String url = ad.url;
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    context.startActivity(i);
                                }
                            });
                        }
                        break;
                }
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions rather than particular rows.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        ActivityModel model = mList.get(position);
        // An object id of -1 marks the empty placeholder; this test comes first, so such a row is
        // never treated as an ad.
        if (model.getObjectId() == -1) {
            return TYPE_EMPTY;
        } else if (position % 6 == 0 && !userModel.getFeatures().isPremium() && hasGeneralAds) {
            return TYPE_AD;
        } else {
            return TYPE_ACTIVITY;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void disableAroundMe() {
        shouldShowAroundMe = false;
    }

    public void addList(List<ActivityModel> models) {
        // Stores the caller's list itself, so later changes the fragment makes to it show up on
        // the next redraw.
        this.mList = models;
        notifyDataSetChanged();
    }

    public void addAds(List<RestAd> ads) {
        // Resetting the counter keeps it within bounds when the new list is shorter than the old
        // one.
        this.ads = ads;
        // The counter indexed the old list, which may have been longer.
        this.currentAdCounter = 0;
        notifyDataSetChanged();
    }

    public void refreshAroundMeItem(int size) {
        // Redraws all items so the header on item 0 picks up the new count.
        this.aroundMeSize = size;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        int type;
        ConstraintLayout header;
        TextView tvAround;
        ImageView ivAroundMe;
        TextView tvChangeLocation;
        TextView adTitle;
        CircleImageView adImage;
        ConstraintLayout container;
        CircleImageView user;
        TextView sentence, dates, created;
        ImageView premiumIndicator;
        View bottomView;

        /**
         * The header views are looked up for every type. Fields for the other type stay null, so a
         * holder may only be bound as the type it was created for.
         */
        ViewHolder(View itemView, int type) {
            super(itemView);
            this.type = type;
            header = itemView.findViewById(R.id.header);
            tvAround = itemView.findViewById(R.id.tvAround);
            ivAroundMe = itemView.findViewById(R.id.ivAroundMe);
            tvChangeLocation = itemView.findViewById(R.id.tvChangeLocation);
            switch (type) {
                case TYPE_AD:
                    adTitle = itemView.findViewById(R.id.tvAdTitle);
                    adImage = itemView.findViewById(R.id.ivAd);
                    container = itemView.findViewById(R.id.container);
                    break;
                default:
                    user = itemView.findViewById(R.id.civAroundUser);
                    sentence = itemView.findViewById(R.id.tvAroundSentence);
                    dates = itemView.findViewById(R.id.tvAroundDates);
                    created = itemView.findViewById(R.id.tvAroundCreated);
                    premiumIndicator = itemView.findViewById(R.id.premuimIndicator);
                    bottomView = itemView.findViewById(R.id.bottomView);
                    break;
            }
        }
    }
}
