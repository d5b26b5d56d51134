/*
 * Shows a user's profile page from a user id passed in the intent, finishing at once if the id is
 * missing. initView paints any prefetched UserInfoResponse right away, pads the nav bar under a
 * transparent status bar, and wires the buttons and a two-tab pager. initData observes the view
 * model's profile, follow state, follow loading and error LiveData, then requests loadUserProfile,
 * so fresh data replaces the prefetched copy through the same applyUserInfo. userId is shared by
 * every click handler and is compared with SessionManager.userId to tell one's own profile from
 * someone else's.
 */
package com.veltatia.me.page

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.WindowCompat
import coil.load
import coil.transform.BlurTransformation
import coil.transform.CircleCropTransformation
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayoutMediator
import com.veltatia.coil.CoilHelper
import com.veltatia.core.mvvm.BaseBVMActivity
import com.veltatia.database.SessionManager
import com.veltatia.me.R
import com.veltatia.me.adapter.UserProfilePagerAdapter
import com.veltatia.me.databinding.ActivityUserProfileBinding
import com.veltatia.me.viewmodel.FollowState
import com.veltatia.me.viewmodel.UserProfileViewModel
import com.veltatia.retrofit.service.bean.UserInfoResponse
import com.veltatia.utils.ext.clickExt

@Route(path = "/me/UserProfileActivity")
class UserProfileActivity : BaseBVMActivity<ActivityUserProfileBinding, UserProfileViewModel>() {

    /**
     * Empty until initView copies the intent extra; every listener and view model call below reads
     * this field.
     */
    private var userId: String = ""

    override fun getLayoutId(): Int = R.layout.activity_user_profile

    override fun createViewModel(): UserProfileViewModel {
        return UserProfileViewModel()
    }

    override fun initView(savedInstanceState: Bundle?) {
        setupEdgeToEdge()

        // 获取用户 ID
        val idStr = intent.getStringExtra(EXTRA_USER_ID)
        // Only a missing extra is rejected; an empty string passes through and is used as the id.
        if (idStr == null) {
            Toast.makeText(this, "用户ID不存在", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        userId = idStr

        // 使用预取的用户信息
        val userInfo = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(EXTRA_USER_INFO, UserInfoResponse::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra(EXTRA_USER_INFO)
        } as? UserInfoResponse
        userInfo?.let { applyUserInfo(it) }

        // 顶部 padding 适配状态栏
        val statusBarHeight = getStatusBarHeight()
        // getStatusBarHeight returns 0 when the system dimen is not found, and the nav bar then
        // keeps its layout padding and height.
        if (statusBarHeight > 0) {
            mBinding.navBar.setPadding(
                mBinding.navBar.paddingLeft,
                statusBarHeight,
                mBinding.navBar.paddingRight,
                mBinding.navBar.paddingBottom
            )
            // 增加高度以适应状态栏
            val lp = mBinding.navBar.layoutParams
            // Height grows by the same amount as the top padding so the bar's content area keeps
            // its size, e.g. a 56px bar under a 24px status bar becomes 80px.
            lp.height += statusBarHeight
            mBinding.navBar.layoutParams = lp
        }

        // 返回按钮
        mBinding.ivBack.clickExt { finish() }

        // 判断是否是查看自己的主页
        val isOwnProfile = userId == SessionManager.userId
        // On one's own profile the follow and message buttons are hidden; their listeners are
        // still attached below but cannot be tapped while GONE.
        if (isOwnProfile) {
            mBinding.btnFollow.visibility = android.view.View.GONE
            mBinding.btnSendMessage.visibility = android.view.View.GONE
        }

        // 关注按钮点击
        mBinding.btnFollow.clickExt {
            mViewModel.toggleFollow(userId)
        }

        // 发私信按钮点击
        mBinding.btnSendMessage.clickExt {
            navigateToChat(userId)
        }

        // 重试按钮
        mBinding.buttonRetry.clickExt {
            mViewModel.loadUserProfile(userId)
        }

        // ViewPager2 + TabLayout
        val pagerAdapter = UserProfilePagerAdapter(this, userId)
        mBinding.viewPager.adapter = pagerAdapter

        // Tab titles assume two pages: position 0 is posts and any other position is favorites.
        TabLayoutMediator(mBinding.tabLayout, mBinding.viewPager) { tab, position ->
            tab.text = if (position == 0) "帖子" else "收藏"
        }.attach()
    }

    /**
     * Observers use this activity as lifecycle owner; a null profile leaves the current UI,
     * possibly the prefetched one, untouched.
     */
    override fun initData() {
        // 监听用户信息变化，有更新数据时覆盖预取的旧数据
        mViewModel.userProfile.observe(this) { userInfo ->
            userInfo?.let { applyUserInfo(it) }
        }

        // 监听关注状态变化
        mViewModel.followState.observe(this) { state ->
            applyFollowState(state)
        }

        // 监听关注操作加载状态
        mViewModel.isFollowLoading.observe(this) { isLoading ->
            mBinding.btnFollow.isEnabled = !isLoading
        }

        // 监听错误状态
        mViewModel.error.observe(this) { error ->
            if (error != null) {
                // A non-null error shows the error panel with its message; null hides the panel.
                mBinding.layoutError.visibility = android.view.View.VISIBLE
                mBinding.textError.text = error
            } else {
                mBinding.layoutError.visibility = android.view.View.GONE
            }
        }

        // 首次加载
        mViewModel.loadUserProfile(userId)
    }

    /**
     * 应用用户信息到 UI
     */
    private fun applyUserInfo(userInfo: UserInfoResponse) {
        with(mBinding) {
            // 头像
            userInfo.avatarUrl?.let { url ->
                ivUserHead.load(CoilHelper.resolveImageUrl(url)) {
                    transformations(CircleCropTransformation())
                }
                ivHeaderBackground.visibility = android.view.View.VISIBLE

                ivHeaderBackground.load(CoilHelper.resolveImageUrl(url)) {
                    // The same avatar URL, blurred with radius 20, serves as the header backdrop.
                    transformations(BlurTransformation(this@UserProfileActivity, 20f))
                }
            }

            // 昵称和账号
            tvNickname.text = userInfo.nickname ?: userInfo.username ?: ""
            tvUserId.text = "冰淇凌号：${userInfo.id}"

            // 统计数据：0 也显示
            tvFocusNum.text = userInfo.followingCount.toString()
            tvFansNum.text = userInfo.followerCount.toString()
            tvLikeNum.text = userInfo.likeCount.toString()

            // Listeners are reattached on each applyUserInfo call, so they capture the newest
            // userInfo; a visibility of 0 blocks the list only when viewing someone else's
            // profile.
            focusLayout.clickExt {
                if (userId != SessionManager.userId && userInfo.followingVisibility == 0) {
                    Toast.makeText(this@UserProfileActivity, "由于该用户隐私设置，关注列表不可见", Toast.LENGTH_SHORT).show()
                    return@clickExt
                }
                ARouter.getInstance()
                    .build("/me/FollowListActivity")
                    .withString("mode", "following")
                    .withString("userId", userId)
                    .navigation()
            }
            // The followers list opens in "all_followers" mode for the same userId.
            fansLayout.clickExt {
                if (userId != SessionManager.userId && userInfo.followerVisibility == 0) {
                    Toast.makeText(this@UserProfileActivity, "由于该用户隐私设置，粉丝列表不可见", Toast.LENGTH_SHORT).show()
                    return@clickExt
                }
                ARouter.getInstance()
                    .build("/me/FollowListActivity")
                    .withString("mode", "all_followers")
                    .withString("userId", userId)
                    .navigation()
            }
            likeLayout.clickExt { showLikesCollectionsDialog(userInfo) }
        }
    }

    /**
     * 应用关注状态 UI
     */
    private fun applyFollowState(state: FollowState) {
        // The when has no else branch, so every FollowState value needs a label here.
        mBinding.btnFollow.text = when (state) {
            FollowState.NOT_FOLLOWING -> "+ 关注"
            FollowState.FOLLOWING -> "已关注 ∨"
            FollowState.MUTUAL_FOLLOWING -> "互相关注 ∨"
        }
    }

    /**
     * 设置 Edge to Edge 模式
     */
    private fun setupEdgeToEdge() {
        // 让内容延伸到状态栏
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // 设置状态栏为透明
        window.statusBarColor = Color.TRANSPARENT
        // 设置状态栏图标为浅色
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            // Clearing APPEARANCE_LIGHT_STATUS_BARS gives light status bar icons; older releases
            // clear the matching flag bit instead.
            window.insetsController?.setSystemBarsAppearance(
                0,
                android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            )
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility and android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    /**
     * 显示获赞与收藏详情弹窗
     */
    private fun showLikesCollectionsDialog(userInfo: UserInfoResponse) {
        // Inflated with a null parent because the dialog becomes its container.
        val view = LayoutInflater.from(this)
            .inflate(R.layout.dialog_likes_collections, null)

        view.findViewById<TextView>(R.id.tvDialogLikeNum).text =
            (userInfo.likeCount).toString()
        view.findViewById<TextView>(R.id.tvDialogCollectNum).text =
            (userInfo.receivedFavoriteCount).toString()

        // The dialog is created before the confirm listener is set, so the listener can dismiss
        // this instance.
        val dialog = MaterialAlertDialogBuilder(this)
            .setView(view)
            .create()

        view.findViewById<android.view.View>(R.id.btnConfirm).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    companion object {
        /**
         * start() sets only the id, so pages opened through it show nothing until loadUserProfile
         * answers.
         */
        const val EXTRA_USER_ID = "extra_user_id"
        const val EXTRA_USER_INFO = "extra_user_info"

        fun start(context: Context, userId: String) {
            val intent = Intent(context, UserProfileActivity::class.java).apply {
                putExtra(EXTRA_USER_ID, userId)
            }
            context.startActivity(intent)
        }

    }

    /**
     * 跳转到聊天页面
     */
    private fun navigateToChat(targetUserId: String) {
        // A non-numeric id does nothing, since the chat route takes a Long id.
        val targetId = targetUserId.toLongOrNull() ?: return
        // The nickname comes from the view model's current value, not the prefetched extra, so
        // before the load returns it falls back to an empty string.
        val profile = mViewModel.userProfile.value
        val nickname = profile?.nickname ?: profile?.username ?: ""
        ARouter.getInstance()
            .build("/message/ChatActivity")
            .withLong("extra_target_user_id", targetId)
            .withString("extra_nickname", nickname)
            .navigation()
    }

    private fun getStatusBarHeight(): Int {
        // Looks up the framework status_bar_height dimen by name; an id of 0 means it was not
        // found.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }
}
