package de.solrivel.solrivel.signup;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.solrivel.solrivel.R;

/**
 * Hosts the email sign-up steps. Each step replaces the one before it in signup_frame_layout and
 * starts the next itself, passing the same SignupModel on; the first step is not on the back
 * stack, so going back from it leaves sign-up.
 */
public class SignUpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.signup_frame_layout, SignupFragmentName.newInstance(new SignupModel()))
                    .commit();
        }
    }
}
