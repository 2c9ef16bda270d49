/*
 * Shows or hides two progress bars from the channel-list view model's loading and loadingMore
 * LiveData; the other views are only looked up and handed to the base class. Bits in mDirtyFlags
 * record what changed: setViewModel sets 0x4, LiveData callbacks arrive through onFieldChange and
 * set 0x1 or 0x2, and invalidateAll sets 0x8. executeBindings swaps the bits out under the lock,
 * refreshes the LiveData observed in slot 0 or 1, and calls the visibility adapter for each
 * affected bar. The flow matches the messaging binding and differs only in layout, view count and
 * view model type.
 */
package de.solrivel.solrivel.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class FragmentChatBindingImpl extends FragmentChatBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Ids map to slots 3 through 21 of the bindings array. Slot 0 is the root container, and slots 1
   * and 2 are the two progress bars whose tags the constructor clears.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(de.solrivel.solrivel.R.id.rlAroundWhole, 3);
    sViewsWithIds.put(de.solrivel.solrivel.R.id.ivDirectIcon, 4);
    sViewsWithIds.put(de.solrivel.solrivel.R.id.tvDirectText, 5);
    sViewsWithIds.put(de.solrivel.solrivel.R.id.flDirectGo, 6);
    sViewsWithIds.put(de.solrivel.solrivel.R.id.ivDirectGo, 7);
    sViewsWithIds.put(de.solrivel.solrivel.R.id.ivChatRequestDot, 8);
    sViewsWithIds.put(de.solrivel.solrivel.R.id.ivChatsInfo1, 9);
    sViewsWithIds.put(de.solrivel.solrivel.R.id.progressBar_cyclic, 10);
    sViewsWithIds.put(de.solrivel.solrivel.R.id.ivChatsInfo2, 11);
    sViewsWithIds.put(de.solrivel.solrivel.R.id.llChatsButtonsHolder, 12);
    sViewsWithIds.put(de.solrivel.solrivel.R.id.rlChatsTripHolder, 13);
    sViewsWithIds.put(de.solrivel.solrivel.R.id.ivChatsTripFragmentDot, 14);
    sViewsWithIds.put(de.solrivel.solrivel.R.id.ivChatsChatFragmentDot, 15);
    sViewsWithIds.put(de.solrivel.solrivel.R.id.rlChatsEmptyChatsHolder, 16);
    sViewsWithIds.put(de.solrivel.solrivel.R.id.tvChatsEmptyBlack, 17);
    sViewsWithIds.put(de.solrivel.solrivel.R.id.vChatToolbarDivider, 18);
    sViewsWithIds.put(de.solrivel.solrivel.R.id.chatRecyclerView, 19);
    sViewsWithIds.put(de.solrivel.solrivel.R.id.streamChatContainer, 20);
    sViewsWithIds.put(de.solrivel.solrivel.R.id.channelList, 21);
  }
  // views
  @NonNull
  private final android.widget.ProgressBar mboundView1;
  /**
   * Follows loadingMore, while mboundView1 follows loading.
   */
  @NonNull
  private final android.widget.ProgressBar mboundView2;

  public FragmentChatBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // An array of 22 covers slots 0 through 21, the highest id-mapped index.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
  }
  private FragmentChatBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 2 local fields are observed, the loading and loadingMore LiveData. The casts below follow
    // the base constructor's parameter order, not slot order: channelList is slot 21 but is passed
    // first.
    super(bindingComponent, root, 2
        , (com.qualerex.sdk.chat.view.ChannelListView) bindings[21]
        , (androidx.recyclerview.widget.RecyclerView) bindings[19]
        , (android.widget.FrameLayout) bindings[6]
        , (android.widget.ImageView) bindings[8]
        , (android.widget.ImageView) bindings[15]
        , (android.widget.ImageView) bindings[9]
        , (android.widget.ImageView) bindings[11]
        , (android.widget.ImageView) bindings[14]
        , (android.widget.ImageView) bindings[7]
        , (android.widget.ImageView) bindings[4]
        , (android.widget.LinearLayout) bindings[12]
        , (android.widget.ProgressBar) bindings[10]
        , (android.widget.RelativeLayout) bindings[3]
        , (android.widget.RelativeLayout) bindings[16]
        , (android.widget.RelativeLayout) bindings[13]
        , (android.widget.RelativeLayout) bindings[0]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[20]
        , (android.widget.TextView) bindings[17]
        , (android.widget.TextView) bindings[5]
        , (android.view.View) bindings[18]
        );
    this.mboundView1 = (android.widget.ProgressBar) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (android.widget.ProgressBar) bindings[2];
    this.mboundView2.setTag(null);
    // The root is also passed to the base as rlMainContainer, so its tag is cleared through that
    // field before setRootTag tags it as this binding's root.
    this.rlMainContainer.setTag(null);
    setRootTag(root);
    // Full invalidation, so the first executeBindings evaluates both progress bars.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x8 is part of both masks 0xd and 0xe, so this single bit forces every expression in
        // executeBindings to be recomputed.
        mDirtyFlags = 0x8L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only variable id 11 maps to the view model, and the cast throws ClassCastException if the
    // object is not a ChannelListViewModel.
    if (11 == variableId) {
      setViewModel((com.qualerex.sdk.chat.viewmodel.ChannelListViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable com.qualerex.sdk.chat.viewmodel.ChannelListViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // Bit 2 (0x4) falls in both masks, so a new or null model rebinds both bars.
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(11);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot 0 is loading and slot 1 is loadingMore, matching the ids used in
    // updateLiveDataRegistration; any other slot returns false.
    switch (localFieldId) {
      case 0 :
        return onChangeViewModelLoading((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
      case 1 :
        return onChangeViewModelLoadingMore((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelLoading(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelLoading, int fieldId) {
    switch (fieldId) {
      case 0: {
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
      }
    }
    return false;
  }
  private boolean onChangeViewModelLoadingMore(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelLoadingMore, int fieldId) {
    switch (fieldId) {
      case 0: {
        synchronized(this) {
            // A loadingMore change sets bit 1 (0x2), which only mask 0xe picks up, so only the
            // second bar is rebound.
            mDirtyFlags |= 0x2L;
        }
        return true;
      }
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      // Clearing under the lock means a callback during this pass sets new bits for the following
      // pass.
      mDirtyFlags = 0;
    }
    androidx.lifecycle.LiveData<java.lang.Boolean> viewModelLoading = null;
    boolean viewModelLoadingGetValueNot = false;
    boolean androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingGetValue1 = false;
    com.qualerex.sdk.chat.viewmodel.ChannelListViewModel viewModel = mViewModel;
    androidx.lifecycle.LiveData<java.lang.Boolean> viewModelLoadingMore = null;
    java.lang.Boolean viewModelLoadingMoreGetValue = null;
    boolean androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingMoreGetValue = false;
    boolean viewModelLoadingMoreGetValueNot = false;

    // 0xf covers all four bits; with none set, no LiveData is read and no adapter runs.
    if ((dirtyFlags & 0xfL) != 0) {

        // For example, when only loading changed the dirty value is 0x1: 0x1 & 0xd is nonzero, so
        // this block runs, and 0x1 & 0xe is 0, so the next block is skipped.
        if ((dirtyFlags & 0xdL) != 0) {

                if (viewModel != null) {
                    // read viewModel.loading
                    viewModelLoading = viewModel.getLoading();
                }
                // Registering null drops any observer left from an earlier view model in slot 0.
                updateLiveDataRegistration(0, viewModelLoading);


                // The value is unboxed only when the LiveData exists; otherwise the false default
                // stays, and its negation makes the argument for the first bar true.
                if (viewModelLoading != null) {
                    // read viewModel.loading.getValue()
                    java.lang.Boolean viewModelLoadingGetValue = viewModelLoading.getValue();


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.loading.getValue())
                    androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingGetValue1 = androidx.databinding.ViewDataBinding.safeUnbox(viewModelLoadingGetValue);
                }


                // read !androidx.databinding.ViewDataBinding.safeUnbox(viewModel.loading.getValue())
                viewModelLoadingGetValueNot = !androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingGetValue1;
        }
        if ((dirtyFlags & 0xeL) != 0) {

                if (viewModel != null) {
                    // read viewModel.loadingMore
                    viewModelLoadingMore = viewModel.getLoadingMore();
                }
                updateLiveDataRegistration(1, viewModelLoadingMore);


                // Unlike loading, the value is kept outside the null check, and safeUnbox turns a
                // null Boolean into false.
                if (viewModelLoadingMore != null) {
                    // read viewModel.loadingMore.getValue()
                    viewModelLoadingMoreGetValue = viewModelLoadingMore.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.loadingMore.getValue())
                androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingMoreGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelLoadingMoreGetValue);


                // read !androidx.databinding.ViewDataBinding.safeUnbox(viewModel.loadingMore.getValue())
                viewModelLoadingMoreGetValueNot = !androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingMoreGetValue;
        }
    }
    // The first bar gets the negation of loading: loading true passes false, and loading false or
    // unknown passes true.
    if ((dirtyFlags & 0xdL) != 0) {

        com.qualerex.sdk.chat.adapter.BindingAdapters.bindIsGone(this.mboundView1, viewModelLoadingGetValueNot);
    }
    if ((dirtyFlags & 0xeL) != 0) {

        // Runs only when bit 1, 2 or 3 was set, so a loading-only change leaves this bar
        // untouched.
        com.qualerex.sdk.chat.adapter.BindingAdapters.bindIsGone(this.mboundView2, viewModelLoadingMoreGetValueNot);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel.loading
      flag 1 (0x2L): viewModel.loadingMore
      flag 2 (0x4L): viewModel
      flag 3 (0x8L): null
    flag mapping end*/
}
