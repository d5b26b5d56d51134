/*
 * Builds the home screen binding from a view tree. mapBindings collects the layout's views into an
 * eight-slot array, and the private constructor casts the slots into the parent's final fields;
 * when the included skeleton view is found, it gets its own ViewSkeletonHomeBinding. No variables
 * or observables are bound, so the rebind cycle only moves a dirty flag: invalidateAll sets it and
 * requests a rebind, hasPendingBindings reports it, and executeBindings clears it.
 */
package com.veltatia.home.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.veltatia.home.R;

public class FragmentHomeConvertedBindingImpl extends FragmentHomeConvertedBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 0, 1 and 2 hold the root, the loading panel and the skeleton view, and the
        // constructor reads them by those indices. These entries put the id'd views at 3 to 7,
        // which is why mapBindings is asked for 8 slots.
        sViewsWithIds.put(R.id.contentContainer, 3);
        sViewsWithIds.put(R.id.swipeRefreshLayout, 4);
        sViewsWithIds.put(R.id.recyclerView, 5);
        sViewsWithIds.put(R.id.lyNull, 6);
        sViewsWithIds.put(R.id.floatingFilterButton, 7);
    }
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout rootCoordinatorLayout;
    @Nullable
    private final com.veltatia.home.databinding.ViewSkeletonHomeBinding mboundView2;

    public FragmentHomeConvertedBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Any slot whose view is not found under root stays null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentHomeConvertedBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[3]
            , (androidx.cardview.widget.CardView) bindings[7]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[4]
            );
        // Clears the tag the loading panel carried in the layout, so the view's tag is free for
        // app code.
        this.lyLoading.setTag(null);
        // The included skeleton layout may be absent from the mapped views
        Object skeletonView = bindings[2];
        this.mboundView2 = skeletonView != null ? com.veltatia.home.databinding.ViewSkeletonHomeBinding.bind((View) skeletonView) : null;
        // The root must be a CoordinatorLayout, or this cast throws ClassCastException.
        this.rootCoordinatorLayout = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.rootCoordinatorLayout.setTag(null);
        // setRootTag stores this binding on root, so DataBindingUtil.getBinding(root) can return
        // it later.
        setRootTag(root);
        // Runs last so the binding starts with a rebind pending; it also replaces the field's
        // all-ones start value with 1.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Writes and reads of the flag share this object's lock, so calls from different threads
        // see a consistent value.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for every id and stores nothing.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Skip every work, because variables and its values aren't used...
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
