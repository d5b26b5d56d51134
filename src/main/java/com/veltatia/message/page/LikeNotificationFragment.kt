/*
 * Shows like notifications as a divided vertical list and opens the related post when a row is
 * tapped. initView sets the layout manager and dividers, then initData builds the adapter, adds a
 * scroll listener that asks the view model for the next page near the end of the list, and
 * observes the view model's LiveData. Those observers load rows into the adapter and switch
 * between the loading, empty and list views. The first page is requested only after every observer
 * is attached.
 */
package com.veltatia.message.page

import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veltatia.core.mvvm.BaseBVMFragment
import com.veltatia.message.R
import com.veltatia.message.adapter.LikeNotificationAdapter
import com.veltatia.message.databinding.FragmentLikeNotificationBinding
import com.veltatia.message.viewmodel.LikeNotificationViewModel

class LikeNotificationFragment :
    BaseBVMFragment<FragmentLikeNotificationBinding, LikeNotificationViewModel>() {

    /**
     * Assigned in initData before the scroll listener and observers that read it are registered,
     * so those callbacks never reach it uninitialized.
     */
    private lateinit var adapter: LikeNotificationAdapter

    override fun getLayoutId(): Int = R.layout.fragment_like_notification

    override fun createViewModel(): LikeNotificationViewModel =
        LikeNotificationViewModel()

    override fun initView(savedInstanceState: Bundle?) {
        mBinding.rvList.layoutManager = LinearLayoutManager(requireContext())
        mBinding.rvList.addItemDecoration(
            DividerItemDecoration(
                requireContext(),
                DividerItemDecoration.VERTICAL
            )
        )
    }

    override fun initData(savedInstanceState: Bundle?) {
        adapter = LikeNotificationAdapter(mutableListOf()).apply {
            // Both ids go into the route as strings, so the post detail page has to read them as
            // string extras.
            setItemClick { item, _ ->
                val postcard = ARouter.getInstance().build("/home/PostDetailActivity")
                    .withString("extra_post_id", item.postId.toString())
                // 仅评论点赞传 comment_id；帖子点赞不传
                if (item.type == "comment_like") {
                    postcard.withString("extra_comment_id", item.targetId.toString())
                }
                postcard.navigation()
            }
        }
        mBinding.rvList.adapter = adapter

        mBinding.rvList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The safe cast makes the listener do nothing if a layout manager other than
                // LinearLayoutManager is ever set.
                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                val lastVisible = layoutManager.findLastVisibleItemPosition()
                // Prefetch threshold: with 20 rows, the next page is requested once position 17 is
                // visible. Every scroll callback inside that window calls loadNextPage, which
                // does nothing while a page is loading.
                if (lastVisible >= adapter.itemCount - 3) {
                    // There is no scroll-direction check here, so with an empty list (itemCount 0)
                    // the threshold is -3 and lastVisible of -1 already passes it.
                    mViewModel.loadNextPage()
                }
            }
        })

        mViewModel.dataList.observe(viewLifecycleOwner) { list ->
            adapter.setNewData(list)
        }

        // Both flags feed the same recompute, so visibility always reflects the latest pair of
        // values, whichever one changed.
        mViewModel.isLoading.observe(viewLifecycleOwner) { updateViewState() }
        mViewModel.isEmpty.observe(viewLifecycleOwner) { updateViewState() }

        mViewModel.error.observe(viewLifecycleOwner) { msg ->
            msg?.let { Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show() }
        }

        mViewModel.loadFirstPage()
    }

    private fun updateViewState() {
        // Before the flags have a value, loading counts as false and empty as true, which shows
        // the empty view and hides the list.
        val loading = mViewModel.isLoading.value ?: false
        val empty = mViewModel.isEmpty.value ?: true

        // The spinner appears only when nothing is shown yet; a next-page load over existing rows
        // keeps it hidden.
        mBinding.lyLoading.visibility = if (loading && mViewModel.dataList.value.isNullOrEmpty()) View.VISIBLE else View.GONE
        mBinding.lyNull.visibility = if (!loading && empty) View.VISIBLE else View.GONE
        // The list's visibility depends only on the empty flag, not on loading.
        mBinding.rvList.visibility = if (!empty) View.VISIBLE else View.GONE
    }
}
