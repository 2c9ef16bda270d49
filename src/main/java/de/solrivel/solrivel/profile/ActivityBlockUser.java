/*
 * Shows a screen for blocking a user: a title button, a cancel button, and a hidden panel holding
 * a two-entry reason picker with send and cancel. The intent supplies the action type, the title
 * text and the user id, and onCreate wires every button to the shared onTouch and onClick. The
 * title button and the panel's cancel slide the panel in or out. Send, only for the block type,
 * posts the chosen reason from a worker thread and then closes the screen on every outcome, always
 * through the finish override.
 */
package de.solrivel.solrivel.profile;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.network.TransferResultModel;
import de.solrivel.solrivel.utils.ViewUtils;

import java.io.IOException;

public class ActivityBlockUser extends Activity implements View.OnTouchListener, View.OnClickListener
{
	public static final String EXTRA_ACTION = "action";
	public static final int TYPE_BLOCK = 1;
	public static final String EXTRA_BUTTON_TITLE = "title";
	public static final String USER_ID = "user";

	private int mType;
	private BlockPickerView mChoices;
	private LinearLayout mHolderActions;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_block_user);

		// Defaults to -1 when the extra is absent, which counts as a non-block type: the title
		// button gets the alternate style and send does nothing.
		mType = getIntent().getIntExtra(EXTRA_ACTION, -1);

		TextView block = findViewById(R.id.tvProfileBlock);
		block.setText(getIntent().getStringExtra(EXTRA_BUTTON_TITLE));
		if(mType != TYPE_BLOCK)
		{
			block.setBackgroundResource(R.drawable.rounded_facebook_info);
			block.setTextColor(ContextCompat.getColor(this, R.color.bckg_white));
			block.setTypeface(Typeface.DEFAULT);
		}
		View cancel = findViewById(R.id.tvProfileCancel);
		block.setOnClickListener(this);
		block.setOnTouchListener(this);
		cancel.setOnClickListener(this);
		cancel.setOnTouchListener(this);

		mHolderActions = findViewById(R.id.llProfileBlockHolder);
		View blockSend = findViewById(R.id.tvProfileBlockSend);
		View blockCancel = findViewById(R.id.tvProfileBlockCancel);
		blockSend.setOnClickListener(this);
		blockSend.setOnTouchListener(this);
		blockCancel.setOnClickListener(this);
		blockCancel.setOnTouchListener(this);

		mChoices = findViewById(R.id.bpvProfileBlockChoose);
		mChoices.setWrapSelectorWheel(true);
		// Picker value 0 shows the first label and 1 the second; sendBlock maps 1 to "spam" and
		// any other value to "male", so this order must match. The initial value 1 preselects the
		// second entry.
		String[] reasons = new String[]{getString(R.string.male), getString(R.string.spam)};
		mChoices.setMinValue(0);
		mChoices.setMaxValue(1);
		mChoices.setDisplayedValues(reasons);
		mChoices.setValue(1);

		mUserUDID = getIntent().getStringExtra(USER_ID);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent)
	{
		// Returning false leaves the event unconsumed, so the same view still gets its click in
		// onClick after the press animation.
		ViewUtils.animateImageViewClick(view, motionEvent);
		return false;
	}

	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
			case R.id.tvProfileCancel: finish(); break;
			case R.id.tvProfileBlock:
			case R.id.tvProfileBlockCancel: toggleReasonsHolder(); break;
			case R.id.tvProfileBlockSend:
				// For any other type the send click is ignored and the panel stays open.
				if(mType == TYPE_BLOCK)
				{
					sendBlock();
				} break;
		}
	}

	private String mUserUDID;

	private void sendBlock()
	{
		// The network call runs off the UI thread. The toasts and the finish calls are posted
		// back with runOnUiThread.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				int reason = mChoices.getValue();
				// With picker value 1 the body is {"reason": "spam"} spread over separate lines;
				// with 0 the reason is "male".
				String JSON = "{" +
						"\n  \"reason\": \""+(reason == 1 ? "spam" : "male")+"\"" +
						"\n}";

				try
				{
					TransferResultModel result = NetworkConnection.putBlock(mUserUDID, JSON);
					// Codes 200 and 422 both close the screen silently; any other code shows an
					// error toast before closing.
					if (result.getResponseCode() == 200)
					{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						});
					} else if (result.getResponseCode() == 422)
					{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						});
					} else
					{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ActivityBlockUser.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
								finish();
							}
						});
					}
				} catch (IOException e)
				{
					e.printStackTrace();
					runOnUiThread(new Runnable()
					{
						@Override
						public void run() {
							Toast.makeText(ActivityBlockUser.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
							finish();
						}
					});
				}
			}
		}).start();
	}

	private void toggleReasonsHolder()
	{
		// isShown is false while the panel is GONE, so the first press slides it in and the next
		// one slides it out.
		if(mHolderActions.isShown())
		{
			Animation slide_out_left = AnimationUtils.loadAnimation(this, R.anim.slide_out_country);
			slide_out_left.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation){}
				@Override
				public void onAnimationEnd(Animation animation)
				{
					// Hiding waits for the animation's end; setting GONE at once would cut the
					// slide-out short.
					mHolderActions.setVisibility(View.GONE);
				}
				@Override
				public void onAnimationRepeat(Animation animation){}
			});
			mHolderActions.startAnimation(slide_out_left);
		}
		else
		{
			Animation slide_in_left = AnimationUtils.loadAnimation(this, R.anim.slide_in_country);
			mHolderActions.startAnimation(slide_in_left);
			mHolderActions.setVisibility(View.VISIBLE);
			// Raises the panel above its siblings in drawing order so the other views do not cover
			// it.
			mHolderActions.bringToFront();
		}
	}

	@Override
	public void finish()
	{
		super.finish();
		// Called after super.finish so the fade applies to every close, including those posted
		// from sendBlock.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
