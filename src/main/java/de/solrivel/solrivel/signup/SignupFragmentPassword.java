/*
 * Runs the last step of email signup: it collects a password and its confirmation, checks them,
 * and sends the signup data gathered in earlier steps to the server. The SignupModel arrives
 * through the fragment arguments set in newInstance and is read back in onCreateView, so the
 * fragment must be built with newInstance. Tapping Next shows a progress dialog and starts a
 * background thread for the network call. The reply is then handled on the UI thread: HTTP 201
 * stores the credentials in Preferences, saves the user through CurrentUserManager and opens the
 * email confirmation dialog. Any other outcome opens a warning dialog.
 */
package de.solrivel.solrivel.signup;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.login.LoginActivity;
import de.solrivel.solrivel.login.OnMaintenanceListener;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.network.ObjectMapperStyled;
import de.solrivel.solrivel.network.TransferResultModel;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.codehaus.jackson.JsonNode;

/**
 * Last step of email Signup
 */
public class SignupFragmentPassword extends Fragment implements View.OnClickListener,OnMaintenanceListener {
    private static final String TAG = "SignupFragmentPassword";

    //Context
    private Context mContext;

    // Views
    private TextView tvShowCreate, tvShowRepeat, tvNext;
    private EditText etCreatePassword, etRepeatPassword;
    private ConstraintLayout btnNext;

    //Model
    private SignupModel mModel;

    //isShown Flag
    private boolean isShownCreate = false, isShownRepeat = false;

    //Set Context
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the colour lookups in the text watchers and for building the AlertDialog, which
        // both need a Context after attachment.
        mContext = context;
    }

    /**
     * New instance method to pass user data to next step
     *
     * @param model
     * @return SignupFragmentPassword
     */
    public static SignupFragmentPassword newInstance(SignupModel model) {
        // Stores the model under "signup_model_extra", the key onCreateView reads back. Because
        // the model sits in the arguments Bundle, it is still there when the system recreates the
        // fragment.
        SignupFragmentPassword fragmentPassword = new SignupFragmentPassword();
        Bundle args = new Bundle();
        args.putSerializable("signup_model_extra", model);
        fragmentPassword.setArguments(args);
        return fragmentPassword;
    }

    /**
     * Binds the views, takes the model out of the arguments and wires every click to onClick. Both
     * password fields get watchers that turn the Next button on or off.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_signup_password, container, false);
        // Init views
        ImageView ivBack = v.findViewById(R.id.ivBack);
        etCreatePassword = v.findViewById(R.id.et_create_password);
        etRepeatPassword = v.findViewById(R.id.et_repeat_password);
        tvShowCreate = v.findViewById(R.id.tv_show_create);
        tvShowRepeat = v.findViewById(R.id.tv_show_repeat);
        tvNext = v.findViewById(R.id.tv_next);
        btnNext = v.findViewById(R.id.btn_next);

        //get model from earlier fragment
        mModel = (SignupModel) getArguments().getSerializable("signup_model_extra");
        // Set listeners
        ivBack.setOnClickListener(this);
        tvShowCreate.setOnClickListener(this);
        tvShowRepeat.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        // Next stays inert until a password field holds text.
        btnNext.setClickable(false);

        //TextChanged listener
        //to enable/disable the button "next" on the base of the password fields
        etCreatePassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any text turns Next on and an empty field turns it off. For example, typing "a"
                // makes the button clickable, and deleting that single character makes it inert
                // again.
                if (editable.length() > 0) {
                    // If the password field is not empty return default style
                    tvNext.setTextColor(ContextCompat.getColor(mContext, R.color.white_label));
                    btnNext.setClickable(true);
                } else {
                    /// If the password field is empty change button's text color state
                    tvNext.setTextColor(ContextCompat.getColor(mContext, R.color.disabled_grey));
                    btnNext.setClickable(false);
                }
            }
        });

        etRepeatPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // This watcher writes the same button state as the create-field watcher, so the
                // field edited last decides it. If the create field holds "abc" and the repeat
                // field is then cleared, Next becomes inert.
                if (editable.length() > 0) {
                    // If the confirmation field is not empty return default style
                    tvNext.setTextColor(ContextCompat.getColor(mContext, R.color.white_label));
                    btnNext.setClickable(true);
                } else {
                    /// If the confirmation field is empty change button's text color state
                    tvNext.setTextColor(ContextCompat.getColor(mContext, R.color.disabled_grey));
                    btnNext.setClickable(false);
                }
            }
        });
        return v;
    }

    @Override
    public void onClick(View view) {
        // The fragment is the one listener for the back arrow, both Show/Hide labels and Next, so
        // the view id picks the action.
        switch (view.getId()) {
            //if "Show" is tapped, the password should become visible
            case R.id.tv_show_create:
                // isShownCreate records the current mode, so each tap flips it and the label swaps
                // between Show and Hide to match.
                if (!isShownCreate) {
                    //show password
                    etCreatePassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    tvShowCreate.setText(R.string.hide);//change text to "Hide"
                    isShownCreate = true;
                } else {
                    //hide password
                    etCreatePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    tvShowCreate.setText(R.string.show);//change text to "Show"
                    isShownCreate = false;
                }
                break;
            //if "Show" is tapped, the password should become visible
            case R.id.tv_show_repeat:
                // Toggles the repeat field the same way, with its own flag, so the two fields can
                // be shown or hidden separately.
                if (!isShownRepeat) {
                    //show password
                    etRepeatPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    tvShowRepeat.setText(R.string.hide);//change text to "Hide"
                    isShownRepeat = true;

                } else {
                    //hide password
                    etRepeatPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    tvShowRepeat.setText(R.string.show);//change text to "Show"
                    isShownRepeat = false;
                }
                break;
            //"Back" button click (Go to previous Fragment)
            case R.id.ivBack:
                // Hands off to the activity's back handling, which returns to the previous signup
                // step when it is on the back stack.
                getActivity().onBackPressed();
                break;
            //"Next" button click
            case R.id.btn_next:
                /**
                 * Check if user didn't enter a password and entered a confirmation
                 * Else if user didn't enter a confirmation and entered a password
                 * Show alert Dialog
                 */
                if (etCreatePassword.getText().length() <= 0 && etRepeatPassword.getText().length() > 0) {
                    // This case is the create field empty while the repeat field has text. The
                    // next branch is the reverse.
                    showAlert(getActivity().getString(R.string.alert_password_missing));
                } else if (etRepeatPassword.getText().length() <= 0 && etCreatePassword.getText().length() > 0) {
                    showAlert(getActivity().getString(R.string.alert_confirmation_missing));
                } else if (etCreatePassword.getText().toString().equals(etRepeatPassword.getText().toString())) {
                    /**
                     * Check if user entered the password and confirmation correctly
                     * Then sign up
                     */
                    showNewProgressDialog();
                    //sign up
                    //initiate the sign up process(save password and connect to the server then
                    //verify his/her email address)
                    mModel.setPassword(etCreatePassword.getText().toString());
                    // The password is stored in the model first, and both arguments are then read
                    // from it, so they both carry the create field's text. The equality check
                    // above has already made sure the repeat field holds the same string.
                    signUp(mModel.getPassword(), mModel.getPassword());
                } else {
                    // If password and confirmation doesn't match show alert
                    showAlert(getActivity().getString(R.string.alert_password_not_match));
                }
                break;
        }
    }

    /**
     * Show and AlertDialog with the given message
     *
     * @param message
     */
    private void showAlert(String message) {
        // A null listener on the negative button means tapping Okay only dismisses the dialog.
        new AlertDialog.Builder(mContext).setMessage(message)
                .setNegativeButton(R.string.okay, null).show();
    }

    /**
     * signUp to server with new user
     * @param password
     * @param passwordConfirmation
     */
    private void signUp(final String password, final String passwordConfirmation) {

            // The network call blocks, so it runs on its own thread instead of the UI thread. Only
            // the runOnUiThread blocks touch views or fragments.
            Thread threadSignupWitEmail = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The answer is handled on the UI thread, and only while this step is still shown.
                    final FragmentActivity activity = getActivity();
                    try {
                        final TransferResultModel transferResultModel = NetworkConnection.signupWithEmail(mModel.getEmail(),
                                mModel.getName(), mModel.getBirthday(), mModel.getCity(), password, passwordConfirmation);
                        // activity is null if the fragment was detached when the thread started.
                        // In that case the reply is dropped and the progress dialog is not removed
                        // here.
                        if (activity != null) activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Once the fragment is no longer added, getResources, getActivity
                                // and the fragment manager calls below are not valid, so the reply
                                // is ignored.
                                if (!isAdded()) {
                                    return;
                                }
                                try {
                                    hideProgressDialog();
                                    // Only 201 Created counts as success. Any other code, 200
                                    // included, is parsed as an error body.
                                    if (transferResultModel.getResponseCode() == HttpURLConnection.HTTP_CREATED) {
                                        ObjectMapperStyled mapperStyled = new ObjectMapperStyled();
                                        JsonNode response = mapperStyled.readTree(transferResultModel.getResponse());
                                        JsonNode accessToken = response.get("access_token");
                                        JsonNode email = response.get("email");
                                        // The access token and email come from the response JSON,
                                        // but the stored password is the one typed locally.
                                        Preferences.getInstance().setString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.ACCESS_TOKEN", accessToken.getTextValue());
                                        Preferences.getInstance().setString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.USER_EMAIL", email.getTextValue());
                                        Preferences.getInstance().setString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.USER_PASSWORD", password);
                                        // The whole response body is passed on as the user JSON,
                                        // together with the token read from it.
                                        setUser(transferResultModel.getResponse(), accessToken.getTextValue());
                                        showEmailConfirmationDialog();
                                    } else {
                                        //show email signup error
                                        ObjectMapperStyled mapperStyled = new ObjectMapperStyled();
                                        JsonNode response = mapperStyled.readTree(transferResultModel.getResponse());
                                        // The server's error body is expected to hold a
                                        // "full_messages" array of strings.
                                        JsonNode errors = response.get("full_messages");

                                        //check if error format is correct
                                        if (errors != null && errors.isArray() && errors.size() > 0 && errors.get(0) != null) {
                                            //get error message from array
                                            String errorMessage = errors.get(0).asText();
                                            // For example, {"full_messages":["Email taken"]} shows
                                            // "Email taken". A missing field, a non-array or an
                                            // empty array falls back to an empty message.
                                            showEmailSignupErrorMessageDialog(errorMessage);
                                        } else {
                                            //show general error
                                            showEmailSignupErrorMessageDialog("");
                                        }
                                    }
                                } catch (IOException e) {
                                    // Reached when the response body is not valid JSON, whether it
                                    // is a success or an error body. The progress dialog has
                                    // already been removed above.
                                    Log.e(TAG, e.getLocalizedMessage(), e);
                                    showEmailSignupErrorMessageDialog("");
                                }
                            }
                        });
                    } catch (IOException e) {
                        // Here the signup request itself failed. The UI work is posted back and
                        // guarded by isAdded, just like the success path.
                        Log.e(TAG, e.getLocalizedMessage(), e);
                        if (activity != null) activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    hideProgressDialog();
                                    showEmailSignupErrorMessageDialog("");
                                }
                            }
                        });
                    }
                }

            });
            threadSignupWitEmail.start();
        }

    /**
     * show dialog if error performing the Signup
     *
     * @param message
     */
    private void showEmailSignupErrorMessageDialog(String message) {
        // The failure is tracked with the message shown to the user, which is an empty string when
        // no server message was available.
        HashMap<String, String> properties = new HashMap<>();
        properties.put("error", message);
        CurrentUserManager.getInstance().trackEvents(getActivity(), "signup_email_failure", properties);

        // Any fragment tagged "dialog" is removed in the same transaction that adds the new
        // warning, so only one dialog under that tag is on screen.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        DialogFragmentWarning newFragment = DialogFragmentWarning.newInstance(message);
        // commitAllowingStateLoss lets this run even after the activity has saved its state. The
        // dialog may then be missing after a restore instead of causing an exception.
        ft.add(newFragment, "dialog").commitAllowingStateLoss();
    }

    /**
     * show new dialog with confirm email messages
     */
    private void showEmailConfirmationDialog() {

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // The confirmation dialog gets the model and is added under its own tag. The "dialog"
        // lookup above only removes an earlier warning dialog.
        DialogFragmentEmailConfirmation newFragment = DialogFragmentEmailConfirmation.newInstance(mModel, true);
        ft.add(newFragment, "email_confirmation_dialog").commitAllowingStateLoss();
    }

    private void hideProgressDialog() {
        // Called from the UI callbacks after the network thread, when the activity may already be
        // gone, so a null activity skips the cleanup.
        if (getActivity() != null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("progress_dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * make new progress dialog
     */
    private void showNewProgressDialog() {
            // DialogFragment.show(ft, tag) commits this transaction, so removing an old progress
            // dialog and adding the new one happen together.
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("progress_dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            LoginActivity.ProgressDialogFragment newFragment = LoginActivity.ProgressDialogFragment.newInstance();
            newFragment.show(ft, "progress_dialog");

    }

    /**
     * Save the signed up user locally
     * @param user
     * @param access_token
     */
    private void setUser(String user, String access_token){
        // The waiting-verification flag and the login type are written before the user is synced,
        // so they are set whether or not the sync succeeds.
        Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.WAITING_VERIFICATION", true);
        Preferences.getInstance().setString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.LOGIN_TYPE", CurrentUserManager.EMAIL_LOGIN_TYPE);
        // The user JSON is synced and saved together with the cache directory and the access
        // token. The result arrives through the listener below.
        CurrentUserManager.getInstance(this).syncDataAndSave(user, getResources(),
                getActivity().getContentResolver(), new CurrentUserManager.OnUserSavedListener() {
                    @Override
                    public void onUserSaved(boolean success, String status) {
                        // A status of "unverified" sets the waiting-verification flag again, to
                        // the same value stored before the sync.
                        if(status.equals("unverified")){
                            Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.WAITING_VERIFICATION",true);}
                    }
                }, getActivity().getCacheDir(), access_token);
    }

    /**
     * This step does nothing when maintenance mode becomes active.
     */
    @Override
    public void onMaintenanceActive() {

    }
}
