package de.solrivel.solrivel.login;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import de.solrivel.solrivel.MainActivity;
import de.solrivel.solrivel.R;

/**
 * Intro pages for a user who is not logged in, leading on to LoginChoiceActivity. The login screens
 * come back here with the extra "doEnterMain" once the user is synced, and then MainActivity opens.
 */
public class LoginActivity extends AppCompatActivity {

    public static final String EXTRA_DO_ENTER_MAIN = "doEnterMain";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(EXTRA_DO_ENTER_MAIN, false)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);

        ViewPager vpIntro = findViewById(R.id.vpIntro);
        vpIntro.setAdapter(new LoginPagerAdapter());

        findViewById(R.id.tvGetStarted).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, LoginChoiceActivity.class));
            }
        });
    }

    /**
     * The spinner the login and sign-up screens show under the tag "dialog" while they wait for the
     * server. It can't be cancelled: the screen that showed it removes it.
     */
    public static class ProgressDialogFragment extends DialogFragment {

        public static ProgressDialogFragment newInstance() {
            ProgressDialogFragment fragment = new ProgressDialogFragment();
            fragment.setCancelable(false);
            return fragment;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_dialog_progress, container, false);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            return dialog;
        }
    }
}
