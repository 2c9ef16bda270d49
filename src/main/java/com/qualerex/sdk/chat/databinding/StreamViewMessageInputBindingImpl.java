/*
 * Keeps the message input's send button, file list and media list in step with two boolean inputs,
 * isAttachFile and activeMessageSend. Each setter stores its value, sets one dirty bit and asks
 * for a rebind; invalidateAll sets bit 0x4 instead. executeBindings takes and clears the bits
 * under the lock, then passes negated or plain flags to BindingAdapters.bindIsGone for the views
 * that depend on the changed bit. No observable sources are registered, so only the setters and
 * invalidateAll trigger a refresh.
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

public class StreamViewMessageInputBindingImpl extends StreamViewMessageInputBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Views listed here are found by resource id and stored at slots 4 to 27; slots 0 to 3 are
        // the root, rvMedia, lvFile and ivSend, the views that carry binding expressions.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cl_title, 4);
        sViewsWithIds.put(R.id.tv_title, 5);
        sViewsWithIds.put(R.id.tv_command, 6);
        sViewsWithIds.put(R.id.btn_close, 7);
        sViewsWithIds.put(R.id.cl_add_file, 8);
        sViewsWithIds.put(R.id.ll_media, 9);
        sViewsWithIds.put(R.id.iv_media_permission, 10);
        sViewsWithIds.put(R.id.tv_upload_photo_video, 11);
        sViewsWithIds.put(R.id.ll_camera, 12);
        sViewsWithIds.put(R.id.iv_camera_permission, 13);
        sViewsWithIds.put(R.id.tv_upload_camera, 14);
        sViewsWithIds.put(R.id.ll_file, 15);
        sViewsWithIds.put(R.id.iv_file_permission, 16);
        sViewsWithIds.put(R.id.tv_upload_file, 17);
        sViewsWithIds.put(R.id.cl_select_photo, 18);
        sViewsWithIds.put(R.id.progressBar_file_loader, 19);
        sViewsWithIds.put(R.id.cl_command, 20);
        sViewsWithIds.put(R.id.lv_command, 21);
        sViewsWithIds.put(R.id.lv_mention, 22);
        sViewsWithIds.put(R.id.ll_composer, 23);
        sViewsWithIds.put(R.id.rv_composer, 24);
        sViewsWithIds.put(R.id.lv_composer, 25);
        sViewsWithIds.put(R.id.iv_openAttach, 26);
        sViewsWithIds.put(R.id.et_message, 27);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public StreamViewMessageInputBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 28-slot array with every view this binding exposes, which the
        // private constructor casts into fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }
    private StreamViewMessageInputBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 local field count means no observable sources are tracked, which is why
        // onFieldChange always returns false.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[20]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[18]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (com.qualerex.sdk.chat.utils.GifEditText) bindings[27]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[26]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[23]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.ListView) bindings[21]
            , (android.widget.ListView) bindings[25]
            , (android.widget.ListView) bindings[2]
            , (android.widget.ListView) bindings[22]
            , (android.widget.ProgressBar) bindings[19]
            , (androidx.recyclerview.widget.RecyclerView) bindings[24]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[11]
            );
        // Clears the lookup tags of the bound views once their references are held in fields.
        this.ivSend.setTag(null);
        this.lvFile.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.rvMedia.setTag(null);
        setRootTag(root);
        // Runs after all fields are set so the first pass applies both flags to all three views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 lies in both refresh masks 0x5 and 0x6, so a full invalidation updates all
                // three views.
                mDirtyFlags = 0x4L;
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
        if (BR.isAttachFile == variableId) {
            // Unboxing a null variable here throws, because the setters take primitive booleans; a
            // non-Boolean value fails at the cast.
            setIsAttachFile((boolean) variable);
        }
        else if (BR.activeMessageSend == variableId) {
            setActiveMessageSend((boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Example: setting true sets bit 0x1; in executeBindings 0x1 & 0x5 is non-zero but 0x1 & 0x6
     * is zero, so only lvFile and rvMedia are updated.
     */
    public void setIsAttachFile(boolean IsAttachFile) {
        this.mIsAttachFile = IsAttachFile;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.isAttachFile);
        super.requestRebind();
    }
    public void setActiveMessageSend(boolean ActiveMessageSend) {
        this.mActiveMessageSend = ActiveMessageSend;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.activeMessageSend);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Taking and zeroing the mask together keeps a setter call made during binding for the
        // next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean isAttachFile = mIsAttachFile;
        boolean activeMessageSend = mActiveMessageSend;
        boolean isAttachFileNot = false;
        boolean activeMessageSendNot = false;
        // The negations are computed only for the bits that changed; the rest keep their false
        // defaults, which are never applied.
        if ((dirtyFlags & 0x5L) != 0) {
            isAttachFileNot = !isAttachFile;
        }
        if ((dirtyFlags & 0x6L) != 0) {
            activeMessageSendNot = !activeMessageSend;
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // ivSend receives the negation of activeMessageSend, so a true send flag passes false
            // to bindIsGone.
            com.qualerex.sdk.chat.adapter.BindingAdapters.bindIsGone(this.ivSend, activeMessageSendNot);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // lvFile gets the negation of isAttachFile and rvMedia the flag itself, so the two
            // always receive opposite values; with isAttachFile true, lvFile gets false and
            // rvMedia true.
            com.qualerex.sdk.chat.adapter.BindingAdapters.bindIsGone(this.lvFile, isAttachFileNot);
            com.qualerex.sdk.chat.adapter.BindingAdapters.bindIsGone(this.rvMedia, isAttachFile);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): isAttachFile
        flag 1 (0x2L): activeMessageSend
    flag mapping end*/
}
