/*
 * Declares the typed view fields of the post detail layout and the static entry points that
 * produce a binding for it. inflate and bind do not construct the object themselves. They hand
 * R.layout.activity_post_detail to the data binding library, which creates the concrete subclass
 * and fills these fields through the protected constructor. The overloads without a component
 * argument fetch the library's default component and delegate to the deprecated overloads, so
 * every path ends in inflateInternal or the library's bind. No @Bindable variable is declared, so
 * the binding only exposes views.
 */
package com.veltatia.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;
import com.veltatia.home.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Abstract, so only a subclass that is handed the mapped views can be instantiated. Every view
 * field below is final and assigned once in the constructor, so the references never change for
 * the life of the binding.
 */
public abstract class ActivityPostDetailBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnBack;

  @NonNull
  public final TextView btnFollow;

  @NonNull
  public final ImageView btnMore;

  @NonNull
  public final TextView btnSendComment;

  @NonNull
  public final LinearLayout buttonComment;

  @NonNull
  public final LinearLayout buttonFavorite;

  @NonNull
  public final TextView buttonGoBack;

  @NonNull
  public final LinearLayout buttonLike;

  @NonNull
  public final ChipGroup chipGroupTags;

  @NonNull
  public final NestedScrollView contentLayout;

  @NonNull
  public final EditText editComment;

  @NonNull
  public final ImageView iconContact;

  @NonNull
  public final ImageView iconFavoriteBottom;

  @NonNull
  public final ImageView iconLike;

  @NonNull
  public final ImageView iconLikeBottom;

  @NonNull
  public final CircleImageView imageNavAvatar;

  @NonNull
  public final ImageView imageSingle;

  @NonNull
  public final LinearLayout layoutBottomActions;

  @NonNull
  public final LinearLayout layoutCommentInput;

  @NonNull
  public final LinearLayout layoutContact;

  @NonNull
  public final LinearLayout layoutContactLocked;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final LinearLayout layoutFilterInfo;

  /**
   * The subclass fills this from mapped slot 1 and clears its tag afterwards. It is a separate
   * object from the included skeleton binding the subclass keeps privately.
   */
  @NonNull
  public final LinearLayout lySkeleton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerComments;

  @NonNull
  public final RecyclerView recyclerImages;

  @NonNull
  public final TextView textBodyType;

  @NonNull
  public final TextView textCommentCount;

  @NonNull
  public final TextView textContact;

  @NonNull
  public final TextView textContent;

  @NonNull
  public final TextView textFaction;

  @NonNull
  public final TextView textFavorite;

  @NonNull
  public final TextView textGameplay;

  @NonNull
  public final TextView textImageCount;

  @NonNull
  public final TextView textLike;

  @NonNull
  public final TextView textLikeCount;

  @NonNull
  public final TextView textLookingFor;

  @NonNull
  public final TextView textNavNickname;

  @NonNull
  public final TextView textNoComment;

  @NonNull
  public final TextView textRegionServer;

  @NonNull
  public final TextView textReplyHint;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView textViewCount;

  /**
   * _localFieldCount tells the base class how many observable fields it must track; the subclass
   * passes 0. The view arguments follow the field names in alphabetical order and each one lands
   * in the field of the same name. Two same-typed arguments passed in swapped order would still
   * compile but point each field at the wrong view.
   */
  protected ActivityPostDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnBack, TextView btnFollow, ImageView btnMore, TextView btnSendComment,
      LinearLayout buttonComment, LinearLayout buttonFavorite, TextView buttonGoBack,
      LinearLayout buttonLike, ChipGroup chipGroupTags, NestedScrollView contentLayout,
      EditText editComment, ImageView iconContact, ImageView iconFavoriteBottom,
      ImageView iconLike, ImageView iconLikeBottom, CircleImageView imageNavAvatar,
      ImageView imageSingle, LinearLayout layoutBottomActions, LinearLayout layoutCommentInput,
      LinearLayout layoutContact, LinearLayout layoutContactLocked, LinearLayout layoutEmpty,
      LinearLayout layoutFilterInfo, LinearLayout lySkeleton, ProgressBar progressBar,
      RecyclerView recyclerComments, RecyclerView recyclerImages, TextView textBodyType,
      TextView textCommentCount, TextView textContact, TextView textContent, TextView textFaction,
      TextView textFavorite, TextView textGameplay, TextView textImageCount, TextView textLike,
      TextView textLikeCount, TextView textLookingFor, TextView textNavNickname,
      TextView textNoComment, TextView textRegionServer, TextView textReplyHint,
      TextView textTitle, TextView textViewCount) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBack = btnBack;
    this.btnFollow = btnFollow;
    this.btnMore = btnMore;
    this.btnSendComment = btnSendComment;
    this.buttonComment = buttonComment;
    this.buttonFavorite = buttonFavorite;
    this.buttonGoBack = buttonGoBack;
    this.buttonLike = buttonLike;
    this.chipGroupTags = chipGroupTags;
    this.contentLayout = contentLayout;
    this.editComment = editComment;
    this.iconContact = iconContact;
    this.iconFavoriteBottom = iconFavoriteBottom;
    this.iconLike = iconLike;
    this.iconLikeBottom = iconLikeBottom;
    this.imageNavAvatar = imageNavAvatar;
    this.imageSingle = imageSingle;
    this.layoutBottomActions = layoutBottomActions;
    this.layoutCommentInput = layoutCommentInput;
    this.layoutContact = layoutContact;
    this.layoutContactLocked = layoutContactLocked;
    this.layoutEmpty = layoutEmpty;
    this.layoutFilterInfo = layoutFilterInfo;
    this.lySkeleton = lySkeleton;
    this.progressBar = progressBar;
    this.recyclerComments = recyclerComments;
    this.recyclerImages = recyclerImages;
    this.textBodyType = textBodyType;
    this.textCommentCount = textCommentCount;
    this.textContact = textContact;
    this.textContent = textContent;
    this.textFaction = textFaction;
    this.textFavorite = textFavorite;
    this.textGameplay = textGameplay;
    this.textImageCount = textImageCount;
    this.textLike = textLike;
    this.textLikeCount = textLikeCount;
    this.textLookingFor = textLookingFor;
    this.textNavNickname = textNavNickname;
    this.textNoComment = textNoComment;
    this.textRegionServer = textRegionServer;
    this.textReplyHint = textReplyHint;
    this.textTitle = textTitle;
    this.textViewCount = textViewCount;
  }

  @NonNull
  public static ActivityPostDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses whatever default component is registered with DataBindingUtil, which may be null, and
    // forwards the attach flag unchanged.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPostDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout into root, attaches it only when attachToRoot is true,
    // and returns the binding the library maps to this layout id, typed as this class.
    return ViewDataBinding.<ActivityPostDetailBinding>inflateInternal(inflater, R.layout.activity_post_detail, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPostDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout_ attributes do not become layout params until the view
    // is added somewhere.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPostDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing null and false means the caller owns placing the returned root into the view tree.
    return ViewDataBinding.<ActivityPostDetailBinding>inflateInternal(inflater, R.layout.activity_post_detail, null, false, component);
  }

  @NonNull
  public static ActivityPostDetailBinding bind(@NonNull View view) {
    // Binds a view that is already inflated, for example one set as an activity's content, instead
    // of inflating a second copy.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPostDetailBinding bind(@NonNull View view, @Nullable Object component) {
    // The library's bind creates the binding registered for this layout id from view. The cast
    // relies on that id mapping to a subclass of this type.
    return (ActivityPostDetailBinding)bind(component, view, R.layout.activity_post_detail);
  }
}
