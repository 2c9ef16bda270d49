/*
 * Email-and-password login screen: the login button checks the input, shows a progress dialog and
 * sends the credentials from a background thread, then hands the returned JSON and access token to
 * CurrentUserManager for syncing. The sync callback runs on the UI thread. It either clears back
 * to LoginActivity to enter the main screen, or branches on a state string to show one of several
 * dialogs. Every dialog, the progress one included, uses the shared fragment tag "dialog", and
 * each one first removes whatever fragment holds that tag, so only one is on screen. The activity
 * also resolves picked images to files for a registered OnPhotosReturnedListener, and shows a
 * maintenance dialog when notified.
 */
package de.solrivel.solrivel.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import de.solrivel.solrivel.aboutFaqLegals.LegalsActivity;
import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.managers.FacebookManager;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.network.ObjectMapperStyled;
import de.solrivel.solrivel.network.TransferResultModel;
import de.solrivel.solrivel.profile.OnPhotosReturnedListener;
import de.solrivel.solrivel.signup.DialogFragmentEmailConfirmation;
import de.solrivel.solrivel.signup.DialogFragmentVerification;
import de.solrivel.solrivel.signup.DialogFragmentWarning;
import de.solrivel.solrivel.signup.SignUpPaywallActivity;
import de.solrivel.solrivel.signup.SignupModel;
import de.solrivel.solrivel.utils.StringUtils;

import io.intercom.android.sdk.Intercom;

import java.io.File;
import java.util.HashMap;

public class LoginEmailActivity extends AppCompatActivity implements View.OnClickListener, OnMaintenanceListener
{
	private static final String TAG = "LoginEmailActivity";

	private Context mContext;
	private EditText etEmailAddress;
	private EditText etPassword;
	private TextView tvShowPassword;
	private TextView tvDisclaimer;
	/**
	 * Tracks the toggle state so that each tap on the show/hide label flips the password input
	 * type.
	 */
	private boolean isPasswordShown = false;
	/**
	 * Set by setPhotosReturnedListener; onActivityResult calls it directly, so it must be
	 * registered before an image result arrives.
	 */
	private OnPhotosReturnedListener onPhotosReturnedListener;
	/**
	 * Created anew by showProgressDialog on each login attempt and dismissed on each exit path of
	 * the login flow, so showProgressDialog must run before logIn or showAlertDialog.
	 */
	private DialogFragment progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_email);
		mContext = this;

		etEmailAddress = findViewById(R.id.et_email_address);
		etPassword = findViewById(R.id.et_password);
		ImageView ivBack = findViewById(R.id.ivBack);
		TextView tvForgotPassword = findViewById(R.id.tv_forgot_password);
		tvShowPassword = findViewById(R.id.tv_password);
		final TextView tvLogin = findViewById(R.id.tvLogin);
		final ConstraintLayout btnLogIn = findViewById(R.id.btn_log_in);

		ivBack.setOnClickListener(this);
		btnLogIn.setOnClickListener(this);
		tvForgotPassword.setOnClickListener(this);
		tvShowPassword.setOnClickListener(this);

		// Only the email field drives the button state: an empty email greys the label and makes
		// the button unclickable, while an empty password is only caught later in onClick.
		etEmailAddress.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if (s.length() <= 0)
				{
					tvLogin.setTextColor(ContextCompat.getColor(LoginEmailActivity.this, R.color.disabled_grey));
					btnLogIn.setClickable(false);
				}
				else
				{
					tvLogin.setTextColor(ContextCompat.getColor(LoginEmailActivity.this, R.color.white_label));

					btnLogIn.setClickable(true);
				}
			}
		});

		tvDisclaimer = findViewById(R.id.tvDisclaimer);

		final String clickableTerms = getResources().getString(R.string.facebook_info_disclaimer_clickable_terms);
		final String clickableHelp = getResources().getString(R.string.facebook_info_disclaimer_clickable_help);

		// Both clickable phrases must appear in the disclaimer, otherwise the text stays plain.
		// indexOf finds the first occurrence: a terms phrase of length 5 starting at 10 gets a
		// span from 10 to end index 15, exclusive.
		if (tvDisclaimer.getText().toString().contains(clickableTerms) && tvDisclaimer.getText().toString().contains(clickableHelp))
		{
			int termsStartIndex = tvDisclaimer.getText().toString().indexOf(clickableTerms);
			int termsEndIndex = termsStartIndex + clickableTerms.length();

			final int helpStartIndex = tvDisclaimer.getText().toString().indexOf(clickableHelp);
			final int helpEndIndex = helpStartIndex + clickableHelp.length();

			SpannableString spanString = new SpannableString(tvDisclaimer.getText());

			// The terms phrase opens LegalsActivity and the help phrase opens the Intercom
			// messenger; both override updateDrawState to paint the phrase in the app text colour
			// instead of the default link styling.
			ClickableSpan clickableTermsSpan = new ClickableSpan()
			{
				@Override
				public void onClick(View view)
				{
					startActivity(new Intent(LoginEmailActivity.this, LegalsActivity.class));
				}

				@Override
				public void updateDrawState(TextPaint ds)
				{
					ds.setColor(getResources().getColor(R.color.text_solrivel));
				}
			};

			ClickableSpan clickableHelpSpan = new ClickableSpan()
			{
				@Override
				public void onClick(View view)
				{
					Intercom.client().displayMessenger();
				}

				@Override
				public void updateDrawState(TextPaint ds)
				{
					ds.setColor(getResources().getColor(R.color.text_solrivel));
				}
			};

			spanString.setSpan(clickableTermsSpan, termsStartIndex, termsEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(clickableHelpSpan, helpStartIndex, helpEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			tvDisclaimer.setText(spanString);
			// Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
			tvDisclaimer.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.btn_log_in:
				String email = etEmailAddress.getText().toString();
				String password = etPassword.getText().toString();
				// An empty email or password does nothing. The progress dialog is shown before the
				// format check, so the invalid-email branch has to dismiss it in showAlertDialog.
				if (!email.isEmpty() && !password.isEmpty())
				{
					showProgressDialog();
					if (StringUtils.isValidEmail(email))
					{
						logIn(email, password);
					}
					else
					{
						showAlertDialog();
					}
				}
				break;
			case R.id.ivBack:
				finish();
				break;
			case R.id.tv_forgot_password:
				Intent intent = new Intent(this, ForgotPasswordActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_password:
				if (!isPasswordShown)
				{
					// The visible-password variation shows the characters; the other branch
					// restores text class plus password variation so they are masked again.
					etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					tvShowPassword.setText(R.string.hide);
					isPasswordShown = true;
				}
				else
				{
					etPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					tvShowPassword.setText(R.string.show);
					isPasswordShown = false;
				}
				break;
		}
	}

	private void showAlertDialog()
	{
		// Closes the progress dialog opened in onClick before the invalid-email alert appears.
		progressDialog.dismiss();
		new AlertDialog.Builder(mContext).setMessage(R.string.alert_not_valid_email).setNegativeButton(R.string.okay, null).show();
	}

	private void logIn(final String email, final String password)
	{
		// The network call runs on a new thread. On status 200 the access_token field is read from
		// the JSON body, and the token, email and password are saved to Preferences before getUser
		// syncs the user. Any other status records an analytics event with the code, dismisses the
		// progress dialog and shows a wrong-credentials warning. Any exception, including a
		// missing access_token field, dismisses the dialog on the UI thread and shows the
		// authorization-failed dialog.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					TransferResultModel transferResultModel = NetworkConnection.loginWithEmail(email, password);
					if (transferResultModel.getResponseCode() == 200)
					{
						final String accessToken = new ObjectMapperStyled().readTree(transferResultModel.getResponse()).get("access_token").getTextValue();

						Preferences.getInstance().setString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.ACCESS_TOKEN", accessToken);
						Preferences.getInstance().setString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.USER_EMAIL", email);
						Preferences.getInstance().setString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.USER_PASSWORD", password);

						getUser(transferResultModel.getResponse(), accessToken);
					}
					else
					{
						HashMap<String, String> params = new HashMap<>();
						// The status is sent as a string, e.g. 401 becomes "401".
						params.put("response_code", transferResultModel.getResponseCode() + "");

						CurrentUserManager.getInstance().trackEvents(LoginEmailActivity.this, "email_authenticate_http_status_code_error", params);

						try
						{
							// Dismiss can throw IllegalStateException; it is logged so that the
							// warning dialog is still attempted.
							progressDialog.dismiss();
						}
						catch (IllegalStateException theException)
						{
							Log.e(TAG, theException.getMessage(), theException);
						}

						FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
						Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
						if (prev != null)
						{
							ft.remove(prev);
						}
						DialogFragment df = DialogFragmentWarning.newInstance(getString(R.string.warning_wrong_email_password));
						df.show(ft, "dialog");
					}
				}
				catch (Exception e)
				{
					Log.e(TAG, e.getLocalizedMessage(), e);
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							progressDialog.dismiss();
							showAuthorizationFailedDialog();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Marks the login type as email, then passes the login response body itself as the user JSON
	 * to syncDataAndSave, together with the cache directory and the token. The listener's work is
	 * reposted to the UI thread because it starts activities and shows dialogs.
	 */
	private void getUser(final String userJson, final String accessToken)
	{
		Preferences.getInstance().setString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.LOGIN_TYPE", CurrentUserManager.EMAIL_LOGIN_TYPE);

		CurrentUserManager.getInstance(this).syncDataAndSave(userJson, getResources(), getContentResolver(),
				new CurrentUserManager.OnUserSavedListener()
				{
					@Override
					public void onUserSaved(final boolean success, final String state)
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								Log.d(TAG, "success = "+success);

								if (success)
								{
									Intent intent = new Intent(LoginEmailActivity.this, LoginActivity.class);
									// NEW_TASK plus CLEAR_TOP returns to an existing LoginActivity
									// and clears the activities above it, and the extra tells it
									// to enter the main screen; this activity then finishes.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra(LoginActivity.EXTRA_DO_ENTER_MAIN, true);
									startActivity(intent);

									progressDialog.dismiss();

									finish();
								}
								else
								{
									progressDialog.dismiss();

									// state selects the follow-up. unverified only sets a
									// waiting-verification flag and shows no dialog. notFemale and
									// noGender show a dialog only for Facebook logins, so an email
									// login with those states shows nothing. emailInvalid falls
									// back to the authorization-failed dialog for non-Facebook
									// logins, and unknown states get that dialog too.
									switch (state)
									{
										case "email_not_confirmed":
											SignupModel signupModel = new SignupModel();
											// The email for the confirmation dialog comes from the
											// user cached by the sync, not from the typed field.
											signupModel.setEmail(CurrentUserManager.getInstance().getUser(getCacheDir()).getEmail());
											showEmailConfirmationDialog(signupModel);
											break;
										case "unverified":
											Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.WAITING_VERIFICATION", true);
											break;
										case "verification_details_needed":
											showVerificationDialog();
											break;
										case "verification_needs_purchase":
											// The paywall replaces this screen, because the
											// activity finishes after starting it.
											Intent intent = new Intent(LoginEmailActivity.this, SignUpPaywallActivity.class);
											startActivity(intent);
											finish();
											break;
										case "blocked":
											if (Preferences.getInstance().loggedViaFacebook())
											{
												FacebookManager.getInstance().logOut();
											}
											showBlockedUserDialog();
											break;
										case "notFemale":
											if (Preferences.getInstance().loggedViaFacebook())
											{
												FacebookManager.getInstance().logOut();
												showNotFemaleDialog();
											}
											break;
										case "noGender":
											if (Preferences.getInstance().loggedViaFacebook())
											{
												FacebookManager.getInstance().logOut();
												showNoGenderDialog();
											}
											break;
										case "emailInvalid":
											if (Preferences.getInstance().loggedViaFacebook())
											{
												FacebookManager.getInstance().logOut();
												showMissingFbEmailDialog();
											}
											else
											{
												showAuthorizationFailedDialog();
											}
											break;
										default:
											showAuthorizationFailedDialog();
											break;
									}
								}
							}
						});
					}
				}, getCacheDir(), accessToken);
	}

	public void setPhotosReturnedListener(OnPhotosReturnedListener onPhotosReturnedListener)
	{
		this.onPhotosReturnedListener = onPhotosReturnedListener;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
	{
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		Log.d(TAG, "onActivityResult("+requestCode+","+resultCode+","+imageReturnedIntent);

		// Only a successful result with a data Uri is handled. The Uri is queried for the
		// MediaStore DATA column to get a file path. An empty cursor, a missing column or a null
		// path returns early, and the cursor is closed on every path before the listener gets the
		// file along with the original request code and intent.
		if (resultCode == RESULT_OK && imageReturnedIntent != null && imageReturnedIntent.getData() != null)
		{
			String[] filePathColumn = {MediaStore.Images.Media.DATA};
			Cursor cursor = getContentResolver().query(imageReturnedIntent.getData(), filePathColumn, null, null, null);
			if (cursor == null || cursor.getCount() < 1)
			{
				if (cursor != null)
				{
					cursor.close();
				}
				return;
			}
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

			if (columnIndex < 0 || cursor.getString(columnIndex) == null)
			{
				cursor.close();
				return;
			}

			File imageFile = new File(cursor.getString(columnIndex));

			cursor.close();

			onPhotosReturnedListener.onPhotosReturned(requestCode, imageFile, imageReturnedIntent);
		}
	}

	/**
	 * The new progress fragment replaces any fragment tagged "dialog". An IllegalStateException
	 * from show is logged instead of escaping the click handler.
	 */
	private void showProgressDialog()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null)
		{
			ft.remove(prev);
		}

		progressDialog = LoginActivity.ProgressDialogFragment.newInstance();
		try
		{
			progressDialog.show(ft, "dialog");
		}
		catch (IllegalStateException theException)
		{
			Log.e(TAG, "Exception in newFragment.show", theException);
		}
	}

	/**
	 * The tag-removal pattern shared by the dialog helpers: removing the existing "dialog"
	 * fragment in the same transaction keeps a single dialog on screen.
	 */
	private void showVerificationDialog()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null)
		{
			ft.remove(prev);
		}
		DialogFragment df = DialogFragmentVerification.newInstance();
		df.show(ft, "dialog");
	}

	private void showEmailConfirmationDialog(SignupModel signupModel)
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null)
		{
			ft.remove(prev);
		}
		DialogFragment df = DialogFragmentEmailConfirmation.newInstance(signupModel, false);
		df.show(ft, "dialog");
	}

	/**
	 * The maintenance notice uses the shared tag too, so it replaces the progress dialog or any
	 * other dialog.
	 */
	@Override
	public void onMaintenanceActive()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null)
		{
			ft.remove(prev);
		}
		DialogFragment df = DialogFragmentMaintenance.newInstance();
		df.show(ft, "dialog");
	}

	private void showMissingFbEmailDialog()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null)
		{
			ft.remove(prev);
		}
		DialogFragment df = DialogFragmentFbEmail.newInstance();
		df.show(ft, "dialog");
	}

	private void showBlockedUserDialog()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null)
		{
			ft.remove(prev);
		}
		DialogFragment df = DialogFragmentBlocked.newInstance();
		df.show(ft, "dialog");
	}

	private void showNotFemaleDialog()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null)
		{
			ft.remove(prev);
		}
		DialogFragment df = DialogFragmentNotFemale.newInstance();
		df.show(ft, "dialog");
	}

	private void showNoGenderDialog()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null)
		{
			ft.remove(prev);
		}
		DialogFragment df = DialogFragmentNoGender.newInstance();
		df.show(ft, "dialog");
	}

	private void showAuthorizationFailedDialog()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null)
		{
			ft.remove(prev);
		}
		DialogFragment newFragment = AuthorizationFailedDialogFragment.newInstance();
		// Only this helper and showProgressDialog catch IllegalStateException from show; here the
		// stack trace is printed rather than logged under TAG.
		try
		{
			newFragment.show(ft, "dialog");
		}
		catch (IllegalStateException theException)
		{
			theException.printStackTrace();
		}
	}
}
