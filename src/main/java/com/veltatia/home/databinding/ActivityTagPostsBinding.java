/*
 * Declares the tag posts layout's toolbar, title, list, progress and empty views together with a
 * viewModel variable. It also provides the static entry points that create a binding for
 * R.layout.activity_tag_posts through the data binding library. A subclass implements
 * setViewModel, and getViewModel returns the protected field it writes, null until set. The
 * overloads without a component fetch the default component and delegate to the deprecated ones,
 * which call inflateInternal or the library's bind.
 */
package com.veltatia.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.veltatia.home.R;
import com.veltatia.home.viewmodel.TagPostsViewModel;

public abstract class ActivityTagPostsBinding extends ViewDataBinding {
  @NonNull
  public final TextView emptyView;

  @NonNull
  public final RecyclerView postsRv;

  @Bindable
  protected TagPostsViewModel mViewModel;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Views arrive in alphabetical field order and each is stored once; the base class receives the
   * count of observable fields to track.
   */
  protected ActivityTagPostsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView emptyView, RecyclerView postsRv, ProgressBar progressBar, TextView titleText,
      MaterialToolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyView = emptyView;
    this.postsRv = postsRv;
    this.progressBar = progressBar;
    this.titleText = titleText;
    this.toolbar = toolbar;
  }

  /**
   * Implemented by the concrete subclass, which decides how a new view model is stored.
   */
  public abstract void setViewModel(@Nullable TagPostsViewModel viewModel);

  @Nullable
  public TagPostsViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityTagPostsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards the attach flag unchanged and adds the default component, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityTagPostsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityTagPostsBinding>inflateInternal(inflater, R.layout.activity_tag_posts, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTagPostsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityTagPostsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and no attachment, the caller is responsible for placing the returned root,
    // for example as an activity's content.
    return ViewDataBinding.<ActivityTagPostsBinding>inflateInternal(inflater, R.layout.activity_tag_posts, null, false, component);
  }

  @NonNull
  public static ActivityTagPostsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityTagPostsBinding bind(@NonNull View view, @Nullable Object component) {
    // The library's bind creates the binding registered for this layout id from view; the cast
    // relies on that id mapping to a subclass of this type.
    return (ActivityTagPostsBinding)bind(component, view, R.layout.activity_tag_posts);
  }
}
