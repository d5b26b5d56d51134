/*
 * Wraps the fragment_home_converted layout so callers reach its views as typed fields instead of
 * looking them up by id. The views are a content frame, a floating filter card, loading and
 * empty-state panels, and a list inside a swipe-to-refresh view. A binding comes either from one
 * of the static inflate methods, which build the view tree, or from bind, which wraps a tree that
 * already exists. Each overload without a component argument passes
 * DataBindingUtil.getDefaultComponent() to the deprecated overload that takes one, so all
 * inflation ends in ViewDataBinding.inflateInternal and all wrapping ends in ViewDataBinding.bind.
 */
package com.veltatia.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veltatia.home.R;

public abstract class FragmentHomeConvertedBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final CardView floatingFilterButton;

  @NonNull
  public final LinearLayout lyLoading;

  @NonNull
  public final LinearLayout lyNull;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  /**
   * Subclasses find the views and pass them in, and the final fields keep the same view objects
   * for the binding's whole life. _localFieldCount tells the base class how many observable fields
   * it tracks; FragmentHomeConvertedBindingImpl passes 0.
   */
  protected FragmentHomeConvertedBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout contentContainer, CardView floatingFilterButton, LinearLayout lyLoading,
      LinearLayout lyNull, RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentContainer = contentContainer;
    this.floatingFilterButton = floatingFilterButton;
    this.lyLoading = lyLoading;
    this.lyNull = lyNull;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @NonNull
  public static FragmentHomeConvertedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentHomeConvertedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // inflateInternal inflates this layout id and returns the binding class registered for it,
    // cast to this type. When attachToParent is true, the new root is added to parent.
    return ViewDataBinding.<FragmentHomeConvertedBinding>inflateInternal(inflater, R.layout.fragment_home_converted, parent, attachToParent, component);
  }

  @NonNull
  public static FragmentHomeConvertedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentHomeConvertedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and attachToParent false, the root gets no layout params from a container and
    // is not attached, so the caller must add getRoot() to a view tree itself.
    return ViewDataBinding.<FragmentHomeConvertedBinding>inflateInternal(inflater, R.layout.fragment_home_converted, null, false, component);
  }

  public static FragmentHomeConvertedBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentHomeConvertedBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentHomeConvertedBinding)bind(component, view, R.layout.fragment_home_converted);
  }
}
