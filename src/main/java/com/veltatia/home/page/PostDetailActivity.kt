/*
 * Shows a single post: its author, text, images, tags, contact details and counters, plus a
 * threaded comment list with replies, likes and a reply box. initView reads the post id (and an
 * optional comment id) from the launching intent, builds the two adapters and wires every button;
 * initData then registers the observers and asks the view model to load the post. Likes, follows
 * and favourites update the screen first and pass the view model a block that puts the old state
 * back. The fields postAuthorId, replyParentId, replyTargetName and scrollToCommentId carry state
 * between the callbacks.
 */
package com.veltatia.home.page

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import coil.load

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.chip.Chip
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.veltatia.arouter.ARouterPath
import com.veltatia.coil.CoilHelper
import com.veltatia.core.mvvm.BaseBVMActivity
import com.veltatia.database.SessionManager
import com.veltatia.home.R
import com.veltatia.home.databinding.ActivityPostDetailBinding
import com.veltatia.home.viewmodel.PostDetailViewModel
import com.veltatia.retrofit.service.bean.CommentAuthor
import com.veltatia.retrofit.service.bean.CommentReply
import com.veltatia.retrofit.service.bean.CommentResponse
import com.veltatia.retrofit.service.bean.PostResponse
import com.veltatia.utils.ext.clickExt

import de.hdodenhof.circleimageview.CircleImageView

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 帖子详情页面
 */
@Route(path = ARouterPath.ACTIVITY_POST_DETAIL)
class PostDetailActivity : BaseBVMActivity<ActivityPostDetailBinding, PostDetailViewModel>() {

    /**
     * Created in initView and attached to the images grid only when a post has two or more images;
     * a single image uses imageSingle instead.
     */
    private lateinit var imageAdapter: ImageAdapter
    /**
     * Left public and lateinit because the like callback built in initView calls back into this
     * adapter by name after construction.
     */
    lateinit var commentAdapter: CommentAdapter

    // 当前帖子作者ID（用于评论区展示作者标识）
    private var postAuthorId: Long? = null

    // 回复状态
    private var replyParentId: Long? = null
    /**
     * Set together with replyParentId by showCommentInput and cleared together by
     * hideCommentInput; replyParentId is what sendComment receives.
     */
    private var replyTargetName: String? = null

    // 帖子 ID
    private var postId: String = ""

    // 需要滚动到的评论 ID
    private var scrollToCommentId: Long? = null

    /**
     * Layout resource that the base activity inflates into mBinding before initView runs.
     */
    override fun getLayoutId(): Int = R.layout.activity_post_detail

    /**
     * Builds the view model directly; mViewModel in every callback below refers to this instance.
     */
    override fun createViewModel(): PostDetailViewModel = PostDetailViewModel()

    /**
     * Intent keys and a launcher for this screen; both extras are read as strings in initView.
     */
    companion object {
        // The value must be a String extra: initView reads it with getStringExtra and closes the
        // screen if it is absent.
        const val EXTRA_POST_ID = "extra_post_id"
        // Also read as a String and parsed to Long, so a numeric extra of another type or a
        // non-numeric string leaves scrollToCommentId null and nothing is scrolled.
        const val EXTRA_COMMENT_ID = "extra_comment_id"

        // Puts only the post id, so a screen opened this way never scrolls to a comment.
        fun start(context: Context, postId: String) {
            val intent = Intent(context, PostDetailActivity::class.java).apply {
                putExtra(EXTRA_POST_ID, postId)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Order matters here: postId must be resolved before anything else, and both adapters must
     * exist before the click handlers that capture them are created.
     */
    override fun initView(savedInstanceState: Bundle?) {
        // 获取帖子 ID
        postId = intent.getStringExtra(EXTRA_POST_ID) ?: run {
            // With no post id there is nothing to load, so the activity finishes and the return
            // skips the remaining setup.
            finish()
            return
        }

        // 获取要滚动到的评论 ID
        scrollToCommentId = intent.getStringExtra(EXTRA_COMMENT_ID)?.toLongOrNull()

        // 设置状态栏颜色
        setStatusBarColor(getColor(R.color.surface))

        // 初始化图片适配器
        imageAdapter = ImageAdapter(
            onImageClick = { urls, position ->
                openImagePreview(urls, position)
            }
        )

        // 初始化评论适配器
        commentAdapter = CommentAdapter(
            onReplyClick = { comment ->
                showReplyInput(comment.id, comment.author?.nickname ?: comment.author?.username)
            },
            onLikeClick = { comment ->
                // 乐观更新 UI
                val isLiked = !comment.liked
                commentAdapter.updateCommentLike(comment.id, isLiked)

                // 如果原来是点赞状态，现在是取消点赞
                if (comment.liked) {
                    // Each block passed to the view model shows a failure toast and calls
                    // updateCommentLike with the old value; that call moves the count back by one
                    // as well. Example: a liked comment with 4 likes shows 3 at once, and the
                    // block restores 4.
                    mViewModel.unlikeComment(comment.id) {
                        Toast.makeText(this@PostDetailActivity, "取消点赞失败", Toast.LENGTH_SHORT).show()
                        // 恢复正确状态
                        commentAdapter.updateCommentLike(comment.id, !isLiked)
                    }
                } else {
                    // 如果原来是取消点赞状态，现在是点赞
                    mViewModel.likeComment(comment.id) {
                        // The comment object here is the one bound when the row was drawn; after
                        // updateCommentLike the row is rebound with a copy, so the next tap sees
                        // the new liked value.
                        Toast.makeText(this@PostDetailActivity, "点赞失败", Toast.LENGTH_SHORT).show()
                        // 恢复正确状态
                        commentAdapter.updateCommentLike(comment.id, !isLiked)
                    }
                }
            },
            onExpandReplies = { commentId ->
                mViewModel.loadCommentReplies(commentId) { replies ->
                    commentAdapter.updateReplies(commentId, replies)
                }
            },
            onAvatarClick = { userId ->
                ARouter.getInstance()
                    .build("/me/UserProfileActivity")
                    .withString("extra_user_id", userId.toString())
                    .navigation()
            },
            postAuthorId = null
        )

        // 设置评论列表
        mBinding.recyclerComments.layoutManager = LinearLayoutManager(this)
        // The comment adapter starts with postAuthorId null; updateUI supplies the real author id
        // once the post arrives, and the author tags then appear.
        mBinding.recyclerComments.adapter = commentAdapter

        // 返回按钮
        mBinding.btnBack.clickExt { onBackPressed() }

        // 底部返回文字按钮
        mBinding.buttonGoBack.clickExt { onBackPressed() }

        // 更多按钮
        mBinding.btnMore.clickExt { showMoreOptions() }

        // 关注按钮
        mBinding.btnFollow.clickExt {
            // Each login-gated handler returns before touching any state when checkLoginAndPrompt
            // reports false.
            if (!SessionManager.checkLoginAndPrompt()) return@clickExt
            // Nothing happens until the post has loaded or when the post has no author, since the
            // author id is needed for the request.
            val post = mViewModel.post.value ?: return@clickExt
            val author = post.author ?: return@clickExt
            val authorId = author.id
            // Only the button is changed optimistically; post.followed itself is read but not
            // written here, so the next tap still sees the value the view model holds.
            val currentFollowed = post.followed

            // The button flips immediately; each block passed below sets the button back to
            // currentFollowed and toasts a failure message.
            applyFollowButtonState(!currentFollowed)

            // Followed authors get an unfollow request, others a follow request.
            if (currentFollowed) {
                mViewModel.unfollowAuthor(authorId) {
                    applyFollowButtonState(true)
                    Toast.makeText(this@PostDetailActivity, "取消关注失败", Toast.LENGTH_SHORT).show()
                }
            } else {
                mViewModel.followAuthor(authorId) {
                    applyFollowButtonState(false)
                    Toast.makeText(this@PostDetailActivity, "关注失败", Toast.LENGTH_SHORT).show()
                }
            }
        }

        // 点赞按钮
        mBinding.buttonLike.clickExt {
            // Example of the optimistic count: a post with likeCount 10 and liked false shows 11
            // and the filled icon at once; with liked true it shows 9.
            if (!SessionManager.checkLoginAndPrompt()) return@clickExt
            // The post captured here keeps the pre-click liked flag and count, which the rollback
            // blocks below reuse to restore the exact earlier display.
            val post = mViewModel.post.value ?: return@clickExt
            val isLiked = post.liked
            val newLiked = !isLiked
            val newCount = if (isLiked) post.likeCount - 1 else post.likeCount + 1
            // updateLikeState also pushes the view model's current post to the home list; see that
            // method.
            updateLikeState(newLiked, newCount)

            if (isLiked) {
                // Unlike when the post was liked, like otherwise; either block redraws the
                // captured old state.
                mViewModel.unlikeCurrentPost {
                    updateLikeState(post.liked, post.likeCount)
                }
            } else {
                // Same rollback as above, for the like request.
                mViewModel.likeCurrentPost {
                    updateLikeState(post.liked, post.likeCount)
                }
            }
        }

        // 评论按钮 - 显示评论输入框
        mBinding.buttonComment.clickExt {
            // Opens the input with no parent, so the message is sent as a top-level comment.
            if (!SessionManager.checkLoginAndPrompt()) return@clickExt
            showCommentInput()
        }

        // 收藏按钮
        mBinding.buttonFavorite.clickExt {
            // Favouriting has no counter, so only the icon and label flip; the rollback blocks
            // restore the original flag.
            if (!SessionManager.checkLoginAndPrompt()) return@clickExt
            val post = mViewModel.post.value ?: return@clickExt
            val isFavorited = post.favorited
            // The UI flips before the request, as with likes and follows.
            updateFavoriteState(!isFavorited)

            if (isFavorited) {
                // The block passed here sets the favourite display back to true.
                mViewModel.unfavoriteCurrentPost {
                    updateFavoriteState(true)
                }
            } else {
                // The block passed here sets the favourite display back to false.
                mViewModel.favoriteCurrentPost {
                    updateFavoriteState(false)
                }
            }
        }

        // 发送评论
        mBinding.btnSendComment.clickExt {
            // Whitespace is trimmed so that a message of only spaces counts as empty and is
            // ignored, leaving the input open.
            val content = mBinding.editComment.text.toString().trim()
            if (content.isNotEmpty()) {
                // replyParentId must be read before hideCommentInput, which resets it to null;
                // reversing these two calls would send every reply as a top-level comment.
                mViewModel.sendComment(content, replyParentId)
                // The box is cleared only after the text has been handed to the view model.
                mBinding.editComment.text.clear()
                hideCommentInput()
            }
        }
    }

    /**
     * Observers are registered before loadPost so the first emissions of each LiveData reach the
     * screen.
     */
    override fun initData() {
        // 观察帖子数据
        mViewModel.post.observe(this) { post ->
            post?.let {
                // Null emissions are skipped, so the skeleton stays until a real post arrives.
                mBinding.lySkeleton.visibility = View.GONE
                updateUI(it)
            }
        }

        // 观察加载状态
        mViewModel.isLoading.observe(this) { isLoading ->
            if (isLoading) {
                // While loading, the skeleton replaces both the content and the progress bar.
                mBinding.lySkeleton.visibility = View.VISIBLE
                mBinding.contentLayout.visibility = View.GONE
                mBinding.progressBar.visibility = View.GONE
            } else {
                mBinding.lySkeleton.visibility = View.GONE
            }
        }

        // 观察错误信息
        mViewModel.error.observe(this) { error ->
            if (!error.isNullOrEmpty()) {
                // A non-empty error hides both the skeleton and the content and shows the empty
                // layout; null or empty strings leave the screen as it is.
                mBinding.lySkeleton.visibility = View.GONE
                mBinding.layoutEmpty.visibility = View.VISIBLE
                mBinding.contentLayout.visibility = View.GONE
            }
        }

        // 观察评论列表
        mViewModel.comments.observe(this) { comments ->
            commentAdapter.submitList(comments)
            // 显示/隐藏评论为空提示
            mBinding.textNoComment.visibility = if (comments.isEmpty()) View.VISIBLE else View.GONE

            // 滚动到指定评论
            scrollToComment()
        }

        // 加载帖子数据
        mViewModel.loadPost(postId)
    }

    /**
     * 更新 UI
     */
    private fun updateUI(post: PostResponse) {
        // Computed once and used for both the follow button and the contact lock below.
        val isMyPost = isMyPost(post)

        // 保存作者ID用于评论区标识，并更新评论适配器
        postAuthorId = post.author?.id ?: post.userId
        // The adapter rebinds every row so the author tag reflects the new id; the id falls back
        // to post.userId when the post carries no author object.
        commentAdapter.updatePostAuthorId(postAuthorId)

        // 用户信息
        mBinding.textNavNickname.text = post.author?.nickname
            ?: post.author?.username ?: "匿名用户"
        // Avatar URLs go through CoilHelper.resolveImageUrl; the default head image covers both
        // loading and failure.
        mBinding.imageNavAvatar.load(CoilHelper.resolveImageUrl(post.author?.avatarUrl)) {
            crossfade(true)
            placeholder(R.drawable.img_default_head)
            error(R.drawable.img_default_head)
        }

        // 点击导航栏头像跳转到用户主页
        post.author?.id?.let { authorId ->
            mBinding.imageNavAvatar.setOnClickListener {
                // The listener is set only when the author has an id; the profile screen gets the
                // id as a string extra.
                ARouter.getInstance()
                    .build("/me/UserProfileActivity")
                    .withString("extra_user_id", authorId.toString())
                    .navigation()
            }
        }

        // 关注按钮显示/隐藏（自己的帖子不显示关注按钮）
        if (isMyPost) {
            // A viewer cannot follow themselves, so the button is hidden on their own posts.
            mBinding.btnFollow.visibility = View.GONE
        } else {
            mBinding.btnFollow.visibility = View.VISIBLE
            applyFollowButtonState(post.followed)
        }

        // 阵营标签
        if (!post.faction.isNullOrBlank()) {
            // Blank faction strings hide the label rather than showing empty space.
            mBinding.textFaction.text = post.faction
            mBinding.textFaction.visibility = View.VISIBLE
        } else {
            mBinding.textFaction.visibility = View.GONE
        }

        // 体型标签
        mBinding.textBodyType.text = post.bodyType ?: ""

        // 标题
        if (!post.title.isNullOrBlank()) {
            // Blank titles hide the title view; the content text is always set, even when null.
            mBinding.textTitle.text = post.title
            mBinding.textTitle.visibility = View.VISIBLE
        } else {
            mBinding.textTitle.visibility = View.GONE
        }

        // 正文
        mBinding.textContent.text = post.content

        // 图片
        val images = post.imageUrlList

        // 调试日志
        android.util.Log.d("ImageDebug", "原始imageUrlList: $images")
        // Shows the raw values before any URL resolution.
        android.util.Log.d("ImageDebug", "原始coverImageUrl: ${post.coverImageUrl}")
        android.util.Log.d("ImageDebug", "原始authorAvatar: ${post.author?.avatarUrl}")

        // Three cases: no images hides everything, one image uses the large single view, two or
        // more use a three-column grid.
        if (!images.isNullOrEmpty()) {
            // The single view loads a resolved URL, but the preview gets the unresolved list with
            // index 0.
            if (images.size == 1) {
                mBinding.imageSingle.visibility = View.VISIBLE
                mBinding.recyclerImages.visibility = View.GONE
                // 转换相对路径为完整URL
                val imageUrl = CoilHelper.resolveImageUrl(images.first())
                // Loaded with a crossfade and no placeholder, unlike the avatars.
                mBinding.imageSingle.load(imageUrl) {
                    crossfade(true)
                }
                // Tapping the single image opens the preview at index 0.
                mBinding.imageSingle.setOnClickListener {
                    openImagePreview(images, 0)
                }
            } else {
                // Layout manager and adapter are reassigned on every updateUI, each time with a
                // three-column grid.
                mBinding.imageSingle.visibility = View.GONE
                mBinding.recyclerImages.visibility = View.VISIBLE
                // With three columns, five images lay out as one row of three and one of two.
                mBinding.recyclerImages.layoutManager = GridLayoutManager(this, 3)
                mBinding.recyclerImages.adapter = imageAdapter
                imageAdapter.submitList(images)
            }
            // Example: three images give the label "共3张图片".
            mBinding.textImageCount.visibility = View.VISIBLE
            mBinding.textImageCount.text = "共${images.size}张图片"
        } else {
            mBinding.imageSingle.visibility = View.GONE
            mBinding.recyclerImages.visibility = View.GONE
            mBinding.textImageCount.visibility = View.GONE
        }

        // 标签
        if (!post.tagList.isNullOrEmpty()) {
            // Chips are rebuilt from scratch on every update.
            mBinding.chipGroupTags.visibility = View.VISIBLE
            // Removing the old chips first keeps repeated updateUI calls from piling up
            // duplicates.
            mBinding.chipGroupTags.removeAllViews()
            post.tagList?.forEach { tag ->
                val chip = Chip(this).apply {
                    text = tag
                    isClickable = false
                }
                mBinding.chipGroupTags.addView(chip)
            }
        } else {
            mBinding.chipGroupTags.visibility = View.GONE
        }

        // 区服信息
        val regionServer = listOfNotNull(post.region, post.server).joinToString(" · ")
        // Only null parts are dropped before joining, so a region with no server shows just the
        // region and both show "region · server"; an empty string would still be joined.
        mBinding.textRegionServer.text = regionServer

        // 玩法信息
        mBinding.textGameplay.text = post.gameplay ?: ""
        // The looking-for line is empty unless target has visible text, in which case it is
        // prefixed with "寻找: ".
        mBinding.textLookingFor.text = if (!post.target.isNullOrBlank())
            "寻找: ${post.target}" else ""

        // 联系方式（自己帖子不锁定，互关成功后解锁）
        if (post.contactDetail.isNullOrBlank()) {
            // Without contact details, both the open and the locked contact views are hidden.
            mBinding.layoutContact.visibility = View.GONE
            mBinding.layoutContactLocked.visibility = View.GONE
        } else {
            // 有联系方式的情况
            when {
                // The author always sees their own contact details.
                isMyPost -> {
                    // 自己的帖子，不锁定，直接显示
                    mBinding.layoutContact.visibility = View.VISIBLE
                    mBinding.layoutContactLocked.visibility = View.GONE
                    mBinding.textContact.text = post.contactDetail
                }
                // Other viewers see them only when isMutualFollowing is true.
                post.isMutualFollowing -> {
                    // 非自己帖子，但是互关成功，不锁定，直接显示
                    mBinding.layoutContact.visibility = View.VISIBLE
                    mBinding.layoutContactLocked.visibility = View.GONE
                    mBinding.textContact.text = post.contactDetail
                }
                else -> {
                    // 非自己帖子，且未互关，锁定联系方式
                    mBinding.layoutContact.visibility = View.GONE
                    // Otherwise only the locked placeholder is shown and textContact is not
                    // written.
                    mBinding.layoutContactLocked.visibility = View.VISIBLE
                }
            }
        }

        // 统计信息
        mBinding.textLikeCount.text = post.likeCount.toString()
        // The like count is set first and then set again by updateLikeState, which by default
        // reads the same count from the view model.
        mBinding.textCommentCount.text = post.commentCount.toString()
        mBinding.textViewCount.text = post.viewCount.toString()

        // 点赞/收藏状态
        updateLikeState(post.liked)
        // Both calls restore the post's own flags, overriding any optimistic state shown before
        // this post arrived.
        updateFavoriteState(post.favorited)

        // 隐藏空状态，显示内容
        mBinding.layoutEmpty.visibility = View.GONE
        // Clearing the empty layout here recovers from an earlier error view once a post loads.
        mBinding.contentLayout.visibility = View.VISIBLE
        // Called here as well as from the comments observer because the target row can only be
        // measured once the content is visible.
        scrollToComment()
    }

    /**
     * Comments may arrive before the post, while the page is still hidden, so this runs on both.
     */
    private fun scrollToComment() {
        // A null id means there is nothing to scroll to or the scroll already happened;
        // indexOfFirst yields -1 while the comment is missing.
        scrollToCommentId?.let { targetId ->
            val position = mViewModel.comments.value.orEmpty().indexOfFirst { it.id == targetId }
            // The target id is cleared only once the comment is shown. Later emissions keep
            // looking until it appears, and the scroll then happens at most once.
            if (position >= 0) {
                // 延迟滚动，确保RecyclerView已渲染
                mBinding.recyclerComments.post {
                    // The list lies in the page's scroll view and does not scroll itself, so the
                    // page is scrolled to put the target comment at its top edge.
                    val row = mBinding.recyclerComments.layoutManager?.findViewByPosition(position) ?: return@post
                    // If the row has not been laid out yet, the early return above keeps the id so
                    // the next call can try again.
                    scrollToCommentId = null
                    // The row's top is relative to the RecyclerView, so adding the RecyclerView's
                    // own top gives the offset within contentLayout.
                    mBinding.contentLayout.scrollTo(0, mBinding.recyclerComments.top + row.top)
                }
            }
        }
    }

    /**
     * 显示评论输入框
     */
    private fun showCommentInput(parentId: Long? = null, targetName: String? = null) {
        // Both reply fields are overwritten on every call, so opening the plain comment box clears
        // any earlier reply target.
        replyParentId = parentId
        replyTargetName = targetName

        // The input bar must be visible before it can take focus.
        mBinding.layoutCommentInput.visibility = View.VISIBLE

        // A reply with no usable name falls back to the plain hint, and the reply label is hidden.
        if (!targetName.isNullOrBlank()) {
            mBinding.editComment.hint = "回复 $targetName..."
            mBinding.textReplyHint.text = "回复 $targetName"
            mBinding.textReplyHint.visibility = View.VISIBLE
        } else {
            mBinding.editComment.hint = "说点什么..."
            mBinding.textReplyHint.visibility = View.GONE
        }

        // Focus comes before showSoftInput, which expects the target view to be focused.
        mBinding.editComment.requestFocus()
        // SHOW_IMPLICIT asks for the keyboard without forcing it.
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(mBinding.editComment, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * 显示回复输入框（回复评论）
     */
    private fun showReplyInput(commentId: Long, targetName: String?) {
        // The tapped comment's id becomes replyParentId; for a tapped reply it is the reply's own
        // id, as built by createReplyCommentResponse.
        showCommentInput(commentId, targetName)
    }

    /**
     * 隐藏评论输入框
     */
    private fun hideCommentInput() {
        // Resetting here means a closed box never leaks a reply target into the next top-level
        // comment.
        replyParentId = null
        replyTargetName = null

        // The bar is hidden and focus is cleared before the keyboard is dismissed.
        mBinding.layoutCommentInput.visibility = View.GONE
        mBinding.editComment.clearFocus()

        // hideSoftInputFromWindow uses the edit box's window token with no flags.
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mBinding.editComment.windowToken, 0)
    }

    /**
     * 更新点赞状态
     */
    fun updateLikeState(isLiked: Boolean, newCount: Int = mViewModel.post.value?.likeCount ?: 0) {
        // Both like icons, the top one and the bottom one, share one drawable so they never
        // disagree.
        val iconRes = if (isLiked) R.drawable.ic_like_filled else R.drawable.ic_like
        mBinding.iconLike.setImageResource(iconRes)
        mBinding.iconLikeBottom.setImageResource(iconRes)
        mBinding.textLike.text = if (isLiked) "已赞" else "赞"
        // newCount defaults to the view model's count, or 0 before any post is loaded; after
        // drawing, the view model's current post is passed to HomeFragment.updatePost.
        mBinding.textLikeCount.text = newCount.toString()

        // 重新获取最新 post 并通知列表更新
        mViewModel.post.value?.let { HomeFragment.updatePost(this, it) }
    }

    /**
     * 判断帖子是否是自己发布的
     */
    private fun isMyPost(post: PostResponse): Boolean {
        // A missing or non-numeric session user id makes every post count as someone else's.
        val currentUserId = SessionManager.userId?.toLongOrNull()
            ?: return false
        // The author object's id is preferred; post.userId is the fallback, and with neither the
        // answer is false.
        val authorId = post.author?.id ?: post.userId ?: return false
        // Both sides are Long, so this is a numeric comparison.
        return currentUserId == authorId
    }

    /**
     * 根据关注状态更新关注按钮样式
     * @param isFollowed true-已关注，false-未关注
     */
    fun applyFollowButtonState(isFollowed: Boolean) {
        // The text colour is secondary when followed and primary when not, matching the filled and
        // outline backgrounds.
        mBinding.btnFollow.text = if (isFollowed) "已关注" else "关注"
        mBinding.btnFollow.setTextColor(getColor(if (isFollowed) R.color.textSecondary else R.color.colorPrimary))
        mBinding.btnFollow.setBackgroundResource(
            if (isFollowed) R.drawable.bg_followed else R.drawable.bg_follow_outline
        )
    }

    /**
     * 更新收藏状态
     */
    fun updateFavoriteState(isFavorited: Boolean) {
        // Only the bottom bar has a favourite icon, unlike likes, which have two.
        val iconRes = if (isFavorited) R.drawable.ic_favorite_filled else R.drawable.ic_favorite
        mBinding.iconFavoriteBottom.setImageResource(iconRes)
        mBinding.textFavorite.text = if (isFavorited) "已收藏" else "收藏"
    }

    /**
     * 显示更多选项菜单
     */
    private fun showMoreOptions() {
        // Nothing is shown until the post has loaded, since the menu depends on who wrote it.
        val post = mViewModel.post.value ?: return
        val isMyPost = isMyPost(post)

        // 加载自定义菜单布局
        val popupView = layoutInflater.inflate(R.layout.popup_post_options, null)
        // Menu rows are added to this container by addMenuItem.
        val menuContainer = popupView.findViewById<LinearLayout>(R.id.menuContainer)

        // Wrap-content size in both directions; the final true makes the popup focusable.
        val popup = PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true).apply {
            // A transparent background leaves the popup layout's own
            // background visible. The focusable flag passed above lets outside taps and back
            // dismiss the popup.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Elevation gives the popup a shadow over the content.
            elevation = 12f
        }

        // 添加菜单项
        if (isMyPost) {
            // The author sees edit and delete.
            addMenuItem(menuContainer, "编辑帖子", R.drawable.ic_edit, popup) { editPost() }
            addMenuItem(menuContainer, "删除帖子", R.drawable.ic_delete, popup) { deletePost() }
        } else {
            // Other viewers see only report.
            addMenuItem(menuContainer, "举报帖子", R.drawable.ic_report, popup) { showReportDialog() }
        }


        // 显示位置：更多按钮下方，右侧对齐
        val anchor = mBinding.btnMore
        // The popup has not been shown yet, so it is measured here to learn its width.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // Example: a 48 px anchor and a 300 px popup give -252, which lines the popup's right edge
        // up with the anchor's.
        val rightAlignedX = anchor.width - popupView.measuredWidth
        // 8 dp is then subtracted, shifting the popup further left.
        val xOffset = 8.dpToPx()
        // The popup drops down directly under the anchor, with no vertical offset.
        popup.showAsDropDown(anchor, rightAlignedX - xOffset, 0)
    }

    /**
     * Truncates rather than rounds: 8 dp at density 2.75 gives 22 px.
     */
    private fun Int.dpToPx(): Int {
        val density = resources.displayMetrics.density
        return (this * density).toInt()
    }

    /**
     * 添加菜单项
     */
    private fun addMenuItem(container: LinearLayout, text: String, iconRes: Int, popup: PopupWindow, onClick: () -> Unit) {
        // Inflated with the container as parent but not attached, so the layout's own parameters
        // apply when addView runs.
        val itemView = layoutInflater.inflate(R.layout.item_popup_option, container, false)
        val textView = itemView.findViewById<TextView>(R.id.textOption)
        val iconView = itemView.findViewById<ImageView>(R.id.iconOption)

        textView.text = text
        iconView.setImageResource(iconRes)

        // Each row closes the popup before running its action.
        itemView.setOnClickListener {
            // Dismissing first ensures the popup is gone before a dialog opens or the screen
            // finishes.
            popup.dismiss()
            onClick()
        }

        container.addView(itemView)
    }

    /**
     * 编辑帖子
     */
    private fun editPost() {
        // Shows a short toast only.
        Toast.makeText(this, "编辑功能开发中", Toast.LENGTH_SHORT).show()
    }

    /**
     * 删除帖子
     */
    private fun deletePost() {
        // Deletion is confirmed in a Material dialog; the cancel button just closes it.
        MaterialAlertDialogBuilder(this)
            .setTitle("删除帖子")
            .setMessage("确定要删除这个帖子吗？删除后无法恢复。")
            .setPositiveButton("删除") { _, _ ->
                // The screen closes right after the delete request is issued; the toast and the
                // home list's refresh come once the server has deleted the post.
                val app = applicationContext
                // The application context is captured because this block may run after finish()
                // has closed the activity.
                mViewModel.deleteCurrentPost {
                    HomeFragment.notifyPostChanged(app)
                    Toast.makeText(app, "帖子已删除", Toast.LENGTH_SHORT).show()
                }
                // finish() runs right after the request is issued, not when it completes.
                finish()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * 显示举报对话框
     */
    private fun showReportDialog() {
        // Five fixed reasons are offered.
        val reasons = arrayOf("垃圾广告", "人身攻击", "虚假信息", "违法违规", "其他")
        // Picking an item shows the toast, and AlertDialog closes itself after the pick.
        AlertDialog.Builder(this)
            .setTitle("举报帖子")
            .setItems(reasons) { _, _ ->
                Toast.makeText(this, "举报成功", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * 格式化时间
     */
    private fun formatTime(dateStr: String?): String {
        // Null or blank input gives an empty string.
        if (dateStr.isNullOrBlank()) return ""
        // Any parse error also gives an empty string instead of an exception.
        return try {
            // The pattern matches the ISO-like prefix; parse reads from the start and ignores any
            // text after the seconds, and the time is taken in the device's time zone.
            val sdf = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.getDefault())
            val date = sdf.parse(dateStr) ?: return ""
            val now = System.currentTimeMillis()
            // A time in the future gives a negative diff, which falls into the first case and
            // prints "刚刚".
            val diff = now - date.time

            // Example: 90 s gives "1分钟前", 3 h 20 min gives "3小时前", 45 days falls through to the
            // month-day format.
            when {
                diff < 60 * 1000 -> "刚刚"
                diff < 60 * 60 * 1000 -> "${diff / (60 * 1000)}分钟前"
                diff < 24 * 60 * 60 * 1000 -> "${diff / (60 * 60 * 1000)}小时前"
                // The 30L makes this product a Long; the smaller limits fit in Int.
                diff < 30L * 24 * 60 * 60 * 1000 -> "${diff / (24 * 60 * 60 * 1000)}天前"
                else -> SimpleDateFormat("MM-dd", Locale.getDefault()).format(date)
            }
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 打开图片预览器
     */
    private fun openImagePreview(urls: List<String>, position: Int) {
        // Only the image list and start index are passed to the preview screen.
        val intent = Intent(this, ImagePreviewActivity::class.java).apply {
            // putStringArrayListExtra needs an ArrayList, so the list is copied into one.
            putStringArrayListExtra(ImagePreviewActivity.EXTRA_IMAGE_URLS, ArrayList(urls))
            putExtra(ImagePreviewActivity.EXTRA_POSITION, position)
        }
        startActivity(intent)
    }

    /**
     * Both back buttons call this, so they also close the comment box first when it is open.
     */
    override fun onBackPressed() {
        // 如果评论输入框显示，先隐藏它
        if (mBinding.layoutCommentInput.visibility == View.VISIBLE) {
            hideCommentInput()
        } else {
            // With no input bar open, back behaves normally.
            super.onBackPressed()
        }
    }

    // ==================== 内部 Adapter ====================

    /**
     * 图片适配器
     */
    private class ImageAdapter(
        private var fullImageList: List<String> = emptyList(),
        private val onImageClick: ((List<String>, Int) -> Unit)? = null
    ) : RecyclerView.Adapter<ImageAdapter.ImageViewHolder>() {

        /**
         * Replaces the list and redraws everything; there is no diffing.
         */
        fun submitList(list: List<String>) {
            fullImageList = list
            notifyDataSetChanged()
        }

        /**
         * Each cell is a plain ImageView built in code, with no layout resource.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            // Cells are 100 dp squares, converted with the screen density.
            val imageView = ImageView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    (100 * parent.context.resources.displayMetrics.density).toInt(),
                    (100 * parent.context.resources.displayMetrics.density).toInt()
                )
                scaleType = ImageView.ScaleType.CENTER_CROP
                // The padding is in raw pixels, not dp.
                setPadding(4, 4, 4, 4)
            }
            return ImageViewHolder(imageView)
        }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            // The position is passed along so a tap can open the preview at this image.
            holder.bind(fullImageList[position], position)
        }

        /**
         * The count always follows the latest submitted list.
         */
        override fun getItemCount(): Int = fullImageList.size

        /**
         * Declared inner so the holder can read the adapter's current list and click callback.
         */
        inner class ImageViewHolder(private val imageView: ImageView) :
            RecyclerView.ViewHolder(imageView) {
            /**
             * Each cell loads a resolved URL but hands the preview the unresolved list.
             */
            fun bind(url: String, position: Int) {
                imageView.load(CoilHelper.resolveImageUrl(url)) {
                    crossfade(true)
                }
                // The listener reads fullImageList at tap time, so it sees the list from the
                // latest submitList.
                imageView.setOnClickListener {
                    onImageClick?.invoke(fullImageList, position)
                }
            }
        }
    }

    /**
     * 评论适配器
     */
    class CommentAdapter(
        private val onReplyClick: (CommentResponse) -> Unit,
        private val onLikeClick: (CommentResponse) -> Unit,
        private val onExpandReplies: (Long) -> Unit,
        private val onAvatarClick: (Long) -> Unit,
        private var postAuthorId: Long? = null
    ) : RecyclerView.Adapter<CommentAdapter.CommentViewHolder>() {

        // 存储展开状态
        private val expandedComments = mutableSetOf<Long>()
        /**
         * Replaced as a whole by every update rather than changed in place, so the list handed to
         * submitList is never modified here.
         */
        private var comments: List<CommentResponse> = emptyList()

        /**
         * Redraws every row; the activity calls this each time the comments LiveData emits.
         */
        fun submitList(list: List<CommentResponse>) {
            this.comments = list
            notifyDataSetChanged()
        }

        /**
         * Does nothing when no comment has the id.
         */
        fun updateCommentLike(commentId: Long, liked: Boolean) {
            val index = comments.indexOfFirst { it.id == commentId }
            if (index >= 0) {
                val originalComment = comments[index]
                // Unliking never drops below zero: a count of 0 stays 0.
                val newLikeCount = if (liked) originalComment.likeCount + 1
                else maxOf(0, originalComment.likeCount - 1)
                // A copy is built so the new state shows without reloading the list from the view
                // model.
                val updatedComments = comments.toMutableList().apply {
                    // The copy also turns null replies into an empty list.
                    this[index] = originalComment.copy(
                        likeCount = newLikeCount,
                        liked = liked,
                        replies = originalComment.replies ?: emptyList()
                    )
                }
                // Only the changed row is redrawn.
                comments = updatedComments
                notifyItemChanged(index)
            }
        }

        /**
         * Every row is redrawn so existing holders pick up the new author id for their tags.
         */
        fun updatePostAuthorId(authorId: Long?) {
            this.postAuthorId = authorId
            notifyDataSetChanged()
        }

        /**
         * Swaps in the loaded replies for one comment; the new list replaces the old replies
         * instead of adding to them.
         */
        fun updateReplies(targetCommentId: Long, newReplies: List<CommentResponse>) {
            val index = comments.indexOfFirst { it.id == targetCommentId }
            if (index >= 0) {
                val original = comments[index]
                val updatedComments = comments.toMutableList().apply {
                    // Each reply comes back as a CommentResponse and is converted to CommentReply
                    // for the row.
                    this[index] = original.copy(
                        replies = newReplies.map { it.toCommentReply() }
                    )
                }
                comments = updatedComments
                notifyItemChanged(index)
            }
        }

        /**
         * Maps each reply field one to one, rebuilding author as a CommentAuthor and turning null
         * nested replies into an empty list.
         */
        private fun CommentResponse.toCommentReply(): CommentReply = CommentReply(
            id = id,
            userId = userId,
            content = content,
            createdAt = createdAt,
            author = author?.let { CommentAuthor(it.id, it.username, it.nickname, it.avatarUrl, it.role) },
            replyCount = replyCount,
            replies = replies ?: emptyList(),
            rootId = rootId,
            replyToUserId = replyToUserId,
            replyToUser = replyToUser
        )

        /**
         * Every row uses the item_comment layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_comment, parent, false)
            // A holder keeps the author id it had when created, so onBindViewHolder refreshes it
            // on every bind.
            return CommentViewHolder(view, onReplyClick, onLikeClick, onExpandReplies, onAvatarClick, expandedComments, postAuthorId)
        }

        /**
         * Binding sets postAuthorId first because bind and createReplyView read it.
         */
        override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
            // Without this, recycled holders would keep the author id from the moment they were
            // created.
            holder.postAuthorId = postAuthorId
            holder.bind(comments[position])
        }

        override fun getItemCount(): Int = comments.size

        class CommentViewHolder(
            itemView: View,
            private val onReplyClick: (CommentResponse) -> Unit,
            private val onLikeClick: (CommentResponse) -> Unit,
            private val onExpandReplies: (Long) -> Unit,
            private val onAvatarClick: (Long) -> Unit,
            private val expandedComments: Set<Long>,
            var postAuthorId: Long? = null
        ) : RecyclerView.ViewHolder(itemView) {

            /**
             * Views are looked up on every bind instead of being cached in the holder.
             */
            fun bind(comment: CommentResponse) {
                val avatar = itemView.findViewById<CircleImageView>(R.id.imageAvatar)
                val nickname = itemView.findViewById<TextView>(R.id.textNickname)
                val time = itemView.findViewById<TextView>(R.id.textTime)
                val content = itemView.findViewById<TextView>(R.id.textContent)
                val likeCount = itemView.findViewById<TextView>(R.id.textLikeCount)
                val likeIcon = itemView.findViewById<ImageView>(R.id.iconLike)
                val replyBtn = itemView.findViewById<TextView>(R.id.btnReply)
                val likeBtn = itemView.findViewById<View>(R.id.btnLikeComment)
                val repliesContainer = itemView.findViewById<View>(R.id.layoutRepliesContainer)
                val repliesLayout = itemView.findViewById<LinearLayout>(R.id.layoutReplies)
                val expandBtn = itemView.findViewById<TextView>(R.id.btnExpandReplies)
                val authorTag = itemView.findViewById<TextView>(R.id.textAuthorTag)

                // 用户信息
                nickname.text = comment.author?.nickname ?: comment.author?.username ?: "匿名用户"
                // Times use the holder's own formatTime, so a comment shows relative times such as
                // "5分钟前".
                time.text = formatTime(comment.createdAt)
                content.text = comment.content
                // A count of zero shows the word "赞" in place of a number.
                likeCount.text = if (comment.likeCount > 0) comment.likeCount.toString() else "赞"

                // 显示/隐藏"作者"标签
                val isAuthor = postAuthorId != null && comment.author?.id == postAuthorId
                // The null check stops a missing author id from matching a null postAuthorId,
                // which would tag every anonymous comment.
                authorTag.visibility = if (isAuthor) View.VISIBLE else View.GONE

                // 点赞状态
                likeIcon.setColorFilter(
                    if (comment.liked) itemView.context.getColor(R.color.colorPrimary)
                    else itemView.context.getColor(R.color.textSecondary)
                )

                // 加载头像
                avatar.load(CoilHelper.resolveImageUrl(comment.author?.avatarUrl)) {
                    crossfade(true)
                    placeholder(R.drawable.img_default_head)
                    error(R.drawable.img_default_head)
                }

                // 点击头像跳转到用户主页
                comment.author?.id?.let { authorId ->
                    avatar.setOnClickListener {
                        // The user id is handed to the activity, which opens that profile.
                        onAvatarClick(authorId)
                    }
                }

                // 回复按钮
                replyBtn.setOnClickListener {
                    onReplyClick(comment)
                }

                // 点赞按钮
                likeBtn.setOnClickListener {
                    // The login check runs here, before the activity's like callback is called.
                    if (!com.veltatia.database.SessionManager.checkLoginAndPrompt()) return@setOnClickListener
                    onLikeClick(comment)
                }

                // 渲染回复列表
                val replies = comment.replies ?: emptyList()
                // replyCount is the server's total, which can exceed the replies already loaded.
                val totalReplyCount = comment.replyCount

                // The container is shown if any replies are loaded or the total says more exist.
                if (replies.isNotEmpty() || totalReplyCount > 0) {
                    repliesContainer.visibility = View.VISIBLE
                    // Old reply views are removed first because recycled holders still carry the
                    // previous comment's replies.
                    repliesLayout.removeAllViews()

                    // 渲染已有回复
                    replies.forEach { reply ->
                        val replyView = createReplyView(reply, comment.id)
                        repliesLayout.addView(replyView)
                    }

                    // 展开更多回复按钮
                    if (totalReplyCount > replies.size) {
                        // Example: replyCount 5 with 2 loaded shows "展开更多回复(3)".
                        expandBtn.visibility = View.VISIBLE
                        // Once updateReplies loads all replies, size reaches the total and the
                        // button hides.
                        val remainingCount = totalReplyCount - replies.size
                        expandBtn.text = "展开更多回复($remainingCount)"
                        expandBtn.setOnClickListener {
                            onExpandReplies(comment.id)
                        }
                    } else {
                        // No remaining replies means no expand button.
                        expandBtn.visibility = View.GONE
                    }
                } else {
                    repliesContainer.visibility = View.GONE
                }
            }

            /**
             * 创建回复项视图（动态创建）
             */
            private fun createReplyView(reply: CommentReply, parentCommentId: Long): View {
                // Builds the reply view tree in code: a vertical wrapper holding a horizontal row
                // of avatar plus a content column, which holds a name row and a text row.
                val context = itemView.context
                // This wrapper is what gets added to repliesLayout and returned.
                val layout = LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                }

                val replyNickname = reply.author?.nickname ?: reply.author?.username ?: "匿名"
                // Replies by the post author get a primary-coloured name and an extra "作者" tag;
                // the null check works as in bind.
                val isAuthor = postAuthorId != null && reply.author?.id == postAuthorId
                // Density turns the dp sizes below into pixels.
                val density = layout.resources.displayMetrics.density

                // 横向布局：头像 + 内容
                val rowLayout = LinearLayout(context).apply {
                    orientation = LinearLayout.HORIZONTAL
                }

                // 回复者头像
                val avatarSize = (28 * density).toInt()
                val avatar = CircleImageView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(avatarSize, avatarSize)
                }
                avatar.load(CoilHelper.resolveImageUrl(reply.author?.avatarUrl)) {
                    crossfade(true)
                    placeholder(R.drawable.img_default_head)
                    error(R.drawable.img_default_head)
                }
                reply.author?.id?.let { authorId ->
                    avatar.setOnClickListener {
                        onAvatarClick(authorId)
                    }
                }
                rowLayout.addView(avatar)

                // 内容区域
                val contentLayout = LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    // Width 0 with weight 1 makes the content column take all width left after the
                    // avatar.
                    layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                        marginStart = (8 * density).toInt()
                    }
                }

                // 昵称行
                val nameRow = LinearLayout(context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                }

                // Name, text and the whole item all start a reply to this reply.
                val nameView = TextView(context).apply {
                    text = replyNickname
                    textSize = 12f
                    setTextColor(context.getColor(if (isAuthor) R.color.colorPrimary else R.color.textSecondary))
                    // A tap converts the reply into a CommentResponse so it can go through the
                    // same callback as top-level comments.
                    setOnClickListener {
                        onReplyClick(createReplyCommentResponse(reply, parentCommentId))
                    }
                }
                nameRow.addView(nameView)

                // 作者标识
                if (isAuthor) {
                    // The tag sits right after the name with a 4 dp gap.
                    val tagView = TextView(context).apply {
                        text = "作者"
                        textSize = 10f
                        setTextColor(Color.WHITE)
                        setBackgroundResource(R.drawable.bg_author_tag)
                        val horizontalPadding = (2 * density).toInt()
                        val verticalPadding = (1 * density).toInt()
                        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ).apply {
                            marginStart = (4 * density).toInt()
                        }
                    }
                    nameRow.addView(tagView)
                }
                contentLayout.addView(nameRow)

                // 回复内容行
                val textRow = LinearLayout(context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        topMargin = (2 * density).toInt()
                    }
                }

                // 回复目标
                reply.replyToUser?.let { replyToUser ->
                    val replyToView = TextView(context).apply {
                        // Replies aimed at a user start with "@name: ", using the nickname first
                        // and the username otherwise.
                        text = "@${replyToUser.nickname ?: replyToUser.username}: "
                        textSize = 12f
                        setTextColor(context.getColor(R.color.textTertiary))
                    }
                    textRow.addView(replyToView)
                }

                val textView = TextView(context).apply {
                    text = reply.content
                    textSize = 12f
                    setTextColor(context.getColor(R.color.textPrimary))
                    setOnClickListener {
                        onReplyClick(createReplyCommentResponse(reply, parentCommentId))
                    }
                }
                textRow.addView(textView)

                contentLayout.addView(textRow)
                rowLayout.addView(contentLayout)
                layout.addView(rowLayout)
                // Each reply is spaced 6 dp from the one above.
                layout.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = (6 * context.resources.displayMetrics.density).toInt()
                }

                // The wrapper also listens, so taps on its padding start a reply too.
                layout.setOnClickListener {
                    onReplyClick(createReplyCommentResponse(reply, parentCommentId))
                }

                return layout
            }

            /**
             * Only the fields the reply flow needs are filled; postId is 0L, and id is the reply's
             * own id, which the activity then uses as replyParentId.
             */
            private fun createReplyCommentResponse(reply: CommentReply, parentCommentId: Long): CommentResponse =
                CommentResponse(
                    id = reply.id,
                    postId = 0L,
                    userId = reply.userId,
                    content = reply.content,
                    author = reply.author?.let { CommentAuthor(it.id, it.username, it.nickname, it.avatarUrl, it.role) },
                    rootId = reply.rootId,
                    replyToUserId = reply.replyToUserId,
                    replyToUser = reply.replyToUser,
                    parentId = parentCommentId
                )

            /**
             * Same rules as the activity's formatTime: blank input or a parse error gives "", and
             * future times show "刚刚".
             */
            private fun formatTime(dateStr: String?): String {
                if (dateStr.isNullOrBlank()) return ""
                // Any exception from parsing or formatting ends up as an empty string.
                return try {
                    val sdf = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.getDefault())
                    // The parsed time is read in the device's time zone, and trailing text after
                    // the seconds is ignored.
                    val date = sdf.parse(dateStr) ?: return ""
                    val now = System.currentTimeMillis()
                    // diff is a Long in milliseconds.
                    val diff = now - date.time

                    // Example: 59 s gives "刚刚", 2 h gives "2小时前", 29 days gives "29天前".
                    when {
                        diff < 60 * 1000 -> "刚刚"
                        diff < 60 * 60 * 1000 -> "${diff / (60 * 1000)}分钟前"
                        diff < 24 * 60 * 60 * 1000 -> "${diff / (60 * 60 * 1000)}小时前"
                        // From 30 days on, only the month and day are shown, such as "03-14".
                        diff < 30L * 24 * 60 * 60 * 1000 -> "${diff / (24 * 60 * 60 * 1000)}天前"
                        else -> SimpleDateFormat("MM-dd", Locale.getDefault()).format(date)
                    }
                } catch (e: Exception) {
                    ""
                }
            }
        }
    }
}
