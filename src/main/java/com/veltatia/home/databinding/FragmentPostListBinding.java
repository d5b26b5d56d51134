/*
 * Wraps the fragment_post_list layout: a post RecyclerView inside a SwipeRefreshLayout, a progress
 * bar, an empty-state text, and an error panel with a message and a retry button. A binding comes
 * from the static inflate methods, which build the view tree, or from bind, which wraps a tree
 * already inflated. The overloads without a component pass DataBindingUtil.getDefaultComponent()
 * to the deprecated overloads, which reach ViewDataBinding.inflateInternal or ViewDataBinding.bind
 * with R.layout.fragment_post_list.
 */
package com.veltatia.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veltatia.home.R;

public abstract class FragmentPostListBinding extends ViewDataBinding {
  @NonNull
  public final Button buttonRetry;

  @NonNull
  public final LinearLayout layoutError;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerViewPosts;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView textEmpty;

  @NonNull
  public final TextView textError;

  /**
   * Views arrive already found, in the order of these parameters rather than their positions in
   * the tree. The final fields keep them for the binding's whole life.
   */
  protected FragmentPostListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button buttonRetry, LinearLayout layoutError, ProgressBar progressBar,
      RecyclerView recyclerViewPosts, SwipeRefreshLayout swipeRefreshLayout, TextView textEmpty,
      TextView textError) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonRetry = buttonRetry;
    this.layoutError = layoutError;
    this.progressBar = progressBar;
    this.recyclerViewPosts = recyclerViewPosts;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.textEmpty = textEmpty;
    this.textError = textError;
  }

  @NonNull
  public static FragmentPostListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentPostListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // Returns the binding registered for this layout id, cast to this type. With attachToParent
    // true, the root is added to parent.
    return ViewDataBinding.<FragmentPostListBinding>inflateInternal(inflater, R.layout.fragment_post_list, parent, attachToParent, component);
  }

  @NonNull
  public static FragmentPostListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentPostListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and no attaching, the root has no container layout params, and the caller
    // must add getRoot() to a view tree itself.
    return ViewDataBinding.<FragmentPostListBinding>inflateInternal(inflater, R.layout.fragment_post_list, null, false, component);
  }

  public static FragmentPostListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPostListBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentPostListBinding)bind(component, view, R.layout.fragment_post_list);
  }
}
