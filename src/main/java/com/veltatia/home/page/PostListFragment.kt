/*
 * Lists posts from PostListViewModel in a RecyclerView, with pull-to-refresh, a retry button and
 * separate empty and error views. initView sets up the adapter, which routes a tapped post to the
 * detail screen by its id, and wires the refresh and retry actions to the view model. initData
 * registers LiveData observers for posts, loading, error and empty state, then starts the first
 * loadPosts. Filter maps from outside come in through handleFilterResult and go to
 * loadPostsWithFilters. clearFilters goes back to an unfiltered load.
 */
package com.veltatia.home.page

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.veltatia.arouter.ARouterHelper
import com.veltatia.arouter.ARouterPath
import com.veltatia.core.mvvm.BaseBVMFragment
import com.veltatia.home.R
import com.veltatia.home.adapter.PostListAdapter
import com.veltatia.home.databinding.FragmentPostListBinding
import com.veltatia.home.repository.PostRepositoryImpl
import com.veltatia.home.viewmodel.PostListViewModel
import com.veltatia.utils.ext.clickExt

/**
 * 帖子列表 Fragment
 *
 * 展示帖子列表，支持下拉刷新
 */
@Route(path = ARouterPath.FRAGMENT_POST_LIST)
class PostListFragment : BaseBVMFragment<FragmentPostListBinding, PostListViewModel>() {

    private lateinit var postAdapter: PostListAdapter

    companion object {
        /**
         * 创建 PostListFragment 实例
         */
        fun newInstance(): PostListFragment {
            return PostListFragment()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_post_list

    override fun createViewModel(): PostListViewModel {
        // Each call builds a new repository and view model, without any shared factory.
        val repository = PostRepositoryImpl()
        return PostListViewModel(repository)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // 设置适配器
        postAdapter = PostListAdapter { post ->
            // 点击帖子，跳转到详情页
            navigateToPostDetail(post.postId)
        }

        // 设置 RecyclerView
        mBinding.recyclerViewPosts.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = postAdapter
            // Fixed size tells RecyclerView that content changes do not resize the list itself, so
            // it can skip re-layout of the whole view.
            setHasFixedSize(true)
        }

        // 设置下拉刷新
        mBinding.swipeRefreshLayout.setOnRefreshListener {
            mViewModel.refreshPosts()
        }

        // 设置重试按钮点击
        mBinding.buttonRetry.clickExt {
            mViewModel.loadPosts()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // 观察帖子列表数据
        mViewModel.posts.observe(viewLifecycleOwner) { posts ->
            postAdapter.submitList(posts)
            // Both this observer and the isEmpty observer drive updateEmptyState, so the later
            // emission decides what is visible.
            updateEmptyState(posts.isEmpty())
        }

        // 观察加载状态
        mViewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            mBinding.swipeRefreshLayout.isRefreshing = isLoading
            // One loading flag drives both the swipe spinner and the separate progress bar, so the
            // two show and hide together.
            mBinding.progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
        }

        // 观察错误信息
        mViewModel.error.observe(viewLifecycleOwner) { error ->
            if (error != null) {
                // A non-null message replaces the list and empty text with the error layout. A
                // null message hides the error layout again.
                showError(error)
            } else {
                hideError()
            }
        }

        // 观察空状态
        mViewModel.isEmpty.observe(viewLifecycleOwner) { isEmpty ->
            updateEmptyState(isEmpty)
        }

        // 加载帖子列表
        mViewModel.loadPosts()
    }

    /**
     * 更新空状态显示
     */
    private fun updateEmptyState(isEmpty: Boolean) {
        if (isEmpty) {
            mBinding.textEmpty.visibility = View.VISIBLE
            mBinding.recyclerViewPosts.visibility = View.GONE
        } else {
            mBinding.textEmpty.visibility = View.GONE
            mBinding.recyclerViewPosts.visibility = View.VISIBLE
        }
    }

    /**
     * 显示错误信息
     */
    private fun showError(errorMessage: String) {
        mBinding.textError.text = errorMessage
        mBinding.layoutError.visibility = View.VISIBLE
        mBinding.recyclerViewPosts.visibility = View.GONE
        // The empty text is hidden too, so that only the error layout and its retry button are
        // shown.
        mBinding.textEmpty.visibility = View.GONE
    }

    /**
     * 隐藏错误信息
     */
    private fun hideError() {
        mBinding.layoutError.visibility = View.GONE
        mBinding.recyclerViewPosts.visibility = View.VISIBLE
    }

    /**
     * 跳转到帖子详情
     */
    private fun navigateToPostDetail(postId: String) {
        // The post id goes to the detail route as the string extra "extra_post_id".
        ARouterHelper.jumpWithParams(
            "/home/PostDetailActivity",
            mapOf("extra_post_id" to postId)
        )
    }

    /**
     * 打开筛选页
     */
    fun openFilter() {
        ARouterHelper.jumpWithParams(
            "/home/FilterFragment",
            emptyMap()
        )
    }

    /**
     * 处理筛选结果
     */
    fun handleFilterResult(filters: Map<String, String>) {
        // 使用筛选条件加载帖子
        mViewModel.loadPostsWithFilters(
            sect = filters["sect"],
            region = filters["region"],
            server = filters["server"],
            bodyType = filters["bodyType"],
            playStyle = filters["playStyle"]
        )

        // 更新筛选状态显示
        updateFilterStatus(filters)
    }

    /**
     * 更新筛选状态显示
     */
    private fun updateFilterStatus(filters: Map<String, String?>) {
        // An empty map, as passed by clearFilters, gives false here, so no description is built.
        val hasFilters = filters.values.any { it != null }
        if (hasFilters) {
            val filterDesc = buildFilterDescription(filters)
        }
    }

    /**
     * 构建筛选描述字符串
     */
    private fun buildFilterDescription(filters: Map<String, String?>): String {
        val parts = mutableListOf<String>()
        filters["sect"]?.let { parts.add("门派: $it") }
        filters["region"]?.let { parts.add("大区: $it") }
        filters["server"]?.let { parts.add("服务器: $it") }
        filters["bodyType"]?.let { parts.add("体型: $it") }
        filters["playStyle"]?.let { parts.add("玩法: $it") }
        // Parts always follow the fixed order sect, region, server, bodyType, playStyle. For
        // example {"server":"B","sect":"A"} gives "门派: A | 服务器: B", and a map with no known keys
        // gives "全部帖子".
        return if (parts.isEmpty()) "全部帖子" else parts.joinToString(" | ")
    }

    /**
     * 清除筛选条件
     */
    fun clearFilters() {
        // loadPosts takes no filter arguments, so this reloads the full list rather than the last
        // filtered one.
        mViewModel.loadPosts()
        updateFilterStatus(emptyMap())
    }

    fun onBackPressed(): Boolean {
        // Always returns false, so this fragment never claims the back press for itself.
        return false
    }
}
