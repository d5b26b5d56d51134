/*
 * Holds direct references to the four child views of the image preview layout, whose root is a
 * FrameLayout. The inflate methods build the view tree from R.layout.activity_image_preview and
 * pass its root to bind. bind looks up each child by id and, if one is absent, fails with that
 * child's resource name. The constructor is private, so bind is the only way a binding gets built.
 */
package com.veltatia.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.veltatia.home.R;

public final class ActivityImagePreviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final TextView textPosition;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final ViewPager2 viewPager;

  private ActivityImagePreviewBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnBack,
      @NonNull TextView textPosition, @NonNull LinearLayout topBar,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.textPosition = textPosition;
    this.topBar = topBar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImagePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImagePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that root is the layout's own top view rather than the parent.
    // When attachToParent is true the view is then added to parent explicitly. Either way, bind
    // receives the inflated view.
    View root = inflater.inflate(R.layout.activity_image_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImagePreviewBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the id of the first missing one is reported.
    int id;
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.textPosition;
      TextView textPosition = ViewBindings.findChildViewById(rootView, id);
      if (textPosition == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast requires the bound root to be a FrameLayout. Any other root type fails here with
      // a ClassCastException, even when all four children were found.
      return new ActivityImagePreviewBinding((FrameLayout) rootView, btnBack, textPosition,
          topBar, viewPager);
    }
    // Reached only through a break, so id still holds the id whose lookup returned null.
    // getResourceName turns it into a package:type/entry name; a missing text view, for example,
    // gives a message ending in id/textPosition.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
