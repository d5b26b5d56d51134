/*
 * Maps this module's 23 layout resource ids and root-view tags to their generated binding classes.
 * getDataBinder turns a resource id into a small local constant through INTERNAL_LAYOUT_ID_LOOKUP.
 * It then checks that the root view's tag equals the expected "layout/<name>_0" string and
 * constructs the matching binding. getLayoutId goes the other way, from tag to resource id,
 * through InnerLayoutIdLookup, and convertBrIdToString turns BR ids into property names.
 * collectDependencies returns mappers from nine other modules as this mapper's dependencies. All
 * tables are static and filled once, when their class is initialized.
 */
package com.veltatia.me;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.veltatia.me.databinding.ActivityAboutBindingImpl;
import com.veltatia.me.databinding.ActivityAccountSecurityBindingImpl;
import com.veltatia.me.databinding.ActivityBrowseHistoryBindingImpl;
import com.veltatia.me.databinding.ActivityDraftListBindingImpl;
import com.veltatia.me.databinding.ActivityEditProfileBindingImpl;
import com.veltatia.me.databinding.ActivityFollowListBindingImpl;
import com.veltatia.me.databinding.ActivityHelpFeedbackBindingImpl;
import com.veltatia.me.databinding.ActivityMyCollectionsBindingImpl;
import com.veltatia.me.databinding.ActivityMyPostsBindingImpl;
import com.veltatia.me.databinding.ActivityPrivacyPolicyBindingImpl;
import com.veltatia.me.databinding.ActivitySearchUserBindingImpl;
import com.veltatia.me.databinding.ActivitySettingsBindingImpl;
import com.veltatia.me.databinding.ActivityUserAgreementBindingImpl;
import com.veltatia.me.databinding.ActivityUserProfileBindingImpl;
import com.veltatia.me.databinding.FragmentFollowListBindingImpl;
import com.veltatia.me.databinding.FragmentMeBindingImpl;
import com.veltatia.me.databinding.FragmentMeItemBindingImpl;
import com.veltatia.me.databinding.FragmentMeMainBindingImpl;
import com.veltatia.me.databinding.ItemDraftCardBindingImpl;
import com.veltatia.me.databinding.ItemFollowUserBindingImpl;
import com.veltatia.me.databinding.ItemMeListBindingImpl;
import com.veltatia.me.databinding.ItemMyPostCardBindingImpl;
import com.veltatia.me.databinding.ItemSearchUserBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Has no instance fields, so every instance answers the same way from the shared static tables
 * below.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids run from 1 to 23, one per layout. 0 is left unused because SparseIntArray.get
   * returns 0 for an absent key, and getDataBinder reads 0 as a layout this module does not
   * handle.
   */
  private static final int LAYOUT_ACTIVITYABOUT = 1;

  private static final int LAYOUT_ACTIVITYACCOUNTSECURITY = 2;

  private static final int LAYOUT_ACTIVITYBROWSEHISTORY = 3;

  private static final int LAYOUT_ACTIVITYDRAFTLIST = 4;

  private static final int LAYOUT_ACTIVITYEDITPROFILE = 5;

  private static final int LAYOUT_ACTIVITYFOLLOWLIST = 6;

  private static final int LAYOUT_ACTIVITYHELPFEEDBACK = 7;

  private static final int LAYOUT_ACTIVITYMYCOLLECTIONS = 8;

  private static final int LAYOUT_ACTIVITYMYPOSTS = 9;

  private static final int LAYOUT_ACTIVITYPRIVACYPOLICY = 10;

  private static final int LAYOUT_ACTIVITYSEARCHUSER = 11;

  private static final int LAYOUT_ACTIVITYSETTINGS = 12;

  private static final int LAYOUT_ACTIVITYUSERAGREEMENT = 13;

  private static final int LAYOUT_ACTIVITYUSERPROFILE = 14;

  private static final int LAYOUT_FRAGMENTFOLLOWLIST = 15;

  private static final int LAYOUT_FRAGMENTME = 16;

  private static final int LAYOUT_FRAGMENTMEITEM = 17;

  private static final int LAYOUT_FRAGMENTMEMAIN = 18;

  private static final int LAYOUT_ITEMDRAFTCARD = 19;

  private static final int LAYOUT_ITEMFOLLOWUSER = 20;

  private static final int LAYOUT_ITEMMELIST = 21;

  private static final int LAYOUT_ITEMMYPOSTCARD = 22;

  private static final int LAYOUT_ITEMSEARCHUSER = 23;

  /**
   * Maps each R.layout resource id to its local constant, so the switch in getDataBinder works on
   * a small dense range instead of the generated resource values. The initial capacity of 23
   * matches the number of entries put below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(23);

  static {
    // Filled once when the class loads. A new layout needs four matching edits: a LAYOUT_
    // constant, a put here, a case in getDataBinder and a tag entry in InnerLayoutIdLookup.
    // Without the put, getDataBinder returns null for that layout instead of building its binding.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_about, LAYOUT_ACTIVITYABOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_account_security, LAYOUT_ACTIVITYACCOUNTSECURITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_browse_history, LAYOUT_ACTIVITYBROWSEHISTORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_draft_list, LAYOUT_ACTIVITYDRAFTLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_edit_profile, LAYOUT_ACTIVITYEDITPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_follow_list, LAYOUT_ACTIVITYFOLLOWLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_help_feedback, LAYOUT_ACTIVITYHELPFEEDBACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_my_collections, LAYOUT_ACTIVITYMYCOLLECTIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_my_posts, LAYOUT_ACTIVITYMYPOSTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_privacy_policy, LAYOUT_ACTIVITYPRIVACYPOLICY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_search_user, LAYOUT_ACTIVITYSEARCHUSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_settings, LAYOUT_ACTIVITYSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_user_agreement, LAYOUT_ACTIVITYUSERAGREEMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_user_profile, LAYOUT_ACTIVITYUSERPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_follow_list, LAYOUT_FRAGMENTFOLLOWLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_me, LAYOUT_FRAGMENTME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_me_item, LAYOUT_FRAGMENTMEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_me_main, LAYOUT_FRAGMENTMEMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_draft_card, LAYOUT_ITEMDRAFTCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_follow_user, LAYOUT_ITEMFOLLOWUSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_me_list, LAYOUT_ITEMMELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_my_post_card, LAYOUT_ITEMMYPOSTCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_search_user, LAYOUT_ITEMSEARCHUSER);
  }

  /**
   * Builds the binding for a single root view. For example, R.layout.activity_about becomes local
   * id 1, the view's tag must equal "layout/activity_about_0", and an ActivityAboutBindingImpl is
   * returned. A resource id not in the table gives 0, and the method returns null without reading
   * the view's tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root view's tag is the only check that the view really came from the layout named by
      // layoutId. A view with no tag fails here, before any case is tried.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every case compares the tag with a string literal via equals, so a tag that is not a
      // String, or that names a different layout, never matches and falls to that case's
      // IllegalArgumentException.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYABOUT: {
          if ("layout/activity_about_0".equals(tag)) {
            return new ActivityAboutBindingImpl(component, view);
          }
          // Reached when the id and the tag disagree, for instance a fragment_me view passed with
          // R.layout.activity_about. The message carries the received tag, showing which layout
          // the view actually came from.
          throw new IllegalArgumentException("The tag for activity_about is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYACCOUNTSECURITY: {
          if ("layout/activity_account_security_0".equals(tag)) {
            return new ActivityAccountSecurityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_account_security is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYBROWSEHISTORY: {
          if ("layout/activity_browse_history_0".equals(tag)) {
            return new ActivityBrowseHistoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_browse_history is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDRAFTLIST: {
          if ("layout/activity_draft_list_0".equals(tag)) {
            return new ActivityDraftListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_draft_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEDITPROFILE: {
          if ("layout/activity_edit_profile_0".equals(tag)) {
            return new ActivityEditProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_edit_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFOLLOWLIST: {
          if ("layout/activity_follow_list_0".equals(tag)) {
            return new ActivityFollowListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_follow_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHELPFEEDBACK: {
          if ("layout/activity_help_feedback_0".equals(tag)) {
            return new ActivityHelpFeedbackBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_help_feedback is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMYCOLLECTIONS: {
          if ("layout/activity_my_collections_0".equals(tag)) {
            return new ActivityMyCollectionsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_my_collections is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMYPOSTS: {
          if ("layout/activity_my_posts_0".equals(tag)) {
            return new ActivityMyPostsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_my_posts is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPRIVACYPOLICY: {
          if ("layout/activity_privacy_policy_0".equals(tag)) {
            return new ActivityPrivacyPolicyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_privacy_policy is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSEARCHUSER: {
          if ("layout/activity_search_user_0".equals(tag)) {
            return new ActivitySearchUserBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_search_user is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTINGS: {
          if ("layout/activity_settings_0".equals(tag)) {
            return new ActivitySettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYUSERAGREEMENT: {
          if ("layout/activity_user_agreement_0".equals(tag)) {
            return new ActivityUserAgreementBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_user_agreement is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYUSERPROFILE: {
          if ("layout/activity_user_profile_0".equals(tag)) {
            return new ActivityUserProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_user_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFOLLOWLIST: {
          if ("layout/fragment_follow_list_0".equals(tag)) {
            return new FragmentFollowListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_follow_list is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTME: {
          if ("layout/fragment_me_0".equals(tag)) {
            return new FragmentMeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_me is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMEITEM: {
          if ("layout/fragment_me_item_0".equals(tag)) {
            return new FragmentMeItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_me_item is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMEMAIN: {
          if ("layout/fragment_me_main_0".equals(tag)) {
            return new FragmentMeMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_me_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDRAFTCARD: {
          if ("layout/item_draft_card_0".equals(tag)) {
            return new ItemDraftCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_draft_card is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFOLLOWUSER: {
          if ("layout/item_follow_user_0".equals(tag)) {
            return new ItemFollowUserBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_follow_user is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMELIST: {
          if ("layout/item_me_list_0".equals(tag)) {
            return new ItemMeListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_me_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMYPOSTCARD: {
          if ("layout/item_my_post_card_0".equals(tag)) {
            return new ItemMyPostCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_my_post_card is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSEARCHUSER: {
          if ("layout/item_search_user_0".equals(tag)) {
            return new ItemSearchUserBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_search_user is invalid. Received: " + tag);
        }
      }
    }
    // Only reached when the lookup gave 0, since every local id from 1 to 23 has a case that
    // either returns or throws.
    return null;
  }

  /**
   * Overload for a layout inflated into several root views. It returns null for a null or empty
   * array. For a known layout it only checks the first view's tag and then returns null on every
   * path, since it has no switch that constructs a binding.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only views[0] is inspected; tags on the remaining views are not checked.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse of the tag check in getDataBinder: "layout/fragment_me_0" gives R.layout.fragment_me.
   * A null tag, or one not present in InnerLayoutIdLookup, gives 0, the same value the mapper uses
   * for an unknown layout. The early null return also means the tag table is not loaded for a null
   * tag.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Turns a BR id into its property name: 0 gives "_all", 1 gives "viewModel", and any other id
   * gives null because SparseArray.get returns null for an absent key.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Builds a new list of fresh mapper instances on each call: the androidx base adapters mapper
   * first, then eight mappers from other modules of this program. The capacity of 9 equals the
   * number of mappers added.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(9);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.veltatia.arouter.DataBinderMapperImpl());
    result.add(new com.veltatia.coil.DataBinderMapperImpl());
    result.add(new com.veltatia.core.DataBinderMapperImpl());
    result.add(new com.veltatia.customwidget.DataBinderMapperImpl());
    result.add(new com.veltatia.database.DataBinderMapperImpl());
    result.add(new com.veltatia.iprovider.DataBinderMapperImpl());
    result.add(new com.veltatia.retrofit.DataBinderMapperImpl());
    result.add(new com.veltatia.utils.DataBinderMapperImpl());
    return result;
  }

  /**
   * Kept in a nested class so its table is only built when convertBrIdToString first touches
   * sKeys. The keys mirror the constants in BR, so a new BR id needs an entry here too, or its
   * name comes back null.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "viewModel");
    }
  }

  /**
   * Holds tag-to-resource-id pairs, the inverse direction of INTERNAL_LAYOUT_ID_LOOKUP. It is
   * built on the first getLayoutId call with a non-null tag. Each key must match, character for
   * character and including the "_0" suffix, the literal compared in the corresponding
   * getDataBinder case. Otherwise the two directions disagree about which tags belong to which
   * layout.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(23);

    static {
      sKeys.put("layout/activity_about_0", R.layout.activity_about);
      sKeys.put("layout/activity_account_security_0", R.layout.activity_account_security);
      sKeys.put("layout/activity_browse_history_0", R.layout.activity_browse_history);
      sKeys.put("layout/activity_draft_list_0", R.layout.activity_draft_list);
      sKeys.put("layout/activity_edit_profile_0", R.layout.activity_edit_profile);
      sKeys.put("layout/activity_follow_list_0", R.layout.activity_follow_list);
      sKeys.put("layout/activity_help_feedback_0", R.layout.activity_help_feedback);
      sKeys.put("layout/activity_my_collections_0", R.layout.activity_my_collections);
      sKeys.put("layout/activity_my_posts_0", R.layout.activity_my_posts);
      sKeys.put("layout/activity_privacy_policy_0", R.layout.activity_privacy_policy);
      sKeys.put("layout/activity_search_user_0", R.layout.activity_search_user);
      sKeys.put("layout/activity_settings_0", R.layout.activity_settings);
      sKeys.put("layout/activity_user_agreement_0", R.layout.activity_user_agreement);
      sKeys.put("layout/activity_user_profile_0", R.layout.activity_user_profile);
      sKeys.put("layout/fragment_follow_list_0", R.layout.fragment_follow_list);
      sKeys.put("layout/fragment_me_0", R.layout.fragment_me);
      sKeys.put("layout/fragment_me_item_0", R.layout.fragment_me_item);
      sKeys.put("layout/fragment_me_main_0", R.layout.fragment_me_main);
      sKeys.put("layout/item_draft_card_0", R.layout.item_draft_card);
      sKeys.put("layout/item_follow_user_0", R.layout.item_follow_user);
      sKeys.put("layout/item_me_list_0", R.layout.item_me_list);
      sKeys.put("layout/item_my_post_card_0", R.layout.item_my_post_card);
      sKeys.put("layout/item_search_user_0", R.layout.item_search_user);
    }
  }
}
