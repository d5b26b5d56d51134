/*
 * Shows the user's own posts in a two-column staggered grid with pull-to-refresh and load-more,
 * and opens a post's detail screen on tap. initView builds the toolbar, title, grid and adapter
 * and forwards gestures to MyPostsViewModel. initData subscribes to that view model's list,
 * loading, empty and error state and then requests the first page.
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
import com.veltatia.me.databinding.ActivityMyPostsBinding
import com.veltatia.me.viewmodel.MyPostsViewModel

@Route(path = "/me/MyPostsActivity")
class MyPostsActivity : BaseBVMActivity<ActivityMyPostsBinding, MyPostsViewModel>() {

    /**
     * Created in initView; the dataList observer relies on it already being set.
     */
    private lateinit var adapter: MyPostsAdapter

    override fun getLayoutId(): Int = R.layout.activity_my_posts

    override fun createViewModel(): MyPostsViewModel = MyPostsViewModel()

    override fun initView(savedInstanceState: Bundle?) {
        setSupportActionBar(mBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        mBinding.tvTitle.text = "我的帖子"

        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // GAP_HANDLING_NONE keeps items from being moved between the two columns to fill gaps.
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        mBinding.recyclerView.layoutManager = layoutManager

        adapter = MyPostsAdapter(arrayListOf())
        adapter.setItemClick { item, _ ->
            ARouter.getInstance().build("/home/PostDetailActivity")
                .withString("extra_post_id", item.id.toString())
                .navigation()
        }
        mBinding.recyclerView.adapter = adapter

        // Refresh reloads the posts, while load-more asks the view model to extend the current
        // list.
        mBinding.rvWrap.setOnRefreshListener {
            mViewModel.loadPosts()
        }

        mBinding.rvWrap.setOnLoadMoreListener {
            mViewModel.loadMorePosts()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun initData() {
        // A new list replaces the adapter data and closes both gesture animations, since either a
        // refresh or a load-more may have triggered it.
        mViewModel.dataList.observe(this) {
            adapter.setNewData(it)
            mBinding.rvWrap.finishRefresh()
            mBinding.rvWrap.finishLoadMore()
        }
        mViewModel.isLoading.observe(this) {
            // Hides the list and empty view only when loading with nothing to show; otherwise this
            // hides just the loading view and leaves the list and empty views to the isEmpty
            // observer.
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
            // Ending with false reports failure to the wrapper even when no message is shown.
            mBinding.rvWrap.finishRefresh(false)
            mBinding.rvWrap.finishLoadMore(false)
        }
        mViewModel.loadPosts()
    }
}
