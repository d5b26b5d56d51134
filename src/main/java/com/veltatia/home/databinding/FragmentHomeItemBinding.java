/*
 * Wraps the fragment_home_item layout, a RecyclerView inside a SmartRefreshLayout exposed as
 * rvWrap. Callers get a binding from the static inflate methods or from bind on an existing view.
 * The overloads without a component pass DataBindingUtil.getDefaultComponent() to the deprecated
 * overloads, which call ViewDataBinding.inflateInternal or ViewDataBinding.bind with
 * R.layout.fragment_home_item.
 */
package com.veltatia.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.veltatia.home.R;

public abstract class FragmentHomeItemBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SmartRefreshLayout rvWrap;

  /**
   * The subclass passes in views it has already found in the tree, and the final fields keep them
   * for the life of the binding.
   */
  protected FragmentHomeItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView, SmartRefreshLayout rvWrap) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.rvWrap = rvWrap;
  }

  @NonNull
  public static FragmentHomeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentHomeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // When attachToParent is true, the inflated root is added to parent; otherwise parent only
    // supplies layout params.
    return ViewDataBinding.<FragmentHomeItemBinding>inflateInternal(inflater, R.layout.fragment_home_item, parent, attachToParent, component);
  }

  @NonNull
  public static FragmentHomeItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentHomeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentHomeItemBinding>inflateInternal(inflater, R.layout.fragment_home_item, null, false, component);
  }

  public static FragmentHomeItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentHomeItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the binding registered for R.layout.fragment_home_item being of this
    // type.
    return (FragmentHomeItemBinding)bind(component, view, R.layout.fragment_home_item);
  }
}
