/*
 * Shows a two-column staggered feed of posts from HomeFragmentViewModel, with pull-to-refresh,
 * loading more pages near the end of the list, and a draggable floating button that opens a filter
 * sheet. The view model's postList, isLoading and isEmpty LiveData feed the adapter and
 * updateViewState, which chooses between the loading, empty and list views. Other screens report
 * changes through the companion helpers, which send broadcasts; the receiver copies the new counts
 * into the matching post and hands it to the view model, or refetches the whole list. Filter
 * choices live in fields of the fragment, so the sheet reopens with them and the view model gets
 * all five each time they are applied.
 */
package com.veltatia.home.page

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import coil.load
import com.veltatia.coil.CoilHelper
import com.veltatia.core.mvvm.BaseBVMFragment
import com.veltatia.home.databinding.FragmentHomeConvertedBinding
import com.veltatia.home.databinding.ItemPostCardBinding
import com.veltatia.home.viewmodel.HomeFragmentViewModel
import com.veltatia.home.widget.TopAlignedStaggeredGridLayoutManager
import com.veltatia.retrofit.service.bean.PostResponse
import com.veltatia.utils.ext.clickExt
import kotlin.math.abs

class HomeFragment : BaseBVMFragment<FragmentHomeConvertedBinding, HomeFragmentViewModel>() {

    /**
     * Built only once, because setupRecyclerView checks isInitialized, so a recreated view reuses
     * the same adapter instance.
     */
    private lateinit var postAdapter: PostCardAdapter
    private val updatedPostLiveData = MutableLiveData<PostResponse>()
    /**
     * Set by setNeedsReload and cleared in onResume only after a reload has actually been started.
     */
    private var isFromLogin = false

    // 筛选条件
    private var currentFilterFaction: String? = null
    private var currentFilterRegion: String? = null
    private var currentFilterServer: String? = null
    private var currentFilterBodyType: String? = null
    private var currentFilterGameplay: String? = null
    /**
     * Holds the count the filter sheet reports; clearing the filters sets it back to zero.
     */
    private var filterCount = 0

    // 标记需要重新加载
    fun setNeedsReload() {
        isFromLogin = true
    }

    override fun getLayoutId(): Int = com.veltatia.home.R.layout.fragment_home_converted

    override fun createViewModel(): HomeFragmentViewModel = HomeFragmentViewModel()

    /**
     * setupRecyclerView has to run before observeData, because the observers call postAdapter,
     * which is lateinit.
     */
    override fun initView(savedInstanceState: Bundle?) {
        setupRecyclerView()
        setupSwipeRefresh()
        setupDraggableFilterButton()
        initListener()
        observeData()
    }

    private fun observeData() {
        // Each new list replaces the adapter's data wholesale, and updateViewState is then run
        // again.
        mViewModel.postList.observe(viewLifecycleOwner) { posts ->
            postAdapter.submitList(posts)
            updateViewState()
            // 重新计算瀑布流的列分配
            mBinding.recyclerView.post {
                mBinding.recyclerView.layoutManager?.let { lm ->
                    if (lm is StaggeredGridLayoutManager) {
                        lm.invalidateSpanAssignments()
                    }
                }
            }
        }
        // Only a false value stops the pull-to-refresh spinner; a true value leaves the spinner as
        // it is.
        mViewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            if (!isLoading) {
                mBinding.swipeRefreshLayout.isRefreshing = false
            }
            updateViewState()
        }
        mViewModel.isEmpty.observe(viewLifecycleOwner) {
            updateViewState()
        }
        updatedPostLiveData.observe(viewLifecycleOwner) { updatedPost ->
            if (updatedPost != null) {
                postAdapter.updatePost(updatedPost)
            }
        }
    }

    /**
     * Unset LiveData counts as not loading and empty. For example, before any value arrives the
     * empty view is shown and the list is hidden. With isLoading true, five posts and isEmpty
     * false, the loading and empty views are gone and the list is visible.
     */
    private fun updateViewState() {
        val isLoading = mViewModel.isLoading.value ?: false
        val isEmpty = mViewModel.isEmpty.value ?: true
        val posts = mViewModel.postList.value

        // The loading view covers the screen only when there is nothing yet to show. A loading
        // state with posts already present does not bring it back, and the list stays shown.
        mBinding.lyLoading.visibility = if (isLoading && (posts == null || posts.isEmpty())) View.VISIBLE else View.GONE
        // The empty view is never shown while a load is running, even if isEmpty is still true.
        mBinding.lyNull.visibility = if (!isLoading && isEmpty) View.VISIBLE else View.GONE
        // The list hides whenever isEmpty is true, whatever posts holds.
        mBinding.swipeRefreshLayout.visibility = if ((isLoading && posts.isNullOrEmpty()) || isEmpty) View.GONE else View.VISIBLE

    }

    private fun setupSwipeRefresh() {
        mBinding.swipeRefreshLayout.setOnRefreshListener {
            mViewModel.fetchPosts()
        }
    }

    private fun setupDraggableFilterButton() {
        val button = mBinding.floatingFilterButton
        // This is the distance in pixels a finger must travel before the gesture counts as a drag
        // rather than a tap.
        val touchSlop = ViewConfiguration.get(requireContext()).scaledTouchSlop
        var buttonStartX = 0f
        var buttonStartY = 0f
        var startX = 0f
        var startY = 0f
        var isDragging = false

        // Raw screen coordinates are used, so the offsets are not thrown off by the button moving
        // under the finger.
        button.setOnTouchListener { _, event ->
            when (event.action) {
                android.view.MotionEvent.ACTION_DOWN -> {
                    buttonStartX = button.x
                    buttonStartY = button.y
                    startX = event.rawX
                    startY = event.rawY
                    isDragging = false
                    true
                }
                android.view.MotionEvent.ACTION_MOVE -> {
                    val moveX = event.rawX - startX
                    val moveY = event.rawY - startY
                    // For example, with a slop of 8, a 5-pixel wobble stays a tap. Once the slop
                    // is passed, the button jumps to the full offset from the down point, because
                    // moveX is measured from startX.
                    if (!isDragging && (abs(moveX) > touchSlop || abs(moveY) > touchSlop)) {
                        isDragging = true
                    }
                    if (isDragging) {
                        button.x = buttonStartX + moveX
                        button.y = buttonStartY + moveY
                    }
                    true
                }
                // A cancel is handled like a lift, so a cancelled touch that never became a drag
                // still opens the panel.
                android.view.MotionEvent.ACTION_UP, android.view.MotionEvent.ACTION_CANCEL -> {
                    if (isDragging) {
                        snapToEdge(button)
                    } else {
                        showFilterPanel()
                    }
                    true
                }
                else -> false
            }
        }
    }

    /**
     * The button snaps to whichever side holds its centre, with a 20-pixel margin. For example,
     * with a parent 1080 wide, a button 160 wide and x at 700, the centre is 780. That is not
     * below 540, so the target is 1080 - 160 - 20 = 900.
     */
    private fun snapToEdge(button: View) {
        val parent = button.parent as View
        val parentWidth = parent.width
        val buttonCenterX = button.x + button.width / 2

        val targetX = if (buttonCenterX < parentWidth / 2) {
            20f
        } else {
            (parentWidth - button.width - 20).toFloat()
        }

        // This keeps the button fully inside the parent's height, so a drag above or below the
        // parent is pulled back.
        val clampedY = button.y.coerceIn(0f, (parent.height - button.height).toFloat())

        button.animate()
            .x(targetX)
            .y(clampedY)
            .setDuration(200)
            .start()
    }

    /**
     * Starts the first load once the view has been set up.
     */
    override fun initData(savedInstanceState: Bundle?) {
        mViewModel.loadFirstTime()
    }

    /**
     * If posts already exist or a load is running, the flag stays set, so a later resume checks
     * again.
     */
    override fun onResume() {
        super.onResume()
        if (isFromLogin) {
            // 登录后如果没有数据则加载
            val posts = mViewModel.postList.value
            if ((posts == null || posts.isEmpty()) && mViewModel.isLoading.value != true) {
                mViewModel.loadFirstTime()
                isFromLogin = false
            }
        }
    }

    private fun setupRecyclerView() {
        if (!::postAdapter.isInitialized) {
            postAdapter = PostCardAdapter()
        }

        mBinding.recyclerView.apply {
            // Two vertical columns. GAP_HANDLING_NONE means the manager does not move items to
            // fill gaps between the columns on its own.
            val layoutManager = TopAlignedStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
            setLayoutManager(layoutManager)
            adapter = postAdapter
            addItemDecoration(PostItemDecoration())
            setHasFixedSize(true)

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Only downward scrolling can trigger paging.
                    if (dy <= 0) return

                    val layoutManager = recyclerView.layoutManager as StaggeredGridLayoutManager
                    val lastVisibleItemPositions = layoutManager.findLastVisibleItemPositions(null)

                    // For example, with 20 items and last visible positions [16, 17], 17 >= 17, so
                    // loadMorePosts is called. It is called on every downward scroll event while
                    // that holds.
                    if ((lastVisibleItemPositions.maxOrNull() ?: 0) >= layoutManager.itemCount - 3) {
                        mViewModel.loadMorePosts()
                    }
                }
            })
        }

        // 注册广播接收器
        val filter = IntentFilter()
        filter.addAction(ACTION_UPDATE_POST)
        filter.addAction(ACTION_POST_CHANGED)
        // Not exported, so only broadcasts from this app, such as those sent by the companion
        // helpers, reach the receiver.
        requireContext().registerReceiver(postUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
    }

    /**
     * The "filter" tag stops a second sheet from opening after repeated taps.
     */
    private fun showFilterPanel() {
        val existingDialog = childFragmentManager.findFragmentByTag("filter")
        if (existingDialog != null) return

        val dialog = FilterBottomSheetDialog.newInstance(
            region = currentFilterRegion,
            server = currentFilterServer,
            sect = currentFilterFaction,
            bodyType = currentFilterBodyType,
            playStyle = currentFilterGameplay
        )
        // A key missing from filterMap gives null, which clears that one filter before all five
        // are passed to the view model.
        dialog.onFilterApplied = { count ->
            filterCount = count
            val filters = dialog.filterMap
            currentFilterFaction = filters["faction"]
            currentFilterRegion = filters["region"]
            currentFilterServer = filters["server"]
            currentFilterBodyType = filters["bodyType"]
            currentFilterGameplay = filters["gameplay"]
            mViewModel.setFilter(currentFilterFaction, currentFilterRegion, currentFilterServer, currentFilterBodyType, currentFilterGameplay)
        }
        // Calls setFilter with no arguments after resetting every field.
        dialog.onFiltersCleared = {
            currentFilterFaction = null
            currentFilterRegion = null
            currentFilterServer = null
            currentFilterBodyType = null
            currentFilterGameplay = null
            filterCount = 0
            mViewModel.setFilter()
        }
        dialog.show(childFragmentManager, "filter")
    }

    /**
     * Handles the two actions sent by the companion helpers and ignores any other action.
     */
    private val postUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            Log.d("HomeFragment", "Broadcast received: ${intent?.action}")
            if (intent == null) return

            when (intent.action) {
                ACTION_UPDATE_POST -> {
                    // -1L is returned when the id extra is missing, and such a broadcast is
                    // dropped.
                    val postId = intent.getLongExtra(UPDATED_POST_KEY, -1L)
                    Log.d("HomeFragment", "postId=$postId")
                    if (postId == -1L) return

                    // The broadcast is also ignored when no list is loaded yet or the post is not
                    // in the current list.
                    val posts = mViewModel.postList.value ?: return
                    val index = posts.indexOfFirst { it.id == postId }
                    Log.d("HomeFragment", "index=$index, posts.size=${posts.size}")
                    if (index == -1) return

                    val currentPost = posts[index]
                    // Each counter keeps the post's current value when its extra is absent. Null
                    // image and tag lists become empty lists in the copy.
                    val updatedPost = currentPost.copy(
                        liked = intent.getBooleanExtra("liked", currentPost.liked),
                        likeCount = intent.getIntExtra("likeCount", currentPost.likeCount),
                        commentCount = intent.getIntExtra("commentCount", currentPost.commentCount),
                        viewCount = intent.getIntExtra("viewCount", currentPost.viewCount),
                        imageUrlList = currentPost.imageUrlList ?: emptyList(),
                        tagList = currentPost.tagList ?: emptyList()
                    )
                    Log.d("HomeFragment", "Updating post: liked=${updatedPost.liked}, likeCount=${updatedPost.likeCount}")

                    // 更新 ViewModel 中的帖子数据
                    mViewModel.updatePost(updatedPost)
                }
                // A structural change reloads the whole list rather than patching one item.
                ACTION_POST_CHANGED -> {
                    mViewModel.fetchPosts()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any exception here is dropped, including the one thrown when the receiver is not
        // registered or when the fragment has no context.
        try {
            requireContext().unregisterReceiver(postUpdateReceiver)
        } catch (e: Exception) {
            // ignore
        }
    }

    private fun initListener() {

    }

    private class PostItemDecoration : RecyclerView.ItemDecoration() {
        // 不添加任何间距
    }

    /**
     * Keeps its own reference to the current list, separate from the view model's LiveData.
     */
    private class PostCardAdapter : RecyclerView.Adapter<PostCardAdapter.PostCardViewHolder>() {
        private var posts: List<PostResponse> = emptyList()

        fun submitList(newPosts: List<PostResponse>) {
            posts = newPosts
            notifyDataSetChanged()
        }

        /**
         * Replaces the post with the same id in a copied list, so the list object passed to
         * submitList is not mutated, and redraws only that row. An unknown id changes nothing.
         */
        fun updatePost(updatedPost: PostResponse) {
            val index = posts.indexOfFirst { it.id == updatedPost.id }
            if (index != -1) {
                val mutableList = posts.toMutableList()
                mutableList[index] = updatedPost
                posts = mutableList
                notifyItemChanged(index)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostCardViewHolder {
            val binding = ItemPostCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return PostCardViewHolder(binding)
        }

        override fun onBindViewHolder(holder: PostCardViewHolder, position: Int) {
            holder.bind(posts[position])
        }

        override fun getItemCount(): Int = posts.size

        class PostCardViewHolder(private val binding: ItemPostCardBinding) : RecyclerView.ViewHolder(binding.root) {
            fun bind(post: PostResponse) {
                // 标题
                binding.postTitle.text = post.title ?: ""

                // 内容摘要
                binding.postDesc.text = post.content

                // 门派信息
                val faction = post.faction ?: ""
                // Shows the faction's first character, so an empty or null faction gives an empty
                // badge. Three specific faction values get their own backgrounds, and any other
                // value gets the default.
                binding.sectIcon.text = faction.take(1)
                // 根据门派类型动态设置背景
                val bgRes = when (faction) {
                    "天策" -> com.veltatia.home.R.drawable.sect_tiance_background
                    "纯阳" -> com.veltatia.home.R.drawable.sect_chunyang_background
                    "万花" -> com.veltatia.home.R.drawable.sect_wanhua_background
                    else -> com.veltatia.home.R.drawable.sect_default_background
                }
                binding.sectIcon.setBackgroundResource(bgRes)

                // 用户信息
                binding.userName.text = post.author?.nickname ?: post.author?.username ?: ""

                // 点赞数
                binding.likeCount.text = formatCount(post.likeCount)
                binding.likeIcon.isSelected = post.liked

                // 封面图
                val images = post.imageUrlList
                // The image area is hidden only when there is no image list entry and the cover
                // URL is blank.
                if (images.isNullOrEmpty() && post.coverImageUrl.isNullOrBlank()) {
                    binding.imageContainer.visibility = View.GONE
                } else {
                    binding.imageContainer.visibility = View.VISIBLE
                    binding.videoIndicator.visibility = View.GONE
                    // A non-blank cover URL wins over the first list image. If the result is still
                    // blank, no load request is made.
                    val imageUrl = post.coverImageUrl?.takeIf { it.isNotBlank() } ?: images?.getOrNull(0)
                    if (!imageUrl.isNullOrBlank()) {
                        binding.postImage.load(CoilHelper.resolveImageUrl(imageUrl)) {
                            crossfade(true)
                        }
                    }
                }

                // 点击事件：进入帖子详情
                itemView.clickExt {
                    PostDetailActivity.start(itemView.context, post.id.toString())
                }
            }

            /**
             * Integer division truncates. For example, 15300 gives "1万", 2999 gives "2k", and 999
             * stays "999".
             */
            private fun formatCount(count: Int): String {
                return when {
                    count >= 10000 -> "${count / 10000}万"
                    count >= 1000 -> "${count / 1000}k"
                    else -> count.toString()
                }
            }
        }
    }

    companion object {
        private const val UPDATED_POST_KEY = "updated_post"
        private const val ACTION_UPDATE_POST = "com.veltatia.home.UPDATE_POST"
        private const val ACTION_POST_CHANGED = "com.veltatia.home.POST_CHANGED"

        /**
         * The extra keys here must match those the receiver reads. A post whose id equals -1 would
         * be ignored there.
         */
        fun updatePost(context: Context, post: PostResponse) {
            Log.d("HomeFragment", "updatePost called: id=${post.id}, liked=${post.liked}, likeCount=${post.likeCount}")
            val intent = Intent().apply {
                action = ACTION_UPDATE_POST
                putExtra(UPDATED_POST_KEY, post.id)
                putExtra("liked", post.liked)
                putExtra("likeCount", post.likeCount)
                putExtra("commentCount", post.commentCount)
                putExtra("viewCount", post.viewCount)
            }
            context.sendBroadcast(intent)
        }

        /**
         * Triggers a full refetch in any fragment whose receiver is registered.
         */
        fun notifyPostChanged(context: Context) {
            val intent = Intent(ACTION_POST_CHANGED)
            context.sendBroadcast(intent)
        }
    }
}
