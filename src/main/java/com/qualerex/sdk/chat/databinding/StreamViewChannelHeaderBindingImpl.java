/*
 * Keeps the channel header views in step with five inputs by tracking which inputs changed in a
 * bit mask and refreshing only the affected views. Each setter stores its value, sets one bit and
 * asks for a rebind; a change to the view model's anyOtherUsersOnline LiveData arrives through
 * onFieldChange and sets bit 0. executeBindings takes and clears the mask under the lock, then the
 * name text is refreshed for bits 0x42, the status text for 0x5c, and the badge background for
 * 0x69. Bit 0x40, set by invalidateAll, is part of every mask, so a full invalidation refreshes
 * all three.
 */
package com.qualerex.sdk.chat.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.qualerex.sdk.chat.BR;
import com.qualerex.sdk.chat.R;

public class StreamViewChannelHeaderBindingImpl extends StreamViewChannelHeaderBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Views listed here are found by resource id and stored at the given slots 4 to 7; slots 0
        // to 3 hold the views that carry binding expressions.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_back, 4);
        sViewsWithIds.put(R.id.avatar_group, 5);
        sViewsWithIds.put(R.id.iv_separator, 6);
        sViewsWithIds.put(R.id.tv_option, 7);
    }

    public StreamViewChannelHeaderBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an eight-slot array, one slot per view used by this binding, before
        // the private constructor casts each slot into its field.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private StreamViewChannelHeaderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the local field count, reserving observer slot 0 for the anyOtherUsersOnline
        // LiveData registered in executeBindings.
        super(bindingComponent, root, 1
            , (com.qualerex.sdk.chat.view.AvatarGroupView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[7]
            );
        // Clears the tags used to find the bound views once their references are held in fields.
        this.header.setTag(null);
        this.ivActiveBadge.setTag(null);
        this.tvActive.setTag(null);
        this.tvChannelName.setTag(null);
        setRootTag(root);
        // Runs last so the first pass sees every field assigned and refreshes all views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing replaces any pending bits, and 0x40 alone is enough
                // because every refresh mask contains it.
                mDirtyFlags = 0x40L;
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
        if (BR.channelName == variableId) {
            setChannelName((String) variable);
        }
        else if (BR.offlineText == variableId) {
            setOfflineText((String) variable);
        }
        else if (BR.onlineStatus == variableId) {
            setOnlineStatus((Boolean) variable);
        }
        else if (BR.channelLastActive == variableId) {
            setChannelLastActive((String) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((com.qualerex.sdk.chat.viewmodel.ChannelViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Example: a new name sets 0x2; in executeBindings 0x2 & 0x42 is non-zero while 0x2 & 0x5c and
     * 0x2 & 0x69 are zero, so only tvChannelName is rewritten.
     */
    public void setChannelName(@Nullable String ChannelName) {
        this.mChannelName = ChannelName;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.channelName);
        super.requestRebind();
    }
    public void setOfflineText(@Nullable String offlineText) {
        this.mOfflineText = offlineText;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.offlineText);
        super.requestRebind();
    }
    /**
     * Bit 0x8 lies in both 0x5c and 0x69, so an online status change refreshes both the status
     * text and the badge.
     */
    public void setOnlineStatus(@Nullable Boolean onlineStatus) {
        this.mOnlineStatus = onlineStatus;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.onlineStatus);
        super.requestRebind();
    }
    public void setChannelLastActive(@Nullable String ChannelLastActive) {
        this.mChannelLastActive = ChannelLastActive;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.channelLastActive);
        super.requestRebind();
    }
    /**
     * Setting a new view model sets 0x20, which causes executeBindings to read its
     * anyOtherUsersOnline LiveData again and register it in place of the old one.
     */
    public void setViewModel(@Nullable com.qualerex.sdk.chat.viewmodel.ChannelViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelAnyOtherUsersOnline((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelAnyOtherUsersOnline(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelAnyOtherUsersOnline, int fieldId) {
        // Only a whole-value change (BR._all) marks bit 0x1 and returns true, which lets the base
        // class schedule a rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the mask together means a setter called while views are being bound
        // leaves its bit for the next pass instead of losing it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String channelName = mChannelName;
        java.lang.String offlineText = mOfflineText;
        java.lang.Boolean onlineStatus = mOnlineStatus;
        java.lang.String channelLastActive = mChannelLastActive;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelAnyOtherUsersOnline = null;
        boolean safeUnboxChannelOnline = false;
        com.qualerex.sdk.chat.viewmodel.ChannelViewModel viewModel = mViewModel;
        android.graphics.drawable.Drawable channelStatusDrawable = null;
        java.lang.Boolean safeUnboxViewModelAnyOtherUsersOnline = null;
        boolean safeUnboxViewModelAnyOtherUsersOnline1 = false;
        boolean badgeOnline = false;

        // A null online status unboxes to false; the later bits set here only record the branch
        // taken.
        if ((dirtyFlags & 0x5cL) != 0) {
            safeUnboxChannelOnline = androidx.databinding.ViewDataBinding.safeUnbox(onlineStatus);
            if(safeUnboxChannelOnline) {
                    dirtyFlags |= 0x400L;
            }
            else {
                    dirtyFlags |= 0x200L;
            }
        }
        if ((dirtyFlags & 0x69L) != 0) {

                if (viewModel != null) {
                    // read viewModel.anyOtherUsersOnline
                    viewModelAnyOtherUsersOnline = viewModel.getAnyOtherUsersOnline();
                }
                // Registering under slot 0 swaps the observer from any earlier LiveData to this
                // one, and a null view model registers null.
                updateLiveDataRegistration(0, viewModelAnyOtherUsersOnline);

                if (viewModelAnyOtherUsersOnline != null) {
                    // read viewModel.anyOtherUsersOnline.getValue()
                    safeUnboxViewModelAnyOtherUsersOnline = viewModelAnyOtherUsersOnline.getValue();
                }

                // A missing LiveData or a null value both unbox to false, so the badge then shows
                // offline.
                safeUnboxViewModelAnyOtherUsersOnline1 = androidx.databinding.ViewDataBinding.safeUnbox(safeUnboxViewModelAnyOtherUsersOnline);
            if(safeUnboxViewModelAnyOtherUsersOnline1) {
                    dirtyFlags |= 0x1000L;
            }
            else {
                    dirtyFlags |= 0x800L;
            }
        }

        // while online the last-active text replaces the offline text
        if ((dirtyFlags & 0x5cL) != 0) {
            if (safeUnboxChannelOnline) {
                offlineText = channelLastActive;
            }
        }
        else {
            // This value is used only under the same 0x5c mask, so the null assignment never
            // reaches the text view.
            offlineText = null;
        }

        if ((dirtyFlags & 0x69L) != 0) {
            // the badge shows online only if other users are online and the channel is online
            badgeOnline = safeUnboxViewModelAnyOtherUsersOnline1 ? androidx.databinding.ViewDataBinding.safeUnbox(onlineStatus) : false;
            if(badgeOnline) {
                    dirtyFlags |= 0x100L;
            }
            else {
                    dirtyFlags |= 0x80L;
            }
            if (badgeOnline) {
                channelStatusDrawable = getDrawableFromResource(this.ivActiveBadge, R.drawable.stream_circle_user_online);
            } else {
                channelStatusDrawable = getDrawableFromResource(this.ivActiveBadge, R.drawable.stream_circle_user_offline);
            }
        }
        if ((dirtyFlags & 0x69L) != 0) {
            // The drawable is loaded against ivActiveBadge, so it comes from that view's context
            // and resources.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.ivActiveBadge, channelStatusDrawable);
        }
        if ((dirtyFlags & 0x5cL) != 0) {
            // Example: online true shows channelLastActive, online false shows the offline text as
            // given, and a null text is passed to setText as null.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvActive, offlineText);
        }
        if ((dirtyFlags & 0x42L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvChannelName, channelName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.anyOtherUsersOnline
        flag 1 (0x2L): channelName
        flag 2 (0x4L): offlineText
        flag 3 (0x8L): onlineStatus
        flag 4 (0x10L): channelLastActive
        flag 5 (0x20L): viewModel
        flag 6 (0x40L): invalidateAll
    flag mapping end*/
}
