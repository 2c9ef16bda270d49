// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): the base of the first commit's
// generated StreamViewMessageInputBindingImpl, holding the views of stream_view_message_input.
package com.qualerex.sdk.chat.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.qualerex.sdk.chat.utils.GifEditText;

/**
 * Unlike the base class that Android data binding generates for a layout, this one has no static
 * inflate or bind methods and no getters for its two variables, so callers can only set those
 * variables, not read them back.
 */
public abstract class StreamViewMessageInputBinding extends ViewDataBinding {
    public final Button btnClose;
    public final ConstraintLayout clAddFile;
    public final ConstraintLayout clCommand;
    public final ConstraintLayout clSelectPhoto;
    public final ConstraintLayout clTitle;
    public final GifEditText etMessage;
    public final ImageView ivCameraPermission;
    public final ImageView ivFilePermission;
    public final ImageView ivMediaPermission;
    public final ImageView ivOpenAttach;
    public final ImageView ivSend;
    public final LinearLayout llCamera;
    public final LinearLayout llComposer;
    public final LinearLayout llFile;
    public final LinearLayout llMedia;
    public final ListView lvCommand;
    public final ListView lvComposer;
    public final ListView lvFile;
    public final ListView lvMention;
    public final ProgressBar progressBarFileLoader;
    public final RecyclerView rvComposer;
    public final RecyclerView rvMedia;
    public final TextView tvCommand;
    public final TextView tvTitle;
    public final TextView tvUploadCamera;
    public final TextView tvUploadFile;
    public final TextView tvUploadPhotoVideo;
    protected boolean mIsAttachFile;
    protected boolean mActiveMessageSend;

    protected StreamViewMessageInputBinding(Object _bindingComponent, View _root, int _localFieldCount,
            Button btnClose, ConstraintLayout clAddFile, ConstraintLayout clCommand,
            ConstraintLayout clSelectPhoto, ConstraintLayout clTitle, GifEditText etMessage,
            ImageView ivCameraPermission, ImageView ivFilePermission, ImageView ivMediaPermission,
            ImageView ivOpenAttach, ImageView ivSend, LinearLayout llCamera, LinearLayout llComposer,
            LinearLayout llFile, LinearLayout llMedia, ListView lvCommand, ListView lvComposer,
            ListView lvFile, ListView lvMention, ProgressBar progressBarFileLoader, RecyclerView rvComposer,
            RecyclerView rvMedia, TextView tvCommand, TextView tvTitle, TextView tvUploadCamera,
            TextView tvUploadFile, TextView tvUploadPhotoVideo) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnClose = btnClose;
        this.clAddFile = clAddFile;
        this.clCommand = clCommand;
        this.clSelectPhoto = clSelectPhoto;
        this.clTitle = clTitle;
        this.etMessage = etMessage;
        this.ivCameraPermission = ivCameraPermission;
        this.ivFilePermission = ivFilePermission;
        this.ivMediaPermission = ivMediaPermission;
        this.ivOpenAttach = ivOpenAttach;
        this.ivSend = ivSend;
        this.llCamera = llCamera;
        this.llComposer = llComposer;
        this.llFile = llFile;
        this.llMedia = llMedia;
        this.lvCommand = lvCommand;
        this.lvComposer = lvComposer;
        this.lvFile = lvFile;
        this.lvMention = lvMention;
        this.progressBarFileLoader = progressBarFileLoader;
        this.rvComposer = rvComposer;
        this.rvMedia = rvMedia;
        this.tvCommand = tvCommand;
        this.tvTitle = tvTitle;
        this.tvUploadCamera = tvUploadCamera;
        this.tvUploadFile = tvUploadFile;
        this.tvUploadPhotoVideo = tvUploadPhotoVideo;
    }

    public abstract void setIsAttachFile(boolean isAttachFile);

    public abstract void setActiveMessageSend(boolean activeMessageSend);
}
