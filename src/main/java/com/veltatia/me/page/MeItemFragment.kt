/*
 * Displays the view model's item list in a two-column staggered grid inside a wrapper view that
 * has refresh and load-more callbacks. initView subscribes the adapter to dataList and sets up the
 * grid, and initData calls the view model's init. Each new list replaces the adapter's contents
 * through setNewData, and an inner item decoration spaces the two columns evenly.
 */
package com.veltatia.me.page

import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.veltatia.core.mvvm.BaseBVMFragment
import com.veltatia.me.R
import com.veltatia.me.adapter.MeListAdapter
import com.veltatia.me.databinding.FragmentMeItemBinding
import com.veltatia.me.viewmodel.MeItemFragmentViewModel
import com.veltatia.utils.AppUtils
import com.veltatia.utils.WSizeUtil

class MeItemFragment() : BaseBVMFragment<FragmentMeItemBinding, MeItemFragmentViewModel>() {

    // Kept in the arguments, so the fragment the system makes again after a restore has it too.
    constructor(type: Int) : this() {
        arguments = Bundle().apply { putInt("type", type) }
    }

    /**
     * Reads back the value the secondary constructor stored. It is 0 when there are no arguments
     * or no "type" key.
     */
    val type: Int get() = arguments?.getInt("type") ?: 0
    
    /**
     * The adapter is built with an empty list when the fragment is constructed, so it already
     * exists when the observer and the RecyclerView refer to it.
     */
    private var mAdapter = MeListAdapter(mutableListOf())

    override fun createViewModel(): MeItemFragmentViewModel {
        return MeItemFragmentViewModel()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_me_item
    }

    override fun initData(savedInstanceState: Bundle?) {
        mViewModel.init()
    }

    override fun initView(savedInstanceState: Bundle?) {
        addObserver()
        initRecyclerView()
    }
    
    private fun addObserver() {
        mViewModel.dataList.observe(this) {
            mAdapter.setNewData(it)
        }
    }

    private fun initRecyclerView() {
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // With GAP_HANDLING_NONE, the layout manager does not move items between spans to close
        // gaps that appear while scrolling.
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        mBinding.recyclerView.adapter = mAdapter
        mBinding.recyclerView.layoutManager = layoutManager
        // 12dp is converted to pixels once using the app context, and that single pixel value
        // drives every offset in SpaceItemDecoration.
        mBinding.recyclerView.addItemDecoration(SpaceItemDecoration(WSizeUtil.dp2px(AppUtils.app, 12f)))
        mBinding.rvWrap.apply {
            setOnRefreshListener {
                Log.i(TAG, "setOnRefreshListener() --------> ")
            }
            setOnLoadMoreListener {
                Log.i(TAG, "setOnLoadMoreListener() --------> ")
            }
        }
    }

    inner class SpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            //左列的子项左侧留完整间距，右侧留一半
            if ((view.layoutParams as StaggeredGridLayoutManager.LayoutParams).spanIndex == 0) {
                outRect.left = space
                outRect.right = space / 2
                outRect.top = space
                outRect.bottom = 0
            } else {
                outRect.left = space / 2
                outRect.right = space
                outRect.top = space
                outRect.bottom = 0
            }
        }
    }

    companion object {
        private const val TAG = "MeItemFragment"
    }
}
