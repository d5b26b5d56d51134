/*
 * Shows one user's posts or favourites as a two-column staggered grid, fetched page by page from
 * PostService. newInstance stores the user id and list type in the arguments, and onCreateView
 * reads them back. Opening the screen and pull-to-refresh both call loadData, which replaces the
 * list with page 0. Load-more calls loadMore, which appends the next page. The shared page counter
 * moves forward only after a successful response, and the empty layout is switched only by
 * loadData.
 */
package com.veltatia.me.page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.veltatia.me.R
import com.veltatia.me.adapter.MyPostsAdapter
import com.veltatia.retrofit.ServiceCreator
import com.veltatia.retrofit.service.PostService
import kotlinx.coroutines.launch

class UserProfilePostListFragment : Fragment() {

    companion object {
        private const val ARG_USER_ID = "arg_user_id"
        private const val ARG_PAGE_TYPE = "arg_page_type"

        /**
         * Keeps the values in the arguments bundle, so they can be read again in onCreateView.
         */
        fun newInstance(userId: String, pageType: String): UserProfilePostListFragment {
            val fragment = UserProfilePostListFragment()
            val args = Bundle()
            args.putString(ARG_USER_ID, userId)
            args.putString(ARG_PAGE_TYPE, pageType)
            fragment.arguments = args
            return fragment
        }
    }

    private val postService = ServiceCreator.create(PostService::class.java)
    private var adapter: MyPostsAdapter? = null
    /**
     * Zero-based index of the last page loaded. It starts at 0 after a refresh, and a successful
     * loadMore raises it by one.
     */
    private var page = 0
    private val pageSize = 20
    private var userId: String = ""
    private var pageType: String = ""
    private lateinit var refreshLayout: SmartRefreshLayout

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        arguments?.let {
            userId = it.getString(ARG_USER_ID, "")
            // If no type was passed, "posts" is used, and so is every value other than
            // "favorites"; all of these load the published posts.
            pageType = it.getString(ARG_PAGE_TYPE, "posts")
        }
        return inflater.inflate(R.layout.fragment_user_profile_post_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView: RecyclerView = view.findViewById(R.id.recyclerView)
        val tvEmpty: TextView = view.findViewById(R.id.tvEmpty)
        refreshLayout = view.findViewById(R.id.refreshLayout)

        recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL).apply {
            // With GAP_HANDLING_NONE, items are never moved between the two columns to fill gaps
            // left by uneven heights.
            gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        }

        adapter = MyPostsAdapter(mutableListOf())
        // Opens the detail screen and passes the post id as a string extra.
        adapter?.setItemClick { post, _ ->
            ARouter.getInstance()
                .build("/home/PostDetailActivity")
                .withString("extra_post_id", post.id.toString())
                .navigation()
        }
        recyclerView.adapter = adapter

        refreshLayout.setOnRefreshListener {
            loadData()
        }

        refreshLayout.setOnLoadMoreListener {
            loadMore()
        }

        // 设置空状态文字
        tvEmpty.text = if (pageType == "favorites") {
            "TA还没有收藏笔记哦~"
        } else {
            "TA还没有发布笔记哦~"
        }

        loadData()
    }

    private fun loadData() {
        page = 0
        val view = view ?: return
        // The loading overlay appears only while the list is empty, so refreshing a list that
        // already has items leaves those items visible.
        if (adapter?.itemCount == 0) {
            view.findViewById<View>(R.id.lyLoading).visibility = View.VISIBLE
        }

        lifecycleScope.launch {
            try {
                val apiResponse = if (pageType == "favorites") {
                    // 收藏列表
                    postService.getUserFavoritesByUserId(userId, 0, pageSize)
                } else {
                    // 帖子列表，status=1
                    postService.getUserPosts(userId, 0, pageSize, status = 1)
                }
                // The list and the empty state change only on success, so after a failure or an
                // error response the old items stay.
                if (apiResponse.isSuccess() && apiResponse.data != null) {
                    val posts = apiResponse.data!!.content.toMutableList()
                    adapter?.setNewData(posts)
                    handleEmptyState(posts.isEmpty())
                    page = 0
                }
            } catch (e: Exception) {
                // 请求失败时不更新空状态
            }
            // Runs on both success and failure, so the overlay and the refresh spinner are always
            // cleared.
            view.findViewById<View>(R.id.lyLoading).visibility = View.GONE
            refreshLayout.finishRefresh()
        }
    }

    private fun loadMore() {
        // For example, after the first load page is 0, so this asks for page 1 and then sets page
        // to 1 if the call succeeds.
        val nextPage = page + 1
        lifecycleScope.launch {
            try {
                val apiResponse = if (pageType == "favorites") {
                    // 收藏列表
                    postService.getUserFavoritesByUserId(userId, nextPage, pageSize)
                } else {
                    // 帖子列表，status=1
                    postService.getUserPosts(userId, nextPage, pageSize, status = 1)
                }
                if (apiResponse.isSuccess() && apiResponse.data != null) {
                    adapter?.addData(apiResponse.data!!.content)
                    // A failed call leaves page as it was, so the next load-more asks for the same
                    // page again.
                    page = nextPage
                }
            } catch (e: Exception) {
                // 加载更多失败，不做处理
            }
            refreshLayout.finishLoadMore()
        }
    }

    /**
     * Shows either the empty layout or the refreshable list, never both.
     */
    private fun handleEmptyState(empty: Boolean) {
        view?.let {
            it.findViewById<View>(R.id.layoutEmpty).visibility = if (empty) View.VISIBLE else View.GONE
            it.findViewById<View>(R.id.refreshLayout).visibility = if (empty) View.GONE else View.VISIBLE
        }
    }
}
