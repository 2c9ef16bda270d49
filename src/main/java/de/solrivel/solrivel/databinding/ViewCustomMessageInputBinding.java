/*
 * Gives typed access to a message input layout with an attachment image, a send button and a text
 * field. It declares no bindable variables, so it only exposes the three views, which the
 * protected constructor keeps in final fields. The inflate overloads create the layout through the
 * data-binding runtime, and bind wraps an existing root. Variants without a component pass the
 * default component on to the deprecated ones.
 */
package de.solrivel.solrivel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class ViewCustomMessageInputBinding extends ViewDataBinding {
  @NonNull
  public final ImageView btnAttachment;

  @NonNull
  public final Button btnSend;

  @NonNull
  public final EditText etMessage;

  /**
   * The subclass supplies views already resolved from the layout, and this constructor only keeps
   * them.
   */
  protected ViewCustomMessageInputBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView btnAttachment, Button btnSend, EditText etMessage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAttachment = btnAttachment;
    this.btnSend = btnSend;
    this.etMessage = etMessage;
  }

  @NonNull
  public static ViewCustomMessageInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component, so the result comes from the deprecated four-argument
    // overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewCustomMessageInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the view is added to root; with false, root only supplies layout
    // parameters.
    return ViewDataBinding.<ViewCustomMessageInputBinding>inflateInternal(inflater, de.solrivel.solrivel.R.layout.view_custom_message_input, root, attachToRoot, component);
  }

  @NonNull
  public static ViewCustomMessageInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewCustomMessageInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes no parent and false, so the returned root is detached and has no parent layout
    // parameters.
    return ViewDataBinding.<ViewCustomMessageInputBinding>inflateInternal(inflater, de.solrivel.solrivel.R.layout.view_custom_message_input, null, false, component);
  }

  public static ViewCustomMessageInputBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewCustomMessageInputBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of the custom message input layout for the cast to hold.
    return (ViewCustomMessageInputBinding)bind(component, view, de.solrivel.solrivel.R.layout.view_custom_message_input);
  }
}
