/*
 * Turns layout resource ids and view tags into data binding objects for eleven layouts, and maps
 * binding property ids to their names. The single-view getDataBinder first translates a resource
 * id into a private code from 1 to 11 through INTERNAL_LAYOUT_ID_LOOKUP, then checks the root
 * view's tag against the expected string before building the matching binding. getLayoutId does
 * the reverse step, from tag string to resource id, and convertBrIdToString maps the BR constants
 * back to their names. The three lookup tables must stay in step with each other and with BR.
 */
package com.qualerex.sdk.chat;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.qualerex.sdk.chat.databinding.StreamActivityUsersBindingImpl;
import com.qualerex.sdk.chat.databinding.StreamItemAttachedMediaBindingImpl;
import com.qualerex.sdk.chat.databinding.StreamItemChannelBindingImpl;
import com.qualerex.sdk.chat.databinding.StreamItemCommandBindingImpl;
import com.qualerex.sdk.chat.databinding.StreamItemDialogReactionBindingImpl;
import com.qualerex.sdk.chat.databinding.StreamItemGroupUserBindingImpl;
import com.qualerex.sdk.chat.databinding.StreamItemMentionBindingImpl;
import com.qualerex.sdk.chat.databinding.StreamItemSelectPhotoBindingImpl;
import com.qualerex.sdk.chat.databinding.StreamItemUserBindingImpl;
import com.qualerex.sdk.chat.databinding.StreamViewChannelHeaderBindingImpl;
import com.qualerex.sdk.chat.databinding.StreamViewMessageInputBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Private layout codes start at 1 so that 0, which SparseIntArray.get returns for a missing key,
   * can mean "not one of these layouts".
   */
  private static final int LAYOUT_STREAMACTIVITYUSERS = 1;

  private static final int LAYOUT_STREAMITEMATTACHEDMEDIA = 2;

  private static final int LAYOUT_STREAMITEMCHANNEL = 3;

  private static final int LAYOUT_STREAMITEMCOMMAND = 4;

  private static final int LAYOUT_STREAMITEMDIALOGREACTION = 5;

  private static final int LAYOUT_STREAMITEMGROUPUSER = 6;

  private static final int LAYOUT_STREAMITEMMENTION = 7;

  private static final int LAYOUT_STREAMITEMSELECTPHOTO = 8;

  private static final int LAYOUT_STREAMITEMUSER = 9;

  private static final int LAYOUT_STREAMVIEWCHANNELHEADER = 10;

  private static final int LAYOUT_STREAMVIEWMESSAGEINPUT = 11;

  /**
   * Sized for exactly the eleven entries put into it below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(11);

  static {
    // Each resource id gets one private code, and the switch in getDataBinder handles every code
    // from 1 to 11.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.stream_activity_users, LAYOUT_STREAMACTIVITYUSERS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.stream_item_attached_media, LAYOUT_STREAMITEMATTACHEDMEDIA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.stream_item_channel, LAYOUT_STREAMITEMCHANNEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.stream_item_command, LAYOUT_STREAMITEMCOMMAND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.stream_item_dialog_reaction, LAYOUT_STREAMITEMDIALOGREACTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.stream_item_group_user, LAYOUT_STREAMITEMGROUPUSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.stream_item_mention, LAYOUT_STREAMITEMMENTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.stream_item_select_photo, LAYOUT_STREAMITEMSELECTPHOTO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.stream_item_user, LAYOUT_STREAMITEMUSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.stream_view_channel_header, LAYOUT_STREAMVIEWCHANNELHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.stream_view_message_input, LAYOUT_STREAMVIEWMESSAGEINPUT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.stream_item_channel gives 3 and leads to the stream_item_channel case,
    // while a resource id not in the table gives 0 and falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root view has no tag is an error here, not a null result.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_STREAMACTIVITYUSERS: {
          // The tag must equal the string exactly, so a tag that is not a String or that has a
          // different suffix fails the test and causes an IllegalArgumentException that includes
          // the received tag.
          if("layout/stream_activity_users_0".equals(tag)) {
            return new StreamActivityUsersBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for stream_activity_users is invalid. Received: " + tag);
        }
        case  LAYOUT_STREAMITEMATTACHEDMEDIA: {
          if("layout/stream_item_attached_media_0".equals(tag)) {
            return new StreamItemAttachedMediaBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for stream_item_attached_media is invalid. Received: " + tag);
        }
        case  LAYOUT_STREAMITEMCHANNEL: {
          if("layout/stream_item_channel_0".equals(tag)) {
            return new StreamItemChannelBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for stream_item_channel is invalid. Received: " + tag);
        }
        case  LAYOUT_STREAMITEMCOMMAND: {
          if("layout/stream_item_command_0".equals(tag)) {
            return new StreamItemCommandBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for stream_item_command is invalid. Received: " + tag);
        }
        case  LAYOUT_STREAMITEMDIALOGREACTION: {
          if("layout/stream_item_dialog_reaction_0".equals(tag)) {
            return new StreamItemDialogReactionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for stream_item_dialog_reaction is invalid. Received: " + tag);
        }
        case  LAYOUT_STREAMITEMGROUPUSER: {
          if("layout/stream_item_group_user_0".equals(tag)) {
            return new StreamItemGroupUserBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for stream_item_group_user is invalid. Received: " + tag);
        }
        case  LAYOUT_STREAMITEMMENTION: {
          if("layout/stream_item_mention_0".equals(tag)) {
            return new StreamItemMentionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for stream_item_mention is invalid. Received: " + tag);
        }
        case  LAYOUT_STREAMITEMSELECTPHOTO: {
          if("layout/stream_item_select_photo_0".equals(tag)) {
            return new StreamItemSelectPhotoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for stream_item_select_photo is invalid. Received: " + tag);
        }
        case  LAYOUT_STREAMITEMUSER: {
          if("layout/stream_item_user_0".equals(tag)) {
            return new StreamItemUserBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for stream_item_user is invalid. Received: " + tag);
        }
        case  LAYOUT_STREAMVIEWCHANNELHEADER: {
          if("layout/stream_view_channel_header_0".equals(tag)) {
            return new StreamViewChannelHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for stream_view_channel_header is invalid. Received: " + tag);
        }
        case  LAYOUT_STREAMVIEWMESSAGEINPUT: {
          if("layout/stream_view_message_input_0".equals(tag)) {
            return new StreamViewMessageInputBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for stream_view_message_input is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the resource id is not in the table, because every case in the switch
    // either returns a binding or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // A null or empty array gives null before any lookup is done.
    if(views == null || views.length == 0) {
      return null;
    }
    // Only the first view's tag is read, and only for a layout in the table; a missing tag there
    // throws, and every other path returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same result as an unknown tag.
    if (tag == null) {
      return 0;
    }
    // For example, "layout/stream_item_user_0" gives R.layout.stream_item_user, while any string
    // not in InnerLayoutIdLookup gives null from the map, which is returned as 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id that was never put, so an unknown id yields null; for
    // example, 10 yields "user".
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The returned list holds one mapper, from the androidx baseAdapters library, as this mapper's
    // only dependency.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Kept in a nested class, so its table is filled only when convertBrIdToString first uses it,
   * not when the outer class loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(13);

    static {
      // Each key and name must match a constant in BR; if a property is added to BR without a
      // matching entry here, its name is looked up as null.
      sKeys.put(0, "_all");
      sKeys.put(1, "activeMessageSend");
      sKeys.put(2, "channelLastActive");
      sKeys.put(3, "channelName");
      sKeys.put(4, "command");
      sKeys.put(5, "isAttachFile");
      sKeys.put(6, "noConnection");
      sKeys.put(7, "offlineText");
      sKeys.put(8, "onlineStatus");
      sKeys.put(9, "showMainProgressbar");
      sKeys.put(10, "user");
      sKeys.put(11, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Keys are the same tag strings that getDataBinder compares against; adding a layout means
     * adding its tag here, to INTERNAL_LAYOUT_ID_LOOKUP and to the switch.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(11);

    static {
      sKeys.put("layout/stream_activity_users_0", R.layout.stream_activity_users);
      sKeys.put("layout/stream_item_attached_media_0", R.layout.stream_item_attached_media);
      sKeys.put("layout/stream_item_channel_0", R.layout.stream_item_channel);
      sKeys.put("layout/stream_item_command_0", R.layout.stream_item_command);
      sKeys.put("layout/stream_item_dialog_reaction_0", R.layout.stream_item_dialog_reaction);
      sKeys.put("layout/stream_item_group_user_0", R.layout.stream_item_group_user);
      sKeys.put("layout/stream_item_mention_0", R.layout.stream_item_mention);
      sKeys.put("layout/stream_item_select_photo_0", R.layout.stream_item_select_photo);
      sKeys.put("layout/stream_item_user_0", R.layout.stream_item_user);
      sKeys.put("layout/stream_view_channel_header_0", R.layout.stream_view_channel_header);
      sKeys.put("layout/stream_view_message_input_0", R.layout.stream_view_message_input);
    }
  }
}
