/*
 * Keeps two progress bars' visibility in step with the view model's loading and loadingMore
 * LiveData. Setting the view model, a LiveData change or invalidateAll sets bits in mDirtyFlags
 * and asks for a rebind. executeBindings later takes and clears those bits under the object lock,
 * re-registers observers on the current LiveData objects, and calls the visibility adapter only
 * for bars whose inputs changed. All reads and writes of mDirtyFlags synchronize on this, so
 * changes from other threads merge into one pending set.
 */
package de.solrivel.solrivel.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ActivityMessagingBindingImpl extends ActivityMessagingBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Maps view ids to slots in the array that mapBindings fills. Slots 0 to 2 (the root and the two
   * progress bars) are not listed here, and the constructor clears their tags.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(de.solrivel.solrivel.R.id.channelHeader, 3);
    sViewsWithIds.put(de.solrivel.solrivel.R.id.toolbar_back, 4);
    sViewsWithIds.put(de.solrivel.solrivel.R.id.toolbar_title, 5);
    sViewsWithIds.put(de.solrivel.solrivel.R.id.toolbar_avatar, 6);
    sViewsWithIds.put(de.solrivel.solrivel.R.id.messageList, 7);
    sViewsWithIds.put(de.solrivel.solrivel.R.id.message_input, 8);
  }
  // views
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
  /**
   * Shown or hidden from viewModel.loading in executeBindings.
   */
  @NonNull
  private final android.widget.ProgressBar mboundView1;
  /**
   * Shown or hidden from viewModel.loadingMore in executeBindings.
   */
  @NonNull
  private final android.widget.ProgressBar mboundView2;

  public ActivityMessagingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // An array of size 9 covers slots 0 through 8: the root, two progress bars and the six
    // id-mapped views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }
  private ActivityMessagingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 2 is the number of observed local fields, one for each LiveData handled in onFieldChange
    // (ids 0 and 1).
    super(bindingComponent, root, 2
        , (android.widget.RelativeLayout) bindings[3]
        , (com.qualerex.sdk.chat.view.MessageInputView) bindings[8]
        , (com.qualerex.sdk.chat.view.MessageListView) bindings[7]
        , (de.hdodenhof.circleimageview.CircleImageView) bindings[6]
        , (android.widget.ImageView) bindings[4]
        , (android.widget.TextView) bindings[5]
        );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (android.widget.ProgressBar) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (android.widget.ProgressBar) bindings[2];
    this.mboundView2.setTag(null);
    setRootTag(root);
    // Marks everything dirty, so the first binding pass evaluates both bars from whatever view
    // model has been set by then.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns instead of ORing, because 0x8 alone is enough: both masks used in
        // executeBindings, 0xd and 0xe, contain bit 3.
        mDirtyFlags = 0x8L;
    }
    requestRebind();
  }

  /**
   * Returns true while any dirty bit is set, which means a rebind was requested but
   * executeBindings has not yet consumed it.
   */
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
    // 11 is the only variable id this binding accepts; any other id returns false, which tells the
    // caller the variable does not belong to this layout.
    if (11 == variableId) {
      setViewModel((com.qualerex.sdk.chat.viewmodel.ChannelViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable com.qualerex.sdk.chat.viewmodel.ChannelViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // Bit 2 (0x4) is in both masks 0xd and 0xe, so a new view model recomputes both bars and
      // re-registers both LiveData observers.
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(11);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the slot given to updateLiveDataRegistration: 0 for loading and 1 for
    // loadingMore. Other slots report no change.
    switch (localFieldId) {
      case 0 :
        return onChangeViewModelLoading((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
      case 1 :
        return onChangeViewModelLoadingMore((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelLoading(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelLoading, int fieldId) {
    // Only fieldId 0, the change of the whole LiveData value, sets bit 0 and returns true, and
    // that return is what leads to a rebind.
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
      // The copy and the reset happen under one lock, so a change that arrives during binding sets
      // fresh bits for the next pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    androidx.lifecycle.LiveData<java.lang.Boolean> viewModelLoading = null;
    boolean viewModelLoadingGetValueNot = false;
    boolean androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingGetValue1 = false;
    com.qualerex.sdk.chat.viewmodel.ChannelViewModel viewModel = mViewModel;
    androidx.lifecycle.LiveData<java.lang.Boolean> viewModelLoadingMore = null;
    java.lang.Boolean viewModelLoadingMoreGetValue = null;
    boolean androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingMoreGetValue = false;
    boolean viewModelLoadingMoreGetValueNot = false;

    if ((dirtyFlags & 0xfL) != 0) {

        // 0xd is 0x1, 0x4 and 0x8 combined: loading changed, the view model was replaced, or
        // everything was invalidated. For example, setViewModel alone gives 0x4, and 0x4 & 0xd is
        // 0x4, so this branch runs.
        if ((dirtyFlags & 0xdL) != 0) {

                if (viewModel != null) {
                    // read viewModel.loading
                    viewModelLoading = viewModel.getLoading();
                }
                // This is called even with null, so the observer left in slot 0 by a previous
                // LiveData is dropped when the view model or its loading field is gone.
                updateLiveDataRegistration(0, viewModelLoading);


                // A null LiveData leaves the unboxed flag false, and a null value unboxes to
                // false. Either way the negation below passes true to the first bar.
                if (viewModelLoading != null) {
                    // read viewModel.loading.getValue()
                    java.lang.Boolean viewModelLoadingGetValue = viewModelLoading.getValue();


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.loading.getValue())
                    androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingGetValue1 = androidx.databinding.ViewDataBinding.safeUnbox(viewModelLoadingGetValue);
                }


                // read !androidx.databinding.ViewDataBinding.safeUnbox(viewModel.loading.getValue())
                viewModelLoadingGetValueNot = !androidxDatabindingViewDataBindingSafeUnboxViewModelLoadingGetValue1;
        }
        // 0xe is 0x2, 0x4 and 0x8 combined. A change to loading alone (0x1) skips this branch
        // because 0x1 & 0xe is 0.
        if ((dirtyFlags & 0xeL) != 0) {

                if (viewModel != null) {
                    // read viewModel.loadingMore
                    viewModelLoadingMore = viewModel.getLoadingMore();
                }
                updateLiveDataRegistration(1, viewModelLoadingMore);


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
    // The same masks guard the adapter calls, so a bar is updated only when its value was
    // recomputed above; otherwise the local still holds its default.
    if ((dirtyFlags & 0xdL) != 0) {

        com.qualerex.sdk.chat.adapter.BindingAdapters.bindIsGone(this.mboundView1, viewModelLoadingGetValueNot);
    }
    if ((dirtyFlags & 0xeL) != 0) {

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
