/*
 * Shows one profile picture with a spinner over it until loading ends. The picture's location
 * comes in through the arguments and may be either a local file path or a web URL. Picasso loads
 * it either way, and the spinner is hidden on success and on error alike.
 */
package de.solrivel.solrivel.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.solrivel.solrivel.R;

import java.io.File;

public class ProfilePagerFragment extends Fragment {

    private String mPicUrl;

    /**
     * Argument key for the picture location, written by newInstance and read in onCreate.
     */
    public static final String PROFILE_PIC_URL = "profile_pic_url";

    public static ProfilePagerFragment newInstance(final String path) {
        ProfilePagerFragment frag = new ProfilePagerFragment();
        Bundle args = new Bundle();
        args.putString(PROFILE_PIC_URL, path);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once, in onCreate. The fragment must be created through newInstance so the
        // arguments exist. The path must not be null, since onCreateView calls startsWith on it.
        mPicUrl = getArguments().getString(PROFILE_PIC_URL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_profile_pager, container, false);

        ImageView ivProfileThumb = view.findViewById(R.id.ivProfileThumb);
        final ProgressBar thumbLoading = view.findViewById(R.id.progressBar);

        thumbLoading.setVisibility(View.VISIBLE);

        // Anything not starting with "http" is taken as a file on the device. A value beginning
        // with https also counts as a URL, while an absolute storage path loads as a File.
        if (!mPicUrl.startsWith("http")) {
            Picasso.with(getContext())
                    .load(new File(mPicUrl))
                    .into(ivProfileThumb, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Hidden on both outcomes, so the spinner does not stay up after a
                            // failed load.
                            thumbLoading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            thumbLoading.setVisibility(View.GONE);
                        }
                    });
        } else {
            Picasso.with(getContext())
                    .load(mPicUrl)
                    .into(ivProfileThumb, new Callback() {
                        @Override
                        public void onSuccess() {
                            thumbLoading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            thumbLoading.setVisibility(View.GONE);
                        }
                    });
        }
        return view;

    }
}
