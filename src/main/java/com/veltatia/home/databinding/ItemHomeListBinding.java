/*
 * Wraps the item_home_list layout, a list row with two images (iv and userIv) and four text views
 * (tv, tvWithoutIv, userTv and collTv). Callers inflate a new row with the static inflate methods
 * or wrap an inflated one with bind. The overloads without a component forward
 * DataBindingUtil.getDefaultComponent() to the deprecated overloads, which call
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind for R.layout.item_home_list.
 */
package com.veltatia.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veltatia.home.R;

public abstract class ItemHomeListBinding extends ViewDataBinding {
  @NonNull
  public final TextView collTv;

  @NonNull
  public final ImageView iv;

  @NonNull
  public final TextView tv;

  @NonNull
  public final TextView tvWithoutIv;

  @NonNull
  public final ImageView userIv;

  @NonNull
  public final TextView userTv;

  /**
   * Views are passed in already found and held in final fields, so a binding keeps the same views
   * for its whole life. _localFieldCount goes to the base class for its observable tracking.
   */
  protected ItemHomeListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView collTv, ImageView iv, TextView tv, TextView tvWithoutIv, ImageView userIv,
      TextView userTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.collTv = collTv;
    this.iv = iv;
    this.tv = tv;
    this.tvWithoutIv = tvWithoutIv;
    this.userIv = userIv;
    this.userTv = userTv;
  }

  @NonNull
  public static ItemHomeListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemHomeListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // When attachToParent is true, the root is added to parent; otherwise parent only supplies
    // layout params.
    return ViewDataBinding.<ItemHomeListBinding>inflateInternal(inflater, R.layout.item_home_list, parent, attachToParent, component);
  }

  @NonNull
  public static ItemHomeListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemHomeListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemHomeListBinding>inflateInternal(inflater, R.layout.item_home_list, null, false, component);
  }

  public static ItemHomeListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemHomeListBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns the binding registered for this layout id, cast to this type.
    return (ItemHomeListBinding)bind(component, view, R.layout.item_home_list);
  }
}
