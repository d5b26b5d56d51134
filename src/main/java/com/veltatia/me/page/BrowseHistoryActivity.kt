/*
 * Shows the user's browse history as a two-column staggered grid with pull-to-refresh and
 * load-more. The refresh and load-more listeners and the clear button call into the view model.
 * Its dataList, isLoading, isEmpty and error LiveData decide the adapter contents and which of the
 * loading, empty and list layouts is visible. initData registers every observer before calling
 * loadHistory. Tapping a post opens its detail page by id.
 */
package com.veltatia.me.page

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.veltatia.core.mvvm.BaseBVMActivity
import com.veltatia.me.R
import com.veltatia.me.adapter.MyPostsAdapter
import com.veltatia.me.databinding.ActivityBrowseHistoryBinding
import com.veltatia.me.viewmodel.BrowseHistoryViewModel

@Route(path = "/me/BrowseHistoryActivity")
class BrowseHistoryActivity : BaseBVMActivity<ActivityBrowseHistoryBinding, BrowseHistoryViewModel>() {

    /**
     * Assigned in initView; the dataList observer uses it, so it must be set before any data
     * arrives.
     */
    private lateinit var adapter: MyPostsAdapter

    override fun getLayoutId(): Int = R.layout.activity_browse_history

    override fun createViewModel(): BrowseHistoryViewModel = BrowseHistoryViewModel()

    override fun initView(savedInstanceState: Bundle?) {
        setSupportActionBar(mBinding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }

        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // With GAP_HANDLING_NONE the layout manager does not move items between columns to close
        // gaps while scrolling.
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        mBinding.recyclerView.layoutManager = layoutManager

        adapter = MyPostsAdapter(mutableListOf()).apply {
            setItemClick { item, _ ->
                ARouter.getInstance().build("/home/PostDetailActivity")
                    .withString("extra_post_id", item.id.toString())
                    .navigation()
            }
        }
        mBinding.recyclerView.adapter = adapter

        mBinding.rvWrap.setOnRefreshListener {
            mViewModel.loadHistory()
        }
        mBinding.rvWrap.setOnLoadMoreListener {
            mViewModel.loadMoreHistory()
        }

        mBinding.btnClearHistory.setOnClickListener {
            showClearConfirmDialog()
        }
    }

    override fun initData() {
        // Each emission replaces the adapter's whole list and stops both indicators, since either
        // a refresh or a load-more may have produced it.
        mViewModel.dataList.observe(this) { posts ->
            adapter.setNewData(posts)
            mBinding.rvWrap.finishRefresh()
            mBinding.rvWrap.finishLoadMore()
        }

        mViewModel.isLoading.observe(this) { loading ->
            if (loading && mViewModel.dataList.value.isNullOrEmpty()) {
                mBinding.lyLoading.visibility = View.VISIBLE
                mBinding.rvWrap.visibility = View.GONE
                mBinding.lyNull.visibility = View.GONE
            } else {
                // List visibility is left to the isEmpty observer here.
                mBinding.lyLoading.visibility = View.GONE
            }
        }

        mViewModel.isEmpty.observe(this) { empty ->
            if (empty) {
                mBinding.lyNull.visibility = View.VISIBLE
                mBinding.rvWrap.visibility = View.GONE
            } else {
                mBinding.lyNull.visibility = View.GONE
                mBinding.rvWrap.visibility = View.VISIBLE
            }
        }

        mViewModel.error.observe(this) { msg ->
            msg?.let {
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            }
            // Both indicators are stopped with false on every error emission, even a null one,
            // while the toast needs a non-null message.
            mBinding.rvWrap.finishRefresh(false)
            mBinding.rvWrap.finishLoadMore(false)
        }

        // The first load starts only after the observers are registered.
        mViewModel.loadHistory()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun showClearConfirmDialog() {
        AlertDialog.Builder(this)
            .setTitle("清除浏览记录")
            .setMessage("确定要清除所有浏览记录吗？")
            .setPositiveButton("确定") { _, _ ->
                mViewModel.clearHistory()
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
