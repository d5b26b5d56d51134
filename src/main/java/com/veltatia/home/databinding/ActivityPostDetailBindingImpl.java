/*
 * Concrete binding for the post detail layout, created by the data binding library. A static table
 * maps view ids to slots of the array that mapBindings fills. The constructor reads those slots
 * back, passes them to the parent in its parameter order, clears tags, binds the included skeleton
 * layout by hand and marks the binding dirty. The layout has no variables and no observed fields,
 * so the dirty flag that invalidateAll sets and executeBindings clears drives no view updates.
 */
package com.veltatia.home.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.veltatia.home.R;

public class ActivityPostDetailBindingImpl extends ActivityPostDetailBinding {

    /**
     * Null means mapBindings treats no slot as an included layout with its own binding. The
     * included skeleton view is instead read from slot 2 and bound in the constructor.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 0 to 2 are not listed: the constructor reads them as the root, lySkeleton and the
        // included view. The listed ids fill slots 3 to 45, one id per slot.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.btnBack, 3);
        sViewsWithIds.put(R.id.imageNavAvatar, 4);
        sViewsWithIds.put(R.id.textNavNickname, 5);
        sViewsWithIds.put(R.id.btnFollow, 6);
        sViewsWithIds.put(R.id.btnMore, 7);
        sViewsWithIds.put(R.id.contentLayout, 8);
        sViewsWithIds.put(R.id.textTitle, 9);
        sViewsWithIds.put(R.id.textContent, 10);
        sViewsWithIds.put(R.id.imageSingle, 11);
        sViewsWithIds.put(R.id.recyclerImages, 12);
        sViewsWithIds.put(R.id.textImageCount, 13);
        sViewsWithIds.put(R.id.chipGroupTags, 14);
        sViewsWithIds.put(R.id.layoutFilterInfo, 15);
        sViewsWithIds.put(R.id.textFaction, 16);
        sViewsWithIds.put(R.id.textBodyType, 17);
        sViewsWithIds.put(R.id.textRegionServer, 18);
        sViewsWithIds.put(R.id.textGameplay, 19);
        sViewsWithIds.put(R.id.textLookingFor, 20);
        sViewsWithIds.put(R.id.layoutContact, 21);
        sViewsWithIds.put(R.id.iconContact, 22);
        sViewsWithIds.put(R.id.textContact, 23);
        sViewsWithIds.put(R.id.layoutContactLocked, 24);
        sViewsWithIds.put(R.id.iconLike, 25);
        sViewsWithIds.put(R.id.textLikeCount, 26);
        sViewsWithIds.put(R.id.textCommentCount, 27);
        sViewsWithIds.put(R.id.textViewCount, 28);
        sViewsWithIds.put(R.id.recyclerComments, 29);
        sViewsWithIds.put(R.id.textNoComment, 30);
        sViewsWithIds.put(R.id.layoutCommentInput, 31);
        sViewsWithIds.put(R.id.textReplyHint, 32);
        sViewsWithIds.put(R.id.editComment, 33);
        sViewsWithIds.put(R.id.btnSendComment, 34);
        sViewsWithIds.put(R.id.layoutBottomActions, 35);
        sViewsWithIds.put(R.id.buttonLike, 36);
        sViewsWithIds.put(R.id.iconLikeBottom, 37);
        sViewsWithIds.put(R.id.textLike, 38);
        sViewsWithIds.put(R.id.buttonComment, 39);
        sViewsWithIds.put(R.id.buttonFavorite, 40);
        sViewsWithIds.put(R.id.iconFavoriteBottom, 41);
        sViewsWithIds.put(R.id.textFavorite, 42);
        sViewsWithIds.put(R.id.progressBar, 43);
        sViewsWithIds.put(R.id.layoutEmpty, 44);
        sViewsWithIds.put(R.id.buttonGoBack, 45);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // Binding of the included skeleton layout, null when it is absent
    @Nullable
    private final com.veltatia.core.databinding.ViewSkeletonPostDetailBinding mboundView1;

    public ActivityPostDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 46 is the slot count, covering indices 0 to 45, where 45 is buttonGoBack, the highest
        // listed slot. An id in the table that the layout lacks leaves its slot null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 46, sIncludes, sViewsWithIds));
    }
    private ActivityPostDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 observable fields, then casts each slot to the type the parent expects. Because
        // the parent takes views in alphabetical order, the slot numbers jump about; btnBack is
        // slot 3 and the next argument, btnFollow, is slot 6.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.TextView) bindings[34]
            , (android.widget.LinearLayout) bindings[39]
            , (android.widget.LinearLayout) bindings[40]
            , (android.widget.TextView) bindings[45]
            , (android.widget.LinearLayout) bindings[36]
            , (com.google.android.material.chip.ChipGroup) bindings[14]
            , (androidx.core.widget.NestedScrollView) bindings[8]
            , (android.widget.EditText) bindings[33]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.ImageView) bindings[41]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.ImageView) bindings[37]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[4]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.LinearLayout) bindings[35]
            , (android.widget.LinearLayout) bindings[31]
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.LinearLayout) bindings[44]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.ProgressBar) bindings[43]
            , (androidx.recyclerview.widget.RecyclerView) bindings[29]
            , (androidx.recyclerview.widget.RecyclerView) bindings[12]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[42]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[38]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[28]
            );
        // Clears the tags that marked these views during mapping, so their tags are free again.
        this.lySkeleton.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        Object vmbound1 = bindings[2];
        // When slot 2 holds a view, the core module's ViewSkeletonPostDetailBinding.bind wraps it.
        // That binding's own lookup rules then apply to the included view.
        this.mboundView1 = vmbound1 != null ? com.veltatia.core.databinding.ViewSkeletonPostDetailBinding.bind((android.view.View) vmbound1) : null;
        // Stores this binding as the root's tag so it can be retrieved from the view later.
        setRootTag(root);
        // Sets the dirty flag and requests a rebind, so a first executeBindings pass is scheduled.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Reads and writes of the flag are synchronized on the binding because requestRebind
        // schedules executeBindings for later, and the flag may be touched in between. 0x1 is the
        // only bit this class ever sets.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true from invalidateAll until executeBindings resets the flag to 0; right after
        // construction, for instance, it returns true.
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
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is registered, so a field change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only resets the flag. The layout has no expressions, so no view is written here.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    /**
     * This initializer runs after the parent constructor returns but before the rest of the
     * constructor body, so invalidateAll then replaces the all-ones value with 0x1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
