/*
 * Gives typed access to the views of the messaging screen layout and holds one bindable channel
 * view model. The static inflate overloads build the layout through the data-binding runtime, and
 * the bind overloads wrap a root view that is already inflated. Overloads without a component pass
 * the runtime's default component to the deprecated overloads, so every path ends in
 * inflateInternal or bind with the messaging layout id. Subclasses implement setViewModel and
 * receive the six views through the protected constructor, which keeps each one in a final field
 * so callers can reach a widget without a lookup.
 */
package de.solrivel.solrivel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.qualerex.sdk.chat.view.MessageInputView;
import com.qualerex.sdk.chat.view.MessageListView;
import com.qualerex.sdk.chat.viewmodel.ChannelViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class ActivityMessagingBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout channelHeader;

  @NonNull
  public final MessageInputView messageInput;

  @NonNull
  public final MessageListView messageList;

  @NonNull
  public final CircleImageView toolbarAvatar;

  @NonNull
  public final ImageView toolbarBack;

  @NonNull
  public final TextView toolbarTitle;

  /**
   * setViewModel implementations write this field and getViewModel reads it; it stays null until a
   * view model is set.
   */
  @Bindable
  protected ChannelViewModel mViewModel;

  /**
   * The subclass has already looked up the views, so this constructor only stores them;
   * _localFieldCount goes to the runtime as the number of observable fields the subclass tracks.
   */
  protected ActivityMessagingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout channelHeader, MessageInputView messageInput, MessageListView messageList,
      CircleImageView toolbarAvatar, ImageView toolbarBack, TextView toolbarTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.channelHeader = channelHeader;
    this.messageInput = messageInput;
    this.messageList = messageList;
    this.toolbarAvatar = toolbarAvatar;
    this.toolbarBack = toolbarBack;
    this.toolbarTitle = toolbarTitle;
  }

  /**
   * Implementations accept null, store the model, mark it dirty and schedule a rebind.
   */
  public abstract void setViewModel(@Nullable ChannelViewModel viewModel);

  @Nullable
  public ChannelViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityMessagingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the runtime's default component, so callers without a custom binding component share
    // that one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMessagingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot follows the LayoutInflater contract: true adds the inflated view to root, while
    // false uses root only for layout parameters.
    return ViewDataBinding.<ActivityMessagingBinding>inflateInternal(inflater, de.solrivel.solrivel.R.layout.activity_messaging, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMessagingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMessagingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the returned root has no parent layout parameters until the
    // caller adds it somewhere.
    return ViewDataBinding.<ActivityMessagingBinding>inflateInternal(inflater, de.solrivel.solrivel.R.layout.activity_messaging, null, false, component);
  }

  public static ActivityMessagingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMessagingBinding bind(@NonNull View view, @Nullable Object component) {
    // The view passed in must be the root of the messaging layout; the cast expects the runtime to
    // return a binding of this type for it.
    return (ActivityMessagingBinding)bind(component, view, de.solrivel.solrivel.R.layout.activity_messaging);
  }
}
