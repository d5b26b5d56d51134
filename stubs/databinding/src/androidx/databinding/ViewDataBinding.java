// Stand-in for the data-binding runtime: the base class of every generated data binding.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewDataBinding {
    private static Handler sUiHandler;

    private final View mRoot;
    private LifecycleOwner mLifecycleOwner;
    private boolean mPendingRebind;
    private final Runnable mRebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                mPendingRebind = false;
            }
            if (hasPendingBindings()) {
                executeBindings();
            }
        }
    };

    /** No binding here observes fields, so the component and the local field count are not kept. */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        mLifecycleOwner = lifecycleOwner;
    }

    public LifecycleOwner getLifecycleOwner() {
        return mLifecycleOwner;
    }

    /** Drops a rebind that is still waiting to run. */
    public void unbind() {
        synchronized (this) {
            if (!mPendingRebind) {
                return;
            }
            mPendingRebind = false;
        }
        sUiHandler.removeCallbacks(mRebindRunnable);
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    public abstract boolean setVariable(int variableId, Object value);

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected abstract void executeBindings();

    /** Runs executeBindings on the main thread's next turn; requests made before it runs share one run. */
    protected void requestRebind() {
        synchronized (this) {
            if (mPendingRebind) {
                return;
            }
            mPendingRebind = true;
        }
        synchronized (ViewDataBinding.class) {
            if (sUiHandler == null) {
                sUiHandler = new Handler(Looper.getMainLooper());
            }
        }
        sUiHandler.post(mRebindRunnable);
    }

    /** Keeps the binding as the root's tag, so binding the same root again returns it. */
    protected void setRootTag(View view) {
        view.setTag(this);
    }

    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent,
                (DataBindingComponent) bindingComponent);
    }

    protected static ViewDataBinding bind(Object bindingComponent, View view, int layoutId) {
        return DataBindingUtil.bind((DataBindingComponent) bindingComponent, view, layoutId);
    }

    /**
     * Returns numBindings slots: slot 0 is the root, a descendant whose id is in viewsWithIds takes
     * that slot, and one tagged "binding_N" takes slot N. A descendant tagged "layout/..." is the
     * root of an included layout, whose own binding maps what lies inside it: it takes its id's
     * slot, else the first slot that no id and no tag claims, in document order. Slots left
     * unfound stay null.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        bindings[0] = root;
        List<View> includedRoots = new ArrayList<>();
        mapChildren(root, bindings, viewsWithIds, includedRoots);
        int slot = 1;
        for (View includedRoot : includedRoots) {
            while (slot < numBindings && (bindings[slot] != null
                    || (viewsWithIds != null && viewsWithIds.indexOfValue(slot) >= 0))) {
                slot++;
            }
            if (slot < numBindings) {
                bindings[slot++] = includedRoot;
            }
        }
        return bindings;
    }

    private static void mapChildren(View view, Object[] bindings, SparseIntArray viewsWithIds,
            List<View> includedRoots) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            String tag = child.getTag() instanceof String ? (String) child.getTag() : "";
            int slot = viewsWithIds == null ? -1 : viewsWithIds.get(child.getId(), -1);
            if (tag.startsWith("binding_")) {
                slot = Integer.parseInt(tag.substring("binding_".length()));
            }
            if (slot >= 0 && slot < bindings.length && bindings[slot] == null) {
                bindings[slot] = child;
            } else if (tag.startsWith("layout/")) {
                includedRoots.add(child);
            }
            if (!tag.startsWith("layout/")) {
                mapChildren(child, bindings, viewsWithIds, includedRoots);
            }
        }
    }

    /** The generated bindings here include no layouts through this table; they pass null. */
    protected static class IncludedLayouts {
    }
}
