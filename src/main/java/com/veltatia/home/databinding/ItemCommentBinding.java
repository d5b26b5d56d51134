/*
 * Holds typed references to the views of one comment row from item_comment: avatar, nickname,
 * author tag, time and text, a like button with icon and count, a reply button, and a replies
 * panel with its container and expand button. inflate builds the row and hands its root to bind.
 * bind looks up each view under that root and either returns a binding holding all of them or
 * throws, naming the first view it could not find. The class uses plain view binding, so there is
 * no rebind cycle and the fields are simply fixed references.
 */
package com.veltatia.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltatia.home.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ItemCommentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnExpandReplies;

  @NonNull
  public final LinearLayout btnLikeComment;

  @NonNull
  public final TextView btnReply;

  @NonNull
  public final ImageView iconLike;

  @NonNull
  public final CircleImageView imageAvatar;

  @NonNull
  public final LinearLayout layoutReplies;

  @NonNull
  public final LinearLayout layoutRepliesContainer;

  @NonNull
  public final TextView textAuthorTag;

  @NonNull
  public final TextView textContent;

  @NonNull
  public final TextView textLikeCount;

  @NonNull
  public final TextView textNickname;

  @NonNull
  public final TextView textTime;

  /**
   * The constructor is private, so instances come only from bind, which checks every view for null
   * before calling it.
   */
  private ItemCommentBinding(@NonNull LinearLayout rootView, @NonNull TextView btnExpandReplies,
      @NonNull LinearLayout btnLikeComment, @NonNull TextView btnReply, @NonNull ImageView iconLike,
      @NonNull CircleImageView imageAvatar, @NonNull LinearLayout layoutReplies,
      @NonNull LinearLayout layoutRepliesContainer, @NonNull TextView textAuthorTag,
      @NonNull TextView textContent, @NonNull TextView textLikeCount,
      @NonNull TextView textNickname, @NonNull TextView textTime) {
    this.rootView = rootView;
    this.btnExpandReplies = btnExpandReplies;
    this.btnLikeComment = btnLikeComment;
    this.btnReply = btnReply;
    this.iconLike = iconLike;
    this.imageAvatar = imageAvatar;
    this.layoutReplies = layoutReplies;
    this.layoutRepliesContainer = layoutRepliesContainer;
    this.textAuthorTag = textAuthorTag;
    this.textContent = textContent;
    this.textLikeCount = textLikeCount;
    this.textNickname = textNickname;
    this.textTime = textTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCommentBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false attach give a detached row whose root has no container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is always inflated unattached, because LayoutInflater.inflate with attach set
    // returns the parent rather than the row. Attaching is done separately below, so bind receives
    // the row's own root.
    View root = inflater.inflate(R.layout.item_comment, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent; with a null parent this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCommentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name
    int id;
    // The labelled block lets any failed lookup jump to the throw below while id still holds that
    // view's id. The success path returns from inside the block.
    missingId: {
      id = R.id.btnExpandReplies;
      // findChildViewById searches rootView's descendants for the id and returns null when none
      // matches, which triggers the break.
      TextView btnExpandReplies = ViewBindings.findChildViewById(rootView, id);
      if (btnExpandReplies == null) {
        break missingId;
      }

      id = R.id.btnLikeComment;
      LinearLayout btnLikeComment = ViewBindings.findChildViewById(rootView, id);
      if (btnLikeComment == null) {
        break missingId;
      }

      id = R.id.btnReply;
      TextView btnReply = ViewBindings.findChildViewById(rootView, id);
      if (btnReply == null) {
        break missingId;
      }

      id = R.id.iconLike;
      ImageView iconLike = ViewBindings.findChildViewById(rootView, id);
      if (iconLike == null) {
        break missingId;
      }

      id = R.id.imageAvatar;
      CircleImageView imageAvatar = ViewBindings.findChildViewById(rootView, id);
      if (imageAvatar == null) {
        break missingId;
      }

      id = R.id.layoutReplies;
      LinearLayout layoutReplies = ViewBindings.findChildViewById(rootView, id);
      if (layoutReplies == null) {
        break missingId;
      }

      id = R.id.layoutRepliesContainer;
      LinearLayout layoutRepliesContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutRepliesContainer == null) {
        break missingId;
      }

      id = R.id.textAuthorTag;
      TextView textAuthorTag = ViewBindings.findChildViewById(rootView, id);
      if (textAuthorTag == null) {
        break missingId;
      }

      id = R.id.textContent;
      TextView textContent = ViewBindings.findChildViewById(rootView, id);
      if (textContent == null) {
        break missingId;
      }

      id = R.id.textLikeCount;
      TextView textLikeCount = ViewBindings.findChildViewById(rootView, id);
      if (textLikeCount == null) {
        break missingId;
      }

      id = R.id.textNickname;
      TextView textNickname = ViewBindings.findChildViewById(rootView, id);
      if (textNickname == null) {
        break missingId;
      }

      id = R.id.textTime;
      TextView textTime = ViewBindings.findChildViewById(rootView, id);
      if (textTime == null) {
        break missingId;
      }

      // Lookups run in field order, so only the first missing view is reported. The root must be a
      // LinearLayout, or this cast throws ClassCastException.
      return new ItemCommentBinding((LinearLayout) rootView, btnExpandReplies, btnLikeComment,
          btnReply, iconLike, imageAvatar, layoutReplies, layoutRepliesContainer, textAuthorTag,
          textContent, textLikeCount, textNickname, textTime);
    }
    // getResourceName returns the full package:type/entry name, so a missing textTime, for
    // example, yields a message ending in id/textTime.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
