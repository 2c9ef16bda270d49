/*
 * Defines the typed handle for the channel header layout: eight view references resolved once at
 * construction, five bindable inputs (a view model, channel name, last-active text, online flag
 * and offline text), and static factories that either inflate the layout or attach to an existing
 * view. Every inflate and bind overload ends in ViewDataBinding.inflateInternal or bind with the
 * layout stream_view_channel_header, using DataBindingUtil's default component when the caller
 * passes none. The setters are abstract, so a concrete subclass decides how each input marks views
 * for refresh; the getters here only return the last stored value.
 */
package com.qualerex.sdk.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.qualerex.sdk.chat.R;
import com.qualerex.sdk.chat.view.AvatarGroupView;
import com.qualerex.sdk.chat.viewmodel.ChannelViewModel;

public abstract class StreamViewChannelHeaderBinding extends ViewDataBinding {
    /**
     * The view fields are final and filled once by the constructor, so they keep pointing at the
     * same views for the lifetime of this binding.
     */
    @NonNull
    public final AvatarGroupView avatarGroup;
    @NonNull
    public final ConstraintLayout header;
    @NonNull
    public final ImageView ivActiveBadge;
    @NonNull
    public final ImageView ivSeparator;
    @NonNull
    public final TextView tvActive;
    @NonNull
    public final TextView tvBack;
    @NonNull
    public final TextView tvChannelName;
    @NonNull
    public final TextView tvOption;
    /**
     * These inputs are written only through the subclass setters and read back by the getters
     * below; any of them may be null, and the shown subclass unboxes a null online status as false
     * when it binds.
     */
    @Bindable
    protected ChannelViewModel mViewModel;
    @Bindable
    protected String mChannelLastActive;
    @Bindable
    protected String mChannelName;
    @Bindable
    protected Boolean mOnlineStatus;
    @Bindable
    protected String mOfflineText;

    /**
     * The subclass locates the views and hands them in here; the local field count tells the base
     * class how many observable sources it may track (the shown subclass passes one).
     */
    protected StreamViewChannelHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                             AvatarGroupView avatarGroup, ConstraintLayout header, ImageView ivActiveBadge, ImageView ivSeparator,
                                             TextView tvActive, TextView tvBack, TextView tvChannelName, TextView tvOption) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatarGroup = avatarGroup;
        this.header = header;
        this.ivActiveBadge = ivActiveBadge;
        this.ivSeparator = ivSeparator;
        this.tvActive = tvActive;
        this.tvBack = tvBack;
        this.tvChannelName = tvChannelName;
        this.tvOption = tvOption;
    }

    public static StreamViewChannelHeaderBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup root,
                                                         boolean attachToRoot) {
        // With attachToRoot true the inflated layout is added to root; with false, root only
        // supplies layout parameters and the caller must attach the view.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static StreamViewChannelHeaderBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup root,
                                                         boolean attachToRoot,
                                                         @Nullable Object component) {
        return ViewDataBinding.<StreamViewChannelHeaderBinding>inflateInternal(inflater,
                R.layout.stream_view_channel_header, root, attachToRoot, component);
    }

    public static StreamViewChannelHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the result has no parent layout parameters until the
        // caller adds it somewhere.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static StreamViewChannelHeaderBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable Object component) {
        return ViewDataBinding.<StreamViewChannelHeaderBinding>inflateInternal(inflater,
                R.layout.stream_view_channel_header, null, false, component);
    }

    public static StreamViewChannelHeaderBinding bind(@NonNull View view) {
        // The view should be the root of stream_view_channel_header; this looks up an existing
        // binding for it or creates one over it.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static StreamViewChannelHeaderBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast fixes the return type for callers, since the base bind call returns the general
        // binding type.
        return (StreamViewChannelHeaderBinding)bind(component, view, R.layout.stream_view_channel_header);
    }

    /**
     * Each setter is abstract because only the subclass knows which dirty bit an input owns and
     * which views depend on it.
     */
    public abstract void setViewModel(@Nullable ChannelViewModel viewModel);

    public ChannelViewModel getViewModel() {
        return mViewModel;
    }

    public abstract void setChannelLastActive(@Nullable String ChannelLastActive);

    public String getChannelLastActive() {
        return mChannelLastActive;
    }

    public abstract void setChannelName(@Nullable String ChannelName);

    public String getChannelName() {
        return mChannelName;
    }

    public abstract void setOnlineStatus(@Nullable Boolean onlineStatus);

    public Boolean getOnlineStatus() {
        return mOnlineStatus;
    }

    public abstract void setOfflineText(@Nullable String offlineText);

    public String getOfflineText() {
        return mOfflineText;
    }
}
