// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): one channel on screen. It
// loads the channel's messages, marks them read, and sends the user's messages.
package com.qualerex.sdk.chat.viewmodel;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.qualerex.sdk.chat.model.Channel;
import com.qualerex.sdk.chat.rest.Message;
import com.qualerex.sdk.chat.rest.interfaces.CompletableCallback;
import com.qualerex.sdk.chat.rest.interfaces.MessageCallback;
import com.qualerex.sdk.chat.rest.interfaces.QueryChannelCallback;
import com.qualerex.sdk.chat.rest.response.ChannelState;
import com.qualerex.sdk.chat.rest.response.CompletableResponse;

import java.util.ArrayList;
import java.util.List;

public class ChannelViewModel extends AndroidViewModel {
    private static final String TAG = "ChannelViewModel";
    private final Channel channel;
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(true);
    private final MutableLiveData<Boolean> loadingMore = new MutableLiveData<>(false);
    // the service tells no presence, so no other user counts as online
    private final MutableLiveData<Boolean> anyOtherUsersOnline = new MutableLiveData<>(false);
    private final MutableLiveData<List<Message>> messages = new MutableLiveData<>(new ArrayList<>());

    public ChannelViewModel(Application application, Channel channel) {
        super(application);
        this.channel = channel;
        channel.getClient().queryChannel(channel, new QueryChannelCallback() {
            @Override
            public void onSuccess(ChannelState state) {
                messages.setValue(state.getMessages());
                loading.setValue(false);
                markRead();
            }

            @Override
            public void onError(String errMsg, int errCode) {
                Log.e(TAG, "Loading " + channel.getCid() + " failed " + errCode + ": " + errMsg);
                loading.setValue(false);
            }
        });
    }

    public Channel getChannel() {
        return channel;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public LiveData<Boolean> getLoadingMore() {
        return loadingMore;
    }

    public LiveData<Boolean> getAnyOtherUsersOnline() {
        return anyOtherUsersOnline;
    }

    public LiveData<List<Message>> getMessages() {
        return messages;
    }

    /** Sends the message; once the service has it, it joins the shown messages. */
    public void sendMessage(Message message, MessageCallback callback) {
        channel.getClient().sendMessage(channel, message, new MessageCallback() {
            @Override
            public void onSuccess(Message sent) {
                List<Message> list = new ArrayList<>(messages.getValue());
                list.add(sent);
                messages.setValue(list);
                callback.onSuccess(sent);
            }

            @Override
            public void onError(String errMsg, int errCode) {
                callback.onError(errMsg, errCode);
            }
        });
    }

    private void markRead() {
        channel.getClient().markRead(channel, new CompletableCallback() {
            @Override
            public void onSuccess(CompletableResponse response) {
            }

            @Override
            public void onError(String errMsg, int errCode) {
                Log.e(TAG, "Marking " + channel.getCid() + " read failed " + errCode + ": " + errMsg);
            }
        });
    }
}
