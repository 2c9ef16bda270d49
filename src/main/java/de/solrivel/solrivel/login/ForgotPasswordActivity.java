/*
 * Lets a user request a password reset email for the address typed into one field. The reset
 * button is enabled only while the field is not empty; a tap validates the address, shows a
 * progress dialog and sends the request on a new thread. The result is posted back to the UI
 * thread, which hides the progress dialog and shows either the reset confirmation dialog or an
 * alert. Every fragment dialog here uses the tag "dialog", so showing one replaces the previous
 * one and hideProgressDialog finds it by that tag.
 */
package de.solrivel.solrivel.login;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.utils.StringUtils;

import java.io.IOException;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = "ForgotPasswordActivity";
    public static final String EMAIL_EXTRA = "email_extra";

    private TextView tvReset;
    private EditText etEmailAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);


        // btnReset is a local, yet the text watcher below can use it because it is effectively
        // final.
        ConstraintLayout btnReset = findViewById(R.id.btn_reset);
        ImageView ivBack = findViewById(R.id.ivBack);
        tvReset = findViewById(R.id.tvReset);
        etEmailAddress = findViewById(R.id.et_email_address);

        btnReset.setOnClickListener(this);
        // Disabled at start since the field is empty; the watcher below turns it on once text is
        // typed.
        btnReset.setClickable(false);
        ivBack.setOnClickListener(this);

        etEmailAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only emptiness is checked while typing; the address format is checked on tap in
                // onClick.
                if (editable.length() <= 0) {
                    tvReset.setTextColor(ContextCompat.getColor(ForgotPasswordActivity.this, R.color.disabled_grey));
                    btnReset.setClickable(false);
                } else {
                    tvReset.setTextColor(ContextCompat.getColor(ForgotPasswordActivity.this, R.color.white_label));
                    btnReset.setClickable(true);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_reset:
                // An invalid address shows an alert and never starts the network request.
                if (StringUtils.isValidEmail(etEmailAddress.getText().toString())) {
                    // first show progress dialog
                    showProgressDialog();

                    // call server to reset password
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Only status 200 counts as success; any other code, such as 404
                                // or 500, goes to the else branch and reports the account as not
                                // found.
                                if (NetworkConnection.resetPassword(etEmailAddress.getText()
                                        .toString()).getResponseCode() == 200) {
                                    // password reset email successfully send
                                    runOnUiThread(new Runnable() {
                                        // Each outcome is posted back with runOnUiThread because
                                        // dialogs may only be changed on the UI thread.
                                        @Override
                                        public void run() {
                                            hideProgressDialog();
                                            showResetEmailConfirmationDialog(etEmailAddress.getText().toString());
                                        }
                                    });
                                } else {
                                    // email not found
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProgressDialog();
                                            showAlertDialog(getResources().getString(R.string.alert_account_not_found));
                                        }
                                    });

                                }
                            } catch (IOException e) {
                                // A network failure hides the progress dialog and shows a generic
                                // error instead.
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgressDialog();
                                        showAlertDialog(getResources().getString(R.string.something_went_wrong));
                                    }
                                });
                            }
                        }
                    }).start();

                } else {
                    // invalid email
                    showAlertDialog(getResources().getString(R.string.alert_not_valid_email));
                }
                break;
            case R.id.ivBack:
                finish();
                break;
        }
    }

    private void showResetEmailConfirmationDialog(String emailAddress) {
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Removing the fragment under the shared tag, usually the progress dialog, keeps the
        // confirmation from stacking on top of it.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        DialogFragmentPasswordReset newFragment = DialogFragmentPasswordReset.newInstance(emailAddress);
        // Added allowing state loss, as the answer may come while the app is in the background.
        fragmentTransaction.add(newFragment, "dialog").commitAllowingStateLoss();
    }


    private void showProgressDialog() {
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        // A new instance each time; show commits the transaction that also removes the previous
        // fragment.
        DialogFragment newFragment = LoginActivity.ProgressDialogFragment.newInstance();
        try {
            newFragment.show(fragmentTransaction, "dialog");
        } catch (IllegalStateException ex) {
            Log.e(TAG, "Exception in newFragment.show", ex);
        }
    }

    private void hideProgressDialog() {
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        // The type check means only a progress dialog is closed; a confirmation dialog under the
        // same tag, or no fragment at all, is left as is.
        if (prev instanceof LoginActivity.ProgressDialogFragment) {
            ((LoginActivity.ProgressDialogFragment) prev).dismissAllowingStateLoss();
        }
    }

    private void showAlertDialog(String message) {
        // A null listener on the button means tapping OK only closes the alert.
        new AlertDialog.Builder(this).setMessage(message).setNegativeButton(R.string.okay, null).show();
    }
}
