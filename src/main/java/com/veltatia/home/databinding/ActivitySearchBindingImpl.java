/*
 * Concrete binding for the search layout. mapBindings fills ten slots: slot 0 is the
 * ConstraintLayout root and slots 1 to 9 come from the id table. The constructor passes these to
 * the parent in its field order, tags the root and schedules a first rebind. setVariable routes
 * the viewModel variable by its BR id to setViewModel. executeBindings clears the dirty flag set
 * by invalidateAll without writing to any view.
 */
package com.veltatia.home.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.veltatia.home.BR;
import com.veltatia.home.R;

public class ActivitySearchBindingImpl extends ActivitySearchBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.editView, 1);
        sViewsWithIds.put(R.id.cancelBtn, 2);
        sViewsWithIds.put(R.id.historyTv, 3);
        sViewsWithIds.put(R.id.clearHistoryTv, 4);
        sViewsWithIds.put(R.id.historyRv, 5);
        sViewsWithIds.put(R.id.historyGroup, 6);
        sViewsWithIds.put(R.id.searchResultRv, 7);
        sViewsWithIds.put(R.id.progressBar, 8);
        sViewsWithIds.put(R.id.emptyView, 9);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivitySearchBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 covers slots 0 to 9; emptyView at slot 9 is the highest listed.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ActivitySearchBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from parameter order. cancelBtn is slot 2 but is passed first because
        // the parameters follow the field names alphabetically.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.EditText) bindings[1]
            , (android.widget.TextView) bindings[9]
            , (androidx.constraintlayout.widget.Group) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ProgressBar) bindings[8]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's mapping tag before setRootTag stores this binding on the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the only bit this class sets. hasPendingBindings reports true until
                // executeBindings writes 0.
                mDirtyFlags = 0x2L;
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
        boolean variableSet = true;
        // When variableId equals BR.viewModel, the value is cast and passed to setViewModel, and
        // the method returns true. Any other id returns false, telling the caller the variable is
        // not in this layout. A value of the wrong type fails the cast with a ClassCastException.
        if (BR.viewModel == variableId) {
            setViewModel((com.veltatia.home.viewmodel.SearchActivityViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.veltatia.home.viewmodel.SearchActivityViewModel ViewModel) {
        // Stores the reference that getViewModel returns; null clears it.
        this.mViewModel = ViewModel;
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
    }
    /**
     * This initializer runs after the parent constructor returns and before the constructor body,
     * so invalidateAll then replaces the all-ones value with 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
