/*
 * Shows the current user's own profile: a swipeable picture pager with dot indicators, the name
 * with age, location, about-me text, preference labels, a verification badge and the spoken
 * languages as chips. onCreateView fills the fixed parts from the cached user of
 * CurrentUserManager and builds the language chips. onResume rebuilds the pager and the indicators
 * on every resume and hides the action bar, which onStop shows again. When the user has no known
 * languages, a dialog is posted asking for them, and its callback opens ProfileOptionsFragment
 * scrolled to the languages. The indicator fields are shared between initIndicators, its layout
 * listener and its page listener.
 */
package de.solrivel.solrivel.profile;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.managers.StorageManager;
import de.solrivel.solrivel.models.ModelLanguage;
import de.solrivel.solrivel.models.RestPictures;
import de.solrivel.solrivel.models.RestUser;
import de.solrivel.solrivel.trips.MatchTripActivity;
import de.solrivel.solrivel.utils.StringUtils;
import de.solrivel.solrivel.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;

import me.codeboy.android.filterflowlayout.FilterFlowLayout;

/**
 * Implements AskLanguageCallback so that the language dialog, which gets this fragment as its
 * target, can call OnEditLanguage.
 */
public class ProfileFragment extends Fragment implements AskLanguageDialogFragment.AskLanguageCallback {
    private static final String TAG = "ProfileFragment";

    private ViewPager mViewPager;
    private View mView;

    private ArrayList<ImageView> mPageIndicators = new ArrayList<>();

    /**
     * True once the layout listener has measured the dot positions; initIndicators resets it so
     * that every rebuild measures again.
     */
    private boolean mIsCounted = false;
    /**
     * X and Y of the first inactive dot, which is the origin for the active dot.
     */
    private float mX;
    private float mY;
    /**
     * Horizontal distance between two neighbouring dots. The active dot sits at mX + mDX * page,
     * so every page maps to mX until this has been measured.
     */
    private float mDX;
    /**
     * Page used to place the active dot when the layout listener first measures; initIndicators
     * sets it to 0.
     */
    private int mPosition;

    public ProfileFragment() {
    }

    /**
     * Gives the fragment an empty argument bundle; nothing in this class reads from it.
     */
    public static ProfileFragment newInstance() {
        Bundle args = new Bundle();
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the pages, the dot count and the tracking event follow the
        // cached pictures each time the profile is shown.
        super.onResume();
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
        ArrayList<String> pics = new ArrayList<>();
        mViewPager.setAdapter(new CustomPagerAdapter(getChildFragmentManager(), pics));

        // Each picture must have at least one source, because get(0) throws on an empty list; only
        // the first source of each picture is used.
        ArrayList<RestPictures> restPictures = CurrentUserManager.getInstance().getUser(getActivity().getCacheDir()).getPictures();
        int count = 0;
        for (RestPictures picture : restPictures) {
            // Only sources the adapter shows (not empty, not "-1") count towards the indicator
            // dots. Every source still goes into pics, and the adapter drops the others itself.
            if (StringUtils.isNotEmpty(picture.getSources().get(0).getSource()) && !StringUtils.isEqual(picture.getSources().get(0).getSource(),"-1"))
                count++;
            pics.add(picture.getSources().get(0).getSource());
            Log.d(TAG, "onResume: " + picture.getSources().get(0).getSource());

        }
        // Passing the counted number rather than pics.size() keeps the dots equal to the pages the
        // adapter keeps: sources "a", "", "-1", "b" give 2 dots and 2 pages.
        initIndicators(count,mView);
        mViewPager.setAdapter(new CustomPagerAdapter(getChildFragmentManager(), pics));
        // Records a profile view with no extra parameters.
        CurrentUserManager.getInstance().trackEvents(getContext(),"my_profile_showed",null);

    }

    private TextView tvAuPair;
    private TextView tvLesbian;

    private LinearLayout llLesbianPreference;

    /**
     * Fills the parts that stay fixed while the screen shows. mView and mViewPager must be set
     * here, because onResume runs after this and uses both for the pictures and the indicators.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Kept so that onResume can hand the root view to initIndicators.
        mView = view;

        tvAuPair = view.findViewById(R.id.tvAuPair);
        tvLesbian = view.findViewById(R.id.tvLesbian);
        llLesbianPreference = view.findViewById(R.id.llLesbianPreference);

        ImageView ivBack = view.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);

        ImageView tvMoreOptions = view.findViewById(R.id.tvMoreOptions);
        tvMoreOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the options screen without scrolling to the language section.
                showEditProfile(false);
            }
        });

        mViewPager = view.findViewById(R.id.viewpager);
        TextView tvAboutMe = view.findViewById(R.id.tvAboutMe);

        RestUser user = CurrentUserManager.getInstance().getUser(getActivity().getCacheDir());
        // The text is the upper-cased label, a space, and then the about-me text.
        if (StringUtils.isNotEmpty(user.getAbout_me())) {
            tvAboutMe.setVisibility(View.VISIBLE);
            String text = getContext().getResources().getString(R.string.about_me).toUpperCase()+ " ";
            text += user.getAbout_me();

            Spannable spannable = new SpannableString(text);
            // The span ends at the label's length, so only the label turns grey and the user's own
            // text keeps the view's colour.
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),R.color.profilr_grey_text)),0,getContext().getResources().getString(R.string.about_me).length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvAboutMe.setText(spannable, TextView.BufferType.SPANNABLE);
        }else {
            // INVISIBLE rather than GONE keeps the view's space in the layout.
            tvAboutMe.setVisibility(View.INVISIBLE);
        }

        // With no preferences the labels keep their layout visibility. With au pair set, the row
        // and the au pair label show, plus the lesbian label when that is also set. With only
        // lesbian set, the row and the lesbian label show. With neither, the row is gone.
        if (user.getPreferences() != null){
            if (user.getPreferences().isAupair()){
                llLesbianPreference.setVisibility(View.VISIBLE);
                tvAuPair.setVisibility(View.VISIBLE);
                if (user.getPreferences().isLesbian()){
                    tvLesbian.setVisibility(View.VISIBLE);
                }
            }else if (user.getPreferences().isLesbian()){
                llLesbianPreference.setVisibility(View.VISIBLE);
                tvLesbian.setVisibility(View.VISIBLE);
                if (user.getPreferences().isAupair()){
                    tvAuPair.setVisibility(View.VISIBLE);
                }
            }else {
                llLesbianPreference.setVisibility(View.GONE);
            }
        }

        TextView tvName = view.findViewById(R.id.tvName);
        // Falls back to the first name when the name is null or empty, then appends the age: first
        // name "X" and age 25 give "X, 25".
        String name = user.getName() != null && !user.getName().isEmpty() ? user.getName() : user.getFirst_name();
        name += ", " + user.getAge();
        tvName.setText(name);

        RelativeLayout rlAddressLabel = view.findViewById(R.id.rlAddressLabel);
        TextView tvAddress = view.findViewById(R.id.tvAddress);

        String address = user.getLocation();

        // An empty location hides the address row but keeps its space.
        if (StringUtils.isEmpty(address)){
            rlAddressLabel.setVisibility(View.INVISIBLE);
        }else {
            tvAddress.setText(address);
            rlAddressLabel.setVisibility(View.VISIBLE);
        }

        if (savedInstanceState != null){
            mPosition = 0;
        }
        ImageView ivVerified = view.findViewById(R.id.ivVerfied);
        ivVerified.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_profile_x));
        // Only the exact state "verified" shows the check icon; any other state shows the cross.
        if (StringUtils.isEqual(user.getState(), "verified")){
            ivVerified.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_yes_solrivel));
        }else {
            ivVerified.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_profile_x));
        }
        // Tapping the badge opens MatchTripActivity whatever the state is.
        ivVerified.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), MatchTripActivity.class));
            }
        });

        initLanguages(view);
        return view;
    }

    /**
     * Looks up each of the cached user's language codes, keeps those with a known name, sorts the
     * names and adds one bordered chip per name to the flow layout. With no names, the holder is
     * hidden, the language dialog is requested one second later and no chips are built.
     */
    private void initLanguages(final View rootView){
        FilterFlowLayout flowLayout = rootView.findViewById(R.id.flLanguages);
        String[] languageCodes = CurrentUserManager.getInstance().getUser(getActivity().getCacheDir()).getLanguages();
        final ArrayList<String> languages = new ArrayList<>();
        if (languageCodes != null && languageCodes.length != 0) {
            for (String language : languageCodes){
                // Unknown codes and languages without a name are dropped without notice.
                ModelLanguage item = StorageManager.getInstance().findLanguage(getResources(), language);
                if (item != null && item.getName() != null)
                    languages.add(item.getName());
            }
        }
        // Sorts by display name in String's natural order, so upper and lower case affect the
        // order.
        Collections.sort(languages);
        if (languages.size() == 0){
            rootView.findViewById(R.id.llLangHolder).setVisibility(View.INVISIBLE);
            // Waits 1000 ms. askForLanguages checks that the fragment still has an activity before
            // it shows the dialog.
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    askForLanguages();
                }
            }, 1000);

            return;
        }

        // The first time the profile shows, the holder is hidden and the flag is stored one second
        // later. The loop below sets the holder visible again as soon as it adds a chip.
        if (!Preferences.getInstance().getBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.PROFILE_NOT_FIRST_START")){
            rootView.findViewById(R.id.llLangHolder).setVisibility(View.INVISIBLE);
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.PROFILE_NOT_FIRST_START",true);
                }
            }, 1000);
        }



        // Each chip is a horizontal LinearLayout with 8 dp padding and the bordered background. It
        // wraps one upper-cased 12 sp TextView set 5 dp in from its start.
        for (String language : languages){
            rootView.findViewById(R.id.llLangHolder).setVisibility(View.VISIBLE);
            LinearLayout llWholeLang = new LinearLayout(getContext());
            FilterFlowLayout.LayoutParams lp = new FilterFlowLayout.LayoutParams(FilterFlowLayout.LayoutParams.WRAP_CONTENT, FilterFlowLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(ViewUtils.dpToPx(getContext(),0),ViewUtils.dpToPx(getContext(),0),ViewUtils.dpToPx(getContext(),0),ViewUtils.dpToPx(getContext(),0));
            llWholeLang.setPaddingRelative(ViewUtils.dpToPx(getContext(),8),ViewUtils.dpToPx(getContext(),8),ViewUtils.dpToPx(getContext(),8),ViewUtils.dpToPx(getContext(),8));
            llWholeLang.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.bordered_lang));
            llWholeLang.setLayoutParams(lp);
            llWholeLang.setOrientation(LinearLayout.HORIZONTAL);

            TextView tvLang = new TextView(getContext());
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvParams.setMarginStart(ViewUtils.dpToPx(getContext(),5));
            tvLang.setLayoutParams(tvParams);
            tvLang.setTextColor(ContextCompat.getColor(getContext(),R.color.nav_menu_text));
            tvLang.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            tvLang.setGravity(Gravity.CENTER_VERTICAL);
            tvLang.setText(language.toUpperCase());

            llWholeLang.addView(tvLang);

            flowLayout.addView(llWholeLang);

        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Lets a host learn when this fragment detaches; the host registers itself with
     * setCommunicator.
     */
    public interface FragmentCommunicator {
        void fragmentDetached();
    }
    /**
     * Null until setCommunicator is called, which is why onDetach checks it.
     */
    FragmentCommunicator communicator;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Shows the action bar again after onResume hid it, so the screens that follow have it
        // back.
        super.onStop();
        ((AppCompatActivity)getActivity()).getSupportActionBar().show();
    }

    @Override
    public void onDetach() {
        // The host is told before super.onDetach runs.
        if (communicator != null){
            communicator.fragmentDetached();
        }
        super.onDetach();
    }

    public void setCommunicator(FragmentCommunicator communicator) {
        this.communicator = communicator;
    }

    /**
     * Pages one ProfilePagerFragment per picture URL. FragmentStatePagerAdapter keeps only nearby
     * page fragments and saves the state of the others. onResume sets a new adapter each time.
     */
    private class CustomPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<String> mPics = new ArrayList<>();

        CustomPagerAdapter(FragmentManager fm,ArrayList<String> items) {
            super(fm);
            // Skips empty sources and the "-1" value, using the same test as the count in
            // onResume. The list passed in is not kept; only the filtered URLs are stored.
            for (String url : items) {
                if (StringUtils.isNotEmpty(url) && !StringUtils.isEqual(url, "-1")) {
                    mPics.add(url);
                    Log.d(TAG, "CustomPagerAdapter: " + url);
                }
            }
        }

        @Override
        public Fragment getItem(int pos) {
            // pos indexes the filtered list, so it stays below getCount.
            return ProfilePagerFragment.newInstance(mPics.get(pos));
        }

        @Override
        public int getCount() {
               return mPics.size();
        }
    }

    /**
     * Builds one inactive dot per picture and slides a tinted active dot over them as the pager
     * scrolls. The state is reset first because onResume calls this on every resume. With 0 or 1
     * pictures there is nothing to page through, so both indicator views are hidden.
     */
    private void initIndicators(int count, View view){
        mIsCounted = false;
        mPageIndicators = new ArrayList<>();
        mPosition = 0;
        mDX = 0;
        if (count > 1) {
            LinearLayout llWrapper = view.findViewById(R.id.ll_intro_page_indicator);
            // Clears the dots from an earlier resume before adding new ones.
            llWrapper.removeAllViews();
            int size = ViewUtils.dpToPx(getContext(),10);
            for (int i = 0; i < count; i++) {
                ImageView icon = (new ImageView(getContext()));
                icon.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.inactiv_indicator));

                final int page = i;
                // Tapping a dot jumps to its page.
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mViewPager.setCurrentItem(page);
                    }
                });
                // A 10 dp square with weight 1, so the dots share the wrapper's width evenly.
                LinearLayout.LayoutParams l =new LinearLayout.LayoutParams(size, size,
                        1f);
                icon.setLayoutParams(l);
                llWrapper.addView(icon);
                mPageIndicators.add(icon);
            }
            // The single active dot is drawn over the row and moved by setting its X.
            final ImageView ivInd = view.findViewById(R.id.iv_page_indicator_active);
            ivInd.setVisibility(View.VISIBLE);
            Drawable d = ContextCompat.getDrawable(getContext(),R.drawable.active_indicator);
            ViewUtils.setTint(d, ContextCompat.getColor(getContext(),R.color.solrivelBasic));
            ivInd.setImageDrawable(d);

            // Dot positions are known only after layout, so they are read in a layout listener
            // rather than here.
            if (count > 1)
                llWrapper.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Two dots are needed to measure the spacing. Once measured, the
                                // listener removes itself.
                                if (!mIsCounted && mPageIndicators.size() > 1) {
                                    mX = mPageIndicators.get(0).getX();
                                    mY = mPageIndicators.get(0).getY();
                                    mDX = mPageIndicators.get(1).getX() - mX;
                                    // Places the active dot on page mPosition, which is 0 after a
                                    // rebuild.
                                    ivInd.setX(mX + mDX * mPosition);
                                    ivInd.setY(mY);
                                    mIsCounted = true;
                                    llWrapper.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            }
                        }
                );

            // Listeners added on earlier resumes are removed first, so only one moves the dot.
            mViewPager.clearOnPageChangeListeners();
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Follows the scroll between pages: dots at x 100 and 140 give mDX 40, and
                    // page 1 at offset 0.5 puts the dot at 100 + 40 + 20 = 160.
                    ivInd.setX(mX + mDX * position + mDX * (positionOffset));
                    ivInd.setY(mY);
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Starts on the first page, so the dot and the pager agree.
            mPosition = 0;
            mViewPager.setCurrentItem(0);
        } else {
            view.findViewById(R.id.ll_intro_page_indicator).setVisibility(View.GONE);
            view.findViewById(R.id.iv_page_indicator_active).setVisibility(View.GONE);
        }
    }

    /**
     * Shows AskLanguageDialogFragment on the activity's fragment manager, with this fragment as
     * target and request code 1, so the dialog's callback reaches OnEditLanguage. It does nothing
     * when the fragment has no activity, which can happen during the one-second delay.
     */
    private void askForLanguages(){
        if (getActivity() != null){
            FragmentManager fm = getActivity().getSupportFragmentManager();
            AskLanguageDialogFragment askLanguageDialogFragment = AskLanguageDialogFragment.newInstance();
            askLanguageDialogFragment.setTargetFragment(this, 1);
            askLanguageDialogFragment.show(fm, "askForLanguage");
        }
    }

    /**
     * Called from the language dialog; opens the options screen scrolled to the language section.
     */
    @Override
    public void OnEditLanguage() {
        showEditProfile(true);
    }

    /**
     * Replaces the content of flContent with ProfileOptionsFragment, passing whether to scroll to
     * the languages, and uses slide animations. Adding the transaction to the back stack lets Back
     * return to this profile.
     */
    private void showEditProfile(boolean scrollToLanguages){
        ProfileOptionsFragment fragment = ProfileOptionsFragment.newInstance();
        Bundle args = new Bundle();
        args.putBoolean(ProfileOptionsFragment.ARG_SCROLL_TO_LANGUAGES, scrollToLanguages);
        fragment.setArguments(args);
        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_from_right_fragment, R.anim.exit_to_left_fragment, R.anim.enter_from_left_fragment, R.anim.exit_to_right_fragment).replace(R.id.flContent, fragment).addToBackStack(null).commit();
    }
}
