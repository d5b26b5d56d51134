/*
 * Lists the user's collections in a two-column staggered grid inside a refreshable wrapper and
 * opens the post detail screen on tap. initView wires the toolbar, grid, adapter and the refresh
 * and load-more gestures to MyCollectionsViewModel. initData observes the view model's list,
 * loading, empty and error values, then starts the first load.
 */
package com.veltatia.me.page

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.veltatia.core.mvvm.BaseBVMActivity
import com.veltatia.me.R
import com.veltatia.me.adapter.MyPostsAdapter
import com.veltatia.me.databinding.ActivityMyCollectionsBinding
import com.veltatia.me.viewmodel.MyCollectionsViewModel

@Route(path = "/me/MyCollectionsActivity")
class MyCollectionsActivity : BaseBVMActivity<ActivityMyCollectionsBinding, MyCollectionsViewModel>() {

    /**
     * Assigned in initView but read by the dataList observer, so initView must run before any list
     * value arrives.
     */
    private lateinit var adapter: MyPostsAdapter

    override fun getLayoutId(): Int = R.layout.activity_my_collections

    override fun createViewModel(): MyCollectionsViewModel = MyCollectionsViewModel()

    override fun initView(savedInstanceState: Bundle?) {
        setSupportActionBar(mBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        mBinding.recyclerView.layoutManager = layoutManager

        adapter = MyPostsAdapter(arrayListOf())
        // The item id is turned into a string because the detail route reads it as the
        // "extra_post_id" string extra.
        adapter.setItemClick { item, _ ->
            ARouter.getInstance().build("/home/PostDetailActivity")
                .withString("extra_post_id", item.id.toString())
                .navigation()
        }
        mBinding.recyclerView.adapter = adapter

        mBinding.rvWrap.setOnRefreshListener {
            mViewModel.loadCollections()
        }

        mBinding.rvWrap.setOnLoadMoreListener {
            mViewModel.loadMoreCollections()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun initData() {
        // Each emitted list replaces the adapter contents and ends both the refresh and load-more
        // animations, whichever one was running.
        mViewModel.dataList.observe(this) {
            adapter.setNewData(it)
            mBinding.rvWrap.finishRefresh()
            mBinding.rvWrap.finishLoadMore()
        }
        mViewModel.isLoading.observe(this) {
            // The full-screen loading view appears only while no items are known yet; a
            // pull-to-refresh over an existing list keeps the list on screen.
            if (it && mViewModel.dataList.value.isNullOrEmpty()) {
                mBinding.lyLoading.visibility = View.VISIBLE
                mBinding.rvWrap.visibility = View.GONE
                mBinding.lyNull.visibility = View.GONE
            } else {
                mBinding.lyLoading.visibility = View.GONE
            }
        }
        mViewModel.isEmpty.observe(this) {
            if (it) {
                mBinding.lyNull.visibility = View.VISIBLE
                mBinding.rvWrap.visibility = View.GONE
            } else {
                mBinding.lyNull.visibility = View.GONE
                mBinding.rvWrap.visibility = View.VISIBLE
            }
        }
        mViewModel.error.observe(this) {
            it?.let { msg -> Toast.makeText(this, msg, Toast.LENGTH_SHORT).show() }
            // False marks the gesture as failed; a null message skips the toast but still stops
            // both animations.
            mBinding.rvWrap.finishRefresh(false)
            mBinding.rvWrap.finishLoadMore(false)
        }
        // Called after the observers are attached.
        mViewModel.loadCollections()
    }
}
