/*
 * Shows comment notifications in a divided vertical list that loads more pages on scroll and opens
 * the post detail screen on tap. Data flows one way from CommentNotificationViewModel's LiveData:
 * dataList replaces the adapter contents, isLoading and isEmpty both drive one visibility routine,
 * and error raises a toast. The scroll listener relies on the LinearLayoutManager that initView
 * installs.
 */
package com.veltatia.message.page

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.veltatia.core.mvvm.BaseBVMFragment
import com.veltatia.message.R
import com.veltatia.message.adapter.CommentNotificationAdapter
import com.veltatia.message.databinding.FragmentCommentNotificationBinding
import com.veltatia.message.viewmodel.CommentNotificationViewModel

class CommentNotificationFragment : BaseBVMFragment<FragmentCommentNotificationBinding, CommentNotificationViewModel>() {

    private lateinit var adapter: CommentNotificationAdapter

    override fun getLayoutId(): Int = R.layout.fragment_comment_notification

    override fun createViewModel(): CommentNotificationViewModel = CommentNotificationViewModel()

    override fun initView(savedInstanceState: Bundle?) {
        mBinding.rvList.layoutManager = LinearLayoutManager(requireContext())
        mBinding.rvList.addItemDecoration(
            DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        )
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The adapter starts empty and is filled only through dataList updates.
        adapter = CommentNotificationAdapter(mutableListOf())
        // Post and comment ids go to the route as strings, and the position argument is ignored.
        adapter.setItemClick { item, _ ->
            ARouter.getInstance()
                .build("/home/PostDetailActivity")
                .withString("extra_post_id", item.postId.toString())
                .withString("extra_comment_id", item.commentId.toString())
                .navigation()
        }
        mBinding.rvList.adapter = adapter

        // 接近列表末尾时加载下一页
        mBinding.rvList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Without a linear layout manager no paging happens.
                val lm = recyclerView.layoutManager as? LinearLayoutManager ?: return
                val lastVisible = lm.findLastVisibleItemPosition()
                // Triggers when the last visible row is within the final three; with 20 rows,
                // position 17 or later. Every scroll callback in that range calls loadNextPage,
                // which does nothing while a page is loading.
                if (lastVisible >= adapter.itemCount - 3) {
                    mViewModel.loadNextPage()
                }
            }
        })

        mViewModel.dataList.observe(viewLifecycleOwner) { list ->
            adapter.setNewData(list)
        }

        // Both observers call the same routine because it reads both values, so a change to either
        // one re-evaluates all three views.
        mViewModel.isLoading.observe(viewLifecycleOwner) {
            updateViewState()
        }

        mViewModel.isEmpty.observe(viewLifecycleOwner) {
            updateViewState()
        }

        mViewModel.error.observe(viewLifecycleOwner) { msg ->
            if (msg != null) {
                Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
            }
        }

        // The first page is requested only after every observer is registered, so its result
        // reaches the adapter.
        mViewModel.loadFirstPage()
    }

    /**
     * The loading view appears only when nothing is listed yet. For example, with isLoading true
     * and 20 rows, loading and empty are hidden and the list stays visible during next-page loads.
     */
    private fun updateViewState() {
        // Before any value arrives, isLoading counts as false and isEmpty as true, so the empty
        // view shows and the list is hidden.
        val isLoading = mViewModel.isLoading.value ?: false
        val isEmpty = mViewModel.isEmpty.value ?: true

        // 初次加载时显示 loading，否则隐藏
        mBinding.lyLoading.visibility = if (isLoading && (mViewModel.dataList.value.isNullOrEmpty())) View.VISIBLE else View.GONE
        // 空态
        mBinding.lyNull.visibility = if (!isLoading && isEmpty) View.VISIBLE else View.GONE
        // 列表
        mBinding.rvList.visibility = if (!isEmpty) View.VISIBLE else View.GONE
    }
}
