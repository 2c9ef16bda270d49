/*
 * Turns a layout resource id and its inflated root view into the generated binding for that
 * layout, and answers the reverse lookups a data binding mapper must serve. getDataBinder maps the
 * resource id through INTERNAL_LAYOUT_ID_LOOKUP to a small local constant, then checks the root's
 * tag before it constructs the binding. InnerLayoutIdLookup maps a root tag back to its resource
 * id, and InnerBrLookup maps a BR id to its property name. collectDependencies names the two
 * further mappers that a merged mapper also asks. Static initializers fill the tables once, and
 * nothing shown writes to them afterward.
 */
package de.solrivel.solrivel;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.solrivel.solrivel.databinding.ActivityMessagingBindingImpl;
import de.solrivel.solrivel.databinding.FragmentChatBindingImpl;
import de.solrivel.solrivel.databinding.ViewCustomMessageInputBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps the app's three bound layouts to their bindings. A layout's root carries the tag
 * "layout/<name>_0"; a root with another tag is refused.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0
   * can only mean "not one of this module's layouts".
   */
  private static final int LAYOUT_ACTIVITYMESSAGING = 1;

  private static final int LAYOUT_FRAGMENTCHAT = 2;

  private static final int LAYOUT_VIEWCUSTOMMESSAGEINPUT = 3;

  /**
   * The keys are R.layout ids and the values are the local constants above. Its capacity of 3
   * matches the three entries.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_messaging, LAYOUT_ACTIVITYMESSAGING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_chat, LAYOUT_FRAGMENTCHAT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_custom_message_input, LAYOUT_VIEWCUSTOMMESSAGEINPUT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Any layout id from another module maps to 0, so control skips the switch and the method
    // returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The tag comparisons below need a tag to compare. A root without one is refused outright
      // rather than reported as a mismatch.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYMESSAGING: {
          // equals is called on the literal, so a tag of any type is compared without a cast.
          // Anything other than this exact string throws below.
          if ("layout/activity_messaging_0".equals(tag)) {
            return new ActivityMessagingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_messaging is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCHAT: {
          if ("layout/fragment_chat_0".equals(tag)) {
            return new FragmentChatBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_chat is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWCUSTOMMESSAGEINPUT: {
          if ("layout/view_custom_message_input_0".equals(tag)) {
            return new ViewCustomMessageInputBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_custom_message_input is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // none of the three layouts has a merge root, so none binds several views
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 here, the same value an unknown tag gives below.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null check comes before unboxing. An unknown tag, such as "layout/other_0", yields 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id outside 0 to 11, for example 12.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 2 matches the two mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.qualerex.sdk.chat.DataBinderMapperImpl());
    return result;
  }

  /**
   * As a nested holder class, it is initialized only when first used, so its table is filled on
   * the first conversion.
   */
  private static class InnerBrLookup {
    /**
     * The ids of com.qualerex.sdk.chat.BR, which the app's bindings use too (viewModel is 11).
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(12);

    static {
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
     * The keys are the root tags that getDataBinder accepts, and the values are their R.layout
     * ids.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      sKeys.put("layout/activity_messaging_0", R.layout.activity_messaging);
      sKeys.put("layout/fragment_chat_0", R.layout.fragment_chat);
      sKeys.put("layout/view_custom_message_input_0", R.layout.view_custom_message_input);
    }
  }
}
