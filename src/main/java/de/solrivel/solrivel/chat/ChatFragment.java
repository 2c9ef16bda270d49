/*
 * Shows the user's chat list. resetChats first shows a list cached as Gson JSON in preferences,
 * then asks the chat SDK for messaging channels. On success a worker thread builds one
 * ChatListModel per channel behind a leading empty row, caches that list again and posts the
 * adapter update and red-dot flags to the UI thread. CheckRelationshipsTask then loads
 * relationships to fill the adapter's direct item. mListModels, mAdapter and several preference
 * keys are shared between these steps. The host activity must implement OnTripSelected and, for
 * the red-dot refresh, be a MainActivity.
 */
package de.solrivel.solrivel.chat;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualerex.sdk.chat.StreamChat;
import com.qualerex.sdk.chat.enums.FilterObject;
import com.qualerex.sdk.chat.enums.Filters;
import com.qualerex.sdk.chat.enums.QuerySort;
import com.qualerex.sdk.chat.model.Channel;
import com.qualerex.sdk.chat.model.Member;
import com.qualerex.sdk.chat.rest.interfaces.QueryChannelListCallback;
import com.qualerex.sdk.chat.rest.request.QueryChannelsRequest;
import com.qualerex.sdk.chat.rest.response.QueryChannelsResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.solrivel.solrivel.MainActivity;
import de.solrivel.solrivel.R;
import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.models.RestRelationship;
import de.solrivel.solrivel.models.RestUser;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.network.ObjectMapperStyled;
import de.solrivel.solrivel.network.TransferResultModel;
import de.solrivel.solrivel.utils.StringUtils;
import de.solrivel.solrivel.utils.ViewUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class ChatFragment extends Fragment implements View.OnTouchListener, View.OnClickListener {

	private static final String TAG = "ChatFragment";

	/**
	 * Intent extra keys; the channel id and type keys are filled when a pending match conversation
	 * is opened in onCreateView.
	 */
	public static final String EXTRA_CHANNEL_ID = "solrivel.CHANNEL_ID";
	public static final String EXTRA_CHANNEL_IMAGE = "solrivel.EXTRA_CHANNEL_IMAGE";
	public static final String EXTRA_CHANNEL_NAME = "solrivel.CHANNEL_NAME";
	public static final String EXTRA_CHANNEL_TYPE = "solrivel.CHANNEL_TYPE";

	private Context mContext;

	/**
	 * Set in onAttach; the cast there throws ClassCastException if the host does not implement
	 * OnTripSelected.
	 */
	private OnTripSelected mCallback;

	private View mView;
	private RecyclerView mRecycler;
	private ChatListAdapter mAdapter;

	/**
	 * Volatile because the worker thread in resetChats assigns it while the main thread reads it.
	 */
	private volatile ArrayList<ChatListModel> mListModels;

	private RelativeLayout mChatRequests;
	private RelativeLayout mTextHolder;
	private ImageView mInfo1;
	private ImageView mInfo2;

	private ProgressBar mProgressBar;

	/**
	 * Stored by startEnableChatDialog and read later by enableChat, which appends it to the
	 * enabled ids.
	 */
	private int mEnableChatId;

	private String mDirectItem;

	private ImageView mDotTrip;
	private ImageView mDotChat;

	public static ChatFragment newInstance() {
		Bundle args = new Bundle();
		ChatFragment fragment = new ChatFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
		mCallback = (OnTripSelected)context;
	}

	/**
	 * Any fragment already tagged "dialog" is removed in the same transaction, so at most one such
	 * dialog is shown at a time.
	 */
	public void startEnableChatDialog (int userId) {

		mEnableChatId = userId;

		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}

		DialogFragmentChatInfo newFragment = DialogFragmentChatInfo.newInstance(
				DialogFragmentChatInfo.DIRECT,
				getString(R.string.start_a_new_chat_dialog),
				getString(R.string.you_chat_one_person),
				getString(R.string.start_chat));
		newFragment.show(ft, "dialog");

	}

	/**
	 * Same replace-and-show pattern as startEnableChatDialog, with the UNLIMITED variant.
	 */
	public void startUnlimitedChatDialog() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}

		DialogFragmentChatInfo newFragment = DialogFragmentChatInfo.newInstance(
				DialogFragmentChatInfo.UNLIMITED,
				getString(R.string.wow_you_like_to_chat),
				getString(R.string.wow_unlimited),
				getString(R.string.upgrade_now));
		newFragment.show(ft, "dialog");
	}

	public void enableChat() {

		String allowedIDs = Preferences.getInstance().getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.CONVERSATION_ENABLED_IDS", "");

		// Enabled chat user ids are stored as an '&'-separated list
		StringBuilder ids = new StringBuilder(allowedIDs);
		// Example: stored "12&34" with mEnableChatId 56 gives "12&34&56", and an empty store gives
		// "56". An id already in the list is appended again.
		if (allowedIDs.isEmpty()) {
			ids.append(String.valueOf(mEnableChatId));
		} else {
			ids.append("&");
			ids.append(String.valueOf(mEnableChatId));
		}

		Preferences.getInstance().setString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.CONVERSATION_ENABLED_IDS", ids.toString());

		HashMap<String, String> eventProperties = new HashMap<>();
		eventProperties.put("userID", mEnableChatId + "");
		CurrentUserManager.getInstance().trackEvents(getContext(), "chat_selected", eventProperties);

		// Reloads the list so rows are rebuilt with the new enabled ids.
		resetChats();

	}

	/**
	 * Runs on the worker thread in resetChats. It acts only when the user has no unlimited chat
	 * and the channel count is at most ChatListAdapter.FREE_CONVERSATIONS. In that case it
	 * overwrites the enabled ids with every member other than the current user, so ids added by
	 * enableChat that have no channel are dropped. Example: user 7 with channels {7,12} and {7,34}
	 * stores "12&34".
	 */
	public void syncChat(int currentUserId, List<Channel> channels) {

		boolean unlimitedChat = Preferences.getInstance().getBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.UNLIMITED_CHAT");

		if (channels.size() <= ChatListAdapter.FREE_CONVERSATIONS && !unlimitedChat) {

			// Rebuild the enabled ids from the chat partners of the existing channels
			StringBuilder ids = new StringBuilder("");
			for (Channel channel : channels) {
				List<Member> members = channel.getChannelState().getMembers();
				for (Member member : members) {
					String chatUserId = member.getUserId();
					// Member ids are strings, so the current user's int id is compared as a
					// string.
					if (!StringUtils.isEqual(chatUserId, String.valueOf(currentUserId))) {
						if (ids.length() == 0) {
							ids.append(chatUserId);
						} else {
							ids.append("&");
							ids.append(chatUserId);
						}
					}
				}
			}

			Preferences.getInstance().setString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.CONVERSATION_ENABLED_IDS", ids.toString());

		}

	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_chat, container, false);

		View direct = mView.findViewById(R.id.rlChatsTripHolder);
		direct.setOnTouchListener(this);
		direct.setOnClickListener(this);

		mTextHolder = mView.findViewById(R.id.rlChatsEmptyChatsHolder);
		mChatRequests = mView.findViewById(R.id.rlAroundWhole);

		mInfo1 = mView.findViewById(R.id.ivChatsInfo1);
		mInfo2 = mView.findViewById(R.id.ivChatsInfo2);

		mProgressBar = mView.findViewById(R.id.progressBar_cyclic);
		// Stays visible until either the cached list or the channel query result arrives.
		mProgressBar.setVisibility(View.VISIBLE);

		mDotChat = mView.findViewById(R.id.ivChatsChatFragmentDot);
		mDotTrip = mView.findViewById(R.id.ivChatsTripFragmentDot);

		mRecycler = mView.findViewById(R.id.chatRecyclerView);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

		mRecycler.setLayoutManager(layoutManager);

		mRecycler.setItemAnimator(new DefaultItemAnimator());

		// A pending conversation stored under this key is opened once, and both keys are cleared
		// first so a later onCreateView does not open it again.
		if (Preferences.getInstance().getString(".MATCH_CONVERSATION_ID") != null && !Preferences.getInstance().getString(".MATCH_CONVERSATION_ID").isEmpty()) {

			String channelId = Preferences.getInstance().getString(".MATCH_CONVERSATION_ID");
			String channelType = Preferences.getInstance().getString(".CHAT_CHANNEL_TYPE");

			Intent chat = new Intent(getActivity(), MessagingActivity.class);
			chat.putExtra(EXTRA_CHANNEL_ID, channelId);
			chat.putExtra(EXTRA_CHANNEL_TYPE, channelType);

			Preferences.getInstance().setString(".MATCH_CONVERSATION_ID", "");
			Preferences.getInstance().setString(".CHAT_CHANNEL_TYPE", "");

			startActivity(chat);

		}

		return mView;

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");

		resetChats();

	}

	public void resetChats() {

		// After onStop nulls mAdapter, this rebuilds it from the in-memory list before any reload.
		if (mAdapter == null && mListModels != null && !mListModels.isEmpty()) {
			mAdapter = new ChatListAdapter(this, mListModels);
			mRecycler.setAdapter(mAdapter);
		}

		// Only channels of type "messaging" are queried.
		FilterObject filters = Filters.and(Filters.eq("type", "messaging"));

		String savedListStringStream = Preferences.getInstance().getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.CHAT_LIST_SAVED");
		if (savedListStringStream != null && !savedListStringStream.isEmpty()) {

			Gson gson = new Gson();
			Type listType = new TypeToken<List<ChatListModel>>() {}.getType();
			// The cached list replaces mListModels. The adapter is built from it only when none
			// exists yet, and the task is passed true because the list is already in place.
			mListModels = gson.fromJson(savedListStringStream, listType);

			if (mAdapter == null && mListModels != null && !mListModels.isEmpty()) {
				mProgressBar.setVisibility(View.GONE);
				mAdapter = new ChatListAdapter(this, mListModels);
				mRecycler.setAdapter(mAdapter);
				new CheckRelationshipsTask().execute(true);
			}

		}

		StreamChat.getInstance(getActivity()).queryChannels(new QueryChannelsRequest(filters, new QuerySort()), new QueryChannelListCallback() {

			@Override
			public void onSuccess(final QueryChannelsResponse response) {

				mProgressBar.setVisibility(View.GONE);

				final List<Channel> channelList = response.getChannels();

				// A null and an empty channel list are handled the same way. The task gets false,
				// so it may still reveal the recycler if relationships exist.
				if (channelList == null) {
					showEmpty();
					new CheckRelationshipsTask().execute(false);
				} else if (channelList.size() == 0) {
					showEmpty();
					new CheckRelationshipsTask().execute(false);
				} else {

					mView.setBackgroundResource(R.color.bckg_white);
					mRecycler.setVisibility(View.VISIBLE);
					mTextHolder.setVisibility(View.GONE);
					mInfo1.setVisibility(View.GONE);
					mInfo2.setVisibility(View.GONE);

					// Reading the user from the cache directory, syncing ids and Gson
					// serialization run off the main thread; views are touched only inside
					// runOnUiThread.
					new Thread(new Runnable() {

						@Override
						public void run() {

							final ArrayList<ChatListModel> listModels = new ArrayList<>();

							boolean hasUnreadMessages = false;

							// The first row is an empty ChatListModel, the same placeholder
							// CheckRelationshipsTask uses alone when no adapter exists.
							listModels.add(new ChatListModel());

							RestUser currentUser = CurrentUserManager.getInstance().getUser(mContext.getCacheDir());

							boolean unlimitedChat = Preferences.getInstance().getBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.UNLIMITED_CHAT");
							if (!unlimitedChat) {
								// Sync happens before the ids are read on the next line, so each
								// row is built with the updated list.
								syncChat(currentUser.getId(), channelList);
							}

							String convEnabledIds = Preferences.getInstance().getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.CONVERSATION_ENABLED_IDS", "");

							for (Channel channel : channelList) {

								// One channel with unread messages is enough to turn on the red
								// dot below.
								if (!hasUnreadMessages && channel.getChannelState().getCurrentUserUnreadMessageCount() > 0) {
									hasUnreadMessages = true;
								}

								listModels.add(new ChatListModel(
										currentUser,
										channel,
										unlimitedChat,
										convEnabledIds
								));

							}

							Gson gson = new Gson();
							String serializedListString = gson.toJson(listModels);
							// Cached so that the next resetChats can show this list right away
							// before the query returns.
							Preferences.getInstance().setString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.CHAT_LIST_SAVED", serializedListString);

							// One channel makes two list entries, with the placeholder row.
							if (mListModels != null && !mListModels.isEmpty() && mListModels.size() != listModels.size() && listModels.size() == 2) {
								CurrentUserManager.getInstance().trackEventsWithFacebook(getActivity(), "user_has_created_at_least_one_chat", null);
							} else {
								if (listModels.size() == 2) {
									CurrentUserManager.getInstance().trackEventsWithFacebook(getActivity(), "user_has_created_at_least_one_chat", null);
								}
							}

							mListModels = listModels;

							// When the fragment is detached, the UI update is skipped, although
							// the cache and mListModels are already updated.
							if (getActivity() != null) {

								final boolean finalHasUnreadMessages = hasUnreadMessages;
								getActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {

										// Checked again because the fragment may be removed
										// between posting and running.
										if (isAdded()) {

											if (mAdapter == null) {
												mAdapter = new ChatListAdapter(ChatFragment.this, listModels);
												mRecycler.setAdapter(mAdapter);
											} else {
												mAdapter.changeModels(listModels);
											}

											// Both red-dot preferences are set or cleared
											// together, then MainActivity re-reads them through
											// checkRedDot.
											if (finalHasUnreadMessages) {
												Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.SHOW_RED_DOT", true);
												Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.CHATS_SHOW_RED_DOT", true);
												((MainActivity)getActivity()).checkRedDot();
												mDotChat.setVisibility(View.VISIBLE);
											} else {
												Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.SHOW_RED_DOT", false);
												Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.CHATS_SHOW_RED_DOT", false);
												((MainActivity)getActivity()).checkRedDot();
												mDotChat.setVisibility(View.GONE);
											}

											// When the fragment was opened from a notification,
											// the adapter opens the chat for that user, and the
											// flag is reset so this happens only once.
											if (mCallback.chatFromNotification()) {
												mAdapter.itemOnClick(mCallback.userIdFromChat());
												mCallback.resetNotifyChat();
											}

											// True because the recycler was made visible in
											// onSuccess.
											new CheckRelationshipsTask().execute(true);

										}

									}

								});

							}

						}

					}).start();

				}

				// Updated on every successful query, even while the worker thread is still
				// building the list.
				if (mCallback.haveNewTrips()) {
					mDotTrip.setVisibility(View.VISIBLE);
				} else {
					mDotTrip.setVisibility(View.GONE);
				}

			}

			@Override
			public void onError(final String errMsg, final int errCode) {
				// Hides the spinner; the previously shown list, if any, stays.
				mProgressBar.setVisibility(View.GONE);
				// The answer may come after the fragment was detached.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
				}
			}

		});

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Shows the empty state and hides the list; CheckRelationshipsTask may reverse this when
	 * relationships exist.
	 */
	void showEmpty() {

		mView.setBackgroundResource(R.drawable.bg_base_gradient);
		mRecycler.setVisibility(View.GONE);
		mTextHolder.setVisibility(View.VISIBLE);
		mInfo1.setVisibility(View.VISIBLE);
		mInfo2.setVisibility(View.VISIBLE);

	}

	/**
	 * The Boolean argument says whether the recycler is already visible, so the task changes
	 * visibility only when it is not.
	 */
	private class CheckRelationshipsTask extends AsyncTask<Boolean, Void, TransferResultModel> {

		private boolean shownRecycler;

		@Override
		protected TransferResultModel doInBackground(Boolean... data) {
			shownRecycler = data[0];

			TransferResultModel requestResult = null;

			try {
				// On IOException the result stays null, and onPostExecute then does nothing.
				requestResult = NetworkConnection.getRelationships(false);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return requestResult;
		}

		@Override
		protected void onPostExecute(TransferResultModel result) {
			if (result != null) {
				int responseCode = result.getResponseCode();
				// Only a 200 response is parsed; any other code clears the direct item.
				if (responseCode == 200) {
					String response = result.getResponse();
					ObjectMapperStyled mapper = new ObjectMapperStyled();
					List<RestRelationship> restRelationships = mapper.fromJSON(new TypeReference<List<RestRelationship>>() {}, response);
					if (isAdded()) {
						if (restRelationships.size() > 0) {

							if (!shownRecycler) {
								mView.setBackgroundResource(R.color.bckg_white);
								mRecycler.setVisibility(View.VISIBLE);
								mTextHolder.setVisibility(View.GONE);
								mInfo1.setVisibility(View.GONE);
								mInfo2.setVisibility(View.GONE);
							}

							// With no channels yet, an adapter holding only the placeholder row is
							// created so the direct item has somewhere to show.
							if (mAdapter == null) {
								ArrayList<ChatListModel> requestsOnly = new ArrayList<>();
								requestsOnly.add(new ChatListModel());
								mAdapter = new ChatListAdapter(ChatFragment.this, requestsOnly);
								mRecycler.setAdapter(mAdapter);
							}

							Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.SHOW_RED_DOT", true);
							Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.CHATS_SHOW_RED_DOT", true);
							((MainActivity)getActivity()).checkRedDot();
							mDotChat.setVisibility(View.VISIBLE);
							// The raw JSON response string is passed, not the parsed list.
							mAdapter.refreshDirectItem(result.getResponse());

						} else {
							// No relationships clears the direct item but leaves the red-dot
							// preferences as they were.
							if (mAdapter != null) {
								mAdapter.refreshDirectItem(null);
							}
						}
					}
				} else {
					if (mAdapter != null) {
						mAdapter.refreshDirectItem(null);
					}
				}
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Dropping the adapter makes the next resetChats create a new one and attach it to the
		// recycler.
		mAdapter = null;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		ViewUtils.animateImageViewClick(view, event);
		// Returning false lets the view's click listener still receive the tap after the press
		// animation.
		return false;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.rlAroundWhole:
				openDirectMessages();
				break;

			case R.id.rlChatsTripHolder:
				openTrip();
				break;

			default:
		}

	}

	private void openDirectMessages() {
		Intent intent = new Intent(getActivity(), DirectMessageActivity.class);
		intent.putExtra("direct_model", mDirectItem);
		Bundle animationBundle = ActivityOptions.makeCustomAnimation(getActivity(), R.anim.enter_from_right_fragment, R.anim.exit_to_left_fragment).toBundle();
		startActivity(intent, animationBundle);
	}

	private void openTrip() {
		try {
			mCallback.onTripSelected();
		} catch (NullPointerException | ClassCastException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Implemented by the host activity: opening trips, handling a pending chat from a
	 * notification, and the trip dot state.
	 */
	public interface OnTripSelected {

		void onTripSelected();

		boolean chatFromNotification();

		int userIdFromChat();

		void resetNotifyChat();

		boolean haveNewTrips();
	}

}
