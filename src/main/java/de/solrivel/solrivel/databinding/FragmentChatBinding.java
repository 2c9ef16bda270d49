/*
 * Gives typed access to the views of the chat fragment layout: twenty view fields set once through
 * the protected constructor, plus one bindable channel-list view model. The inflate overloads
 * create the layout through the data-binding runtime, either attached to a parent, taking only the
 * parent's layout parameters, or with no parent at all. The bind overloads wrap a view that is
 * already inflated. Overloads without a component pass the default component on, so each path ends
 * in inflateInternal or bind with the fragment layout id. Subclasses implement setViewModel and
 * write mViewModel, which getViewModel returns.
 */
package de.solrivel.solrivel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.qualerex.sdk.chat.view.ChannelListView;
import com.qualerex.sdk.chat.viewmodel.ChannelListViewModel;

public abstract class FragmentChatBinding extends ViewDataBinding {
  @NonNull
  public final ChannelListView channelList;

  @NonNull
  public final RecyclerView chatRecyclerView;

  @NonNull
  public final FrameLayout flDirectGo;

  @NonNull
  public final ImageView ivChatRequestDot;

  @NonNull
  public final ImageView ivChatsChatFragmentDot;

  @NonNull
  public final ImageView ivChatsInfo1;

  @NonNull
  public final ImageView ivChatsInfo2;

  @NonNull
  public final ImageView ivChatsTripFragmentDot;

  @NonNull
  public final ImageView ivDirectGo;

  @NonNull
  public final ImageView ivDirectIcon;

  @NonNull
  public final LinearLayout llChatsButtonsHolder;

  /**
   * This bar is only exposed as a view. The two bars that follow the view model's loading state
   * are kept privately by the subclass.
   */
  @NonNull
  public final ProgressBar progressBarCyclic;

  @NonNull
  public final RelativeLayout rlAroundWhole;

  @NonNull
  public final RelativeLayout rlChatsEmptyChatsHolder;

  @NonNull
  public final RelativeLayout rlChatsTripHolder;

  /**
   * The subclass passes its slot 0, the layout root, as this field, so it is the same view that
   * getRoot returns.
   */
  @NonNull
  public final RelativeLayout rlMainContainer;

  @NonNull
  public final ConstraintLayout streamChatContainer;

  @NonNull
  public final TextView tvChatsEmptyBlack;

  @NonNull
  public final TextView tvDirectText;

  /**
   * Declared as a plain View, so callers get only the base View API for it.
   */
  @NonNull
  public final View vChatToolbarDivider;

  /**
   * Null until setViewModel is called; read through getViewModel.
   */
  @Bindable
  protected ChannelListViewModel mViewModel;

  /**
   * The parameter order must match the subclass's super call, which casts each slot of its
   * bindings array to the type at the same position; a mismatch throws ClassCastException during
   * construction.
   */
  protected FragmentChatBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ChannelListView channelList, RecyclerView chatRecyclerView, FrameLayout flDirectGo,
      ImageView ivChatRequestDot, ImageView ivChatsChatFragmentDot, ImageView ivChatsInfo1,
      ImageView ivChatsInfo2, ImageView ivChatsTripFragmentDot, ImageView ivDirectGo,
      ImageView ivDirectIcon, LinearLayout llChatsButtonsHolder, ProgressBar progressBarCyclic,
      RelativeLayout rlAroundWhole, RelativeLayout rlChatsEmptyChatsHolder,
      RelativeLayout rlChatsTripHolder, RelativeLayout rlMainContainer,
      ConstraintLayout streamChatContainer, TextView tvChatsEmptyBlack, TextView tvDirectText,
      View vChatToolbarDivider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.channelList = channelList;
    this.chatRecyclerView = chatRecyclerView;
    this.flDirectGo = flDirectGo;
    this.ivChatRequestDot = ivChatRequestDot;
    this.ivChatsChatFragmentDot = ivChatsChatFragmentDot;
    this.ivChatsInfo1 = ivChatsInfo1;
    this.ivChatsInfo2 = ivChatsInfo2;
    this.ivChatsTripFragmentDot = ivChatsTripFragmentDot;
    this.ivDirectGo = ivDirectGo;
    this.ivDirectIcon = ivDirectIcon;
    this.llChatsButtonsHolder = llChatsButtonsHolder;
    this.progressBarCyclic = progressBarCyclic;
    this.rlAroundWhole = rlAroundWhole;
    this.rlChatsEmptyChatsHolder = rlChatsEmptyChatsHolder;
    this.rlChatsTripHolder = rlChatsTripHolder;
    this.rlMainContainer = rlMainContainer;
    this.streamChatContainer = streamChatContainer;
    this.tvChatsEmptyBlack = tvChatsEmptyBlack;
    this.tvDirectText = tvDirectText;
    this.vChatToolbarDivider = vChatToolbarDivider;
  }

  /**
   * Implementations accept null, store the model, set its dirty bit and request a rebind.
   */
  public abstract void setViewModel(@Nullable ChannelListViewModel viewModel);

  @Nullable
  public ChannelListViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, so the result is the same as calling the four-argument overload
    // with DataBindingUtil's default.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentChatBinding>inflateInternal(inflater, de.solrivel.solrivel.R.layout.fragment_chat, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent and without attaching, so the caller must add the root to a
    // container.
    return ViewDataBinding.<FragmentChatBinding>inflateInternal(inflater, de.solrivel.solrivel.R.layout.fragment_chat, null, false, component);
  }

  public static FragmentChatBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentChatBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of the chat fragment layout for the cast to apply.
    return (FragmentChatBinding)bind(component, view, de.solrivel.solrivel.R.layout.fragment_chat);
  }
}
