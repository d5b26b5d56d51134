/*
 * Declares the search layout's typed view fields plus a viewModel variable, and the static entry
 * points that obtain a binding for R.layout.activity_search from the data binding library. The
 * concrete subclass implements setViewModel. getViewModel reads back the protected field that
 * setter writes, so it returns null until a view model is set. The overloads without a component
 * fetch the default component and delegate to the deprecated ones.
 */
package com.veltatia.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.veltatia.home.R;
import com.veltatia.home.viewmodel.SearchActivityViewModel;

public abstract class ActivitySearchBinding extends ViewDataBinding {
  @NonNull
  public final TextView cancelBtn;

  @NonNull
  public final TextView clearHistoryTv;

  @NonNull
  public final EditText editView;

  @NonNull
  public final TextView emptyView;

  /**
   * A ConstraintLayout Group, so a visibility change on it applies to every view it references at
   * once.
   */
  @NonNull
  public final Group historyGroup;

  @NonNull
  public final RecyclerView historyRv;

  @NonNull
  public final TextView historyTv;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView searchResultRv;

  @Bindable
  protected SearchActivityViewModel mViewModel;

  /**
   * Views arrive in alphabetical field order and are stored once; the base class receives the
   * count of observable fields to track.
   */
  protected ActivitySearchBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView cancelBtn, TextView clearHistoryTv, EditText editView, TextView emptyView,
      Group historyGroup, RecyclerView historyRv, TextView historyTv, ProgressBar progressBar,
      RecyclerView searchResultRv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelBtn = cancelBtn;
    this.clearHistoryTv = clearHistoryTv;
    this.editView = editView;
    this.emptyView = emptyView;
    this.historyGroup = historyGroup;
    this.historyRv = historyRv;
    this.historyTv = historyTv;
    this.progressBar = progressBar;
    this.searchResultRv = searchResultRv;
  }

  /**
   * Implemented by the concrete subclass, whose setVariable routes the BR.viewModel id here.
   */
  public abstract void setViewModel(@Nullable SearchActivityViewModel viewModel);

  @Nullable
  public SearchActivityViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards the attach flag unchanged and adds the default component, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout into root and returns the binding the library maps to
    // this layout id.
    return ViewDataBinding.<ActivitySearchBinding>inflateInternal(inflater, R.layout.activity_search, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivitySearchBinding>inflateInternal(inflater, R.layout.activity_search, null, false, component);
  }

  @NonNull
  public static ActivitySearchBinding bind(@NonNull View view) {
    // Binds a view already inflated from the search layout instead of inflating a second copy.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySearchBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the library mapping this layout id to a subclass of this type.
    return (ActivitySearchBinding)bind(component, view, R.layout.activity_search);
  }
}
