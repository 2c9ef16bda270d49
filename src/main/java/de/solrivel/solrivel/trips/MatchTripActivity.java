/*
 * Shows a match celebration: it reads the stored match conversation id, works out the other user's
 * id and loads that user's profile on a worker thread. It then shows both users' pictures with
 * slide-in animations. If the profile request fails or is not HTTP OK, fillError shows the user's
 * own picture and a gradient in the other slot. The stored match ids are cleared once read, and
 * the chat button only sets a preference flag before finishing.
 */
package de.solrivel.solrivel.trips;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.models.RestUser;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.network.ObjectMapperStyled;
import de.solrivel.solrivel.network.TransferResultModel;

import java.io.IOException;
import java.net.HttpURLConnection;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class MatchTripActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener {
    private static final String TAG = "MatchTripActivity";
    private ImageView mIvCongratMe;
    private ImageView mIvCongratOther;
    /**
     * The current user read from the cache directory; it supplies this user's id and picture.
     */
    private RestUser mUserModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_congrat_trip);
        mUserModel = CurrentUserManager.getInstance().getUser(getCacheDir());
        Window window = getWindow();
        // Each SDK check gates a call that only exists from that level; together they let the
        // status bar take status_bar_color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_color));
        }
        String matchChatId = Preferences.getInstance().getString(".MATCH_CONVERSATION_ID");
        // Without a stored match there is nothing to show, so the activity closes before any views
        // are wired.
        if (matchChatId == null) {
            finish();
            return;
        }
        // The conversation id holds both user ids; pick the one that is not the current user
        String[] keys = matchChatId.split("-");
        // Example: for "12-34" and current user 34, keys[0] differs, so the other user is 12; for
        // current user 12 it is 34. Both parts must parse as integers.
        int otherUserId;
        if(mUserModel.getId() == Integer.parseInt(keys[0])) {
            otherUserId = Integer.parseInt(keys[1]);
        } else {
            otherUserId = Integer.parseInt(keys[0]);
        }
        // With "12-12" and current user 12 the other id equals the user's own, so no profile is
        // loaded and both pictures keep the layout's state.
        if(mUserModel.getId() != otherUserId) {
            final int userIdentity = otherUserId;
            // The network call runs on a worker thread, and every view change is posted back with
            // runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        TransferResultModel profile = NetworkConnection.getUserProfile(userIdentity);
                        if (profile.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            ObjectMapperStyled objectMapper = new ObjectMapperStyled();
                            final RestUser modelProfile = objectMapper.readValue(profile.getResponse(), RestUser.class);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Picasso.with(MatchTripActivity.this).load(mUserModel.getPicture()).fit().centerCrop().
                                            transform(new RoundedCornersTransformation(22, 1)).into(mIvCongratMe, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            mIvCongratMe.setVisibility(View.VISIBLE);
                                            Animation fromToTop = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_from_left_top);
                                            // Resetting and clearing first makes the slide-in
                                            // start from its beginning.
                                            fromToTop.reset();
                                            mIvCongratMe.clearAnimation();
                                            mIvCongratMe.startAnimation(fromToTop);
                                        }

                                        @Override
                                        public void onError() {
                                            mIvCongratMe.setVisibility(View.INVISIBLE);
                                        }
                                    });

                                    Picasso.with(MatchTripActivity.this).load(modelProfile.getPicture()).fit().centerCrop().
                                            transform(new RoundedCornersTransformation(22, 1)).into(mIvCongratOther, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            mIvCongratOther.setVisibility(View.VISIBLE);
                                            Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_from_right_bottom);
                                            slideUp.reset();
                                            mIvCongratOther.clearAnimation();
                                            mIvCongratOther.startAnimation(slideUp);
                                        }

                                        @Override
                                        public void onError() {
                                            mIvCongratOther.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fillError();
                                }
                            });
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "run: ", e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fillError();
                            }
                        });
                    }
                }
            }).start();
        }
        // Cleared after reading, so a later start finishes at once unless a new id has been
        // stored; the message id is cleared too though it is not read here.
        Preferences.getInstance().setString(".MATCH_CONVERSATION_ID", null);
        Preferences.getInstance().setString(".MATCH_MESSAGE_ID", null);
        // Views are looked up after the thread starts, but runnables posted with runOnUiThread run
        // only after onCreate returns, so these fields are set by then.
        mIvCongratMe = findViewById(R.id.ivMatchMe);
        mIvCongratOther = findViewById(R.id.ivMatchOther);
        TextView tvChat = findViewById(R.id.tvMatchChat);
        TextView tvKeepSearching = findViewById(R.id.tvKeepOnSearching);
        tvKeepSearching.setOnTouchListener(this);
        tvChat.setOnClickListener(this);
        tvChat.setOnTouchListener(this);
        tvKeepSearching.setOnClickListener(this);
    }

    /**
     * Same animation for the user's own picture as the success path; the other slot gets the
     * bg_base_gradient drawable instead of a profile picture.
     */
    private void fillError() {
        Picasso.with(this).load(mUserModel.getPicture()).fit().centerCrop().
                transform(new RoundedCornersTransformation(22, 1)).into(mIvCongratMe, new Callback() {
            @Override
            public void onSuccess() {
                mIvCongratMe.setVisibility(View.VISIBLE);
                Animation fromToTop = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_from_left_top);
                fromToTop.reset();
                mIvCongratMe.clearAnimation();
                mIvCongratMe.startAnimation(fromToTop);
            }

            @Override
            public void onError() {
                mIvCongratMe.setVisibility(View.INVISIBLE);
            }
        });

        Picasso.with(this).load(R.drawable.bg_base_gradient).fit().centerCrop().
                transform(new RoundedCornersTransformation(22, 1)).into(mIvCongratOther, new Callback() {
            @Override
            public void onSuccess() {
                mIvCongratOther.setVisibility(View.VISIBLE);
                Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_from_right_bottom);
                slideUp.reset();
                mIvCongratOther.clearAnimation();
                mIvCongratOther.startAnimation(slideUp);
            }

            @Override
            public void onError() {
                mIvCongratOther.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvKeepOnSearching:
                finish();
                break;
            case R.id.tvMatchChat:
                // This screen does not open the chat; it stores the flag for other code to read
                // and then finishes.
                Preferences.getInstance().setBoolean(".MATCH_OPEN_CHAT_FRAGMENT", true);
                finish();
                break;
        }
    }
}
