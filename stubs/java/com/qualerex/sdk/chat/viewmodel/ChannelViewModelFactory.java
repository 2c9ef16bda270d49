// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): makes the ChannelViewModel of
// a channel.
package com.qualerex.sdk.chat.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.qualerex.sdk.chat.model.Channel;

public class ChannelViewModelFactory implements ViewModelProvider.Factory {
    private final Application application;
    private final Channel channel;

    public ChannelViewModelFactory(Application application, Channel channel) {
        this.application = application;
        this.channel = channel;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new ChannelViewModel(application, channel);
    }
}
