/*
 * Shows the signed-in user's profile page with a side drawer, painting the header first from the
 * SessionManager cache and then from the server response that MeFragmentViewModel publishes
 * through its userInfo LiveData. initView wires the click handlers, starts collecting the login
 * flow, pads the nav bar and observes userInfo and draftCount. onResume and each logged-in
 * emission call refreshFromCache followed by mViewModel.loadUserInfo. The response reaches
 * applyUserInfo, which stores currentUserInfo for the likes dialog. While visible the window uses
 * a transparent edge-to-edge status bar, and restoreStatusBar switches back to a white bar when
 * the fragment is hidden or its view is destroyed.
 */
package com.veltatia.me.page

import android.app.AlertDialog
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowInsetsController
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import coil.load
import coil.transform.BlurTransformation
import coil.transform.CircleCropTransformation
import com.alibaba.android.arouter.launcher.ARouter
import com.veltatia.coil.CoilHelper
import com.veltatia.core.mvvm.BaseBVMFragment
import com.veltatia.database.SessionManager
import com.veltatia.me.R
import com.veltatia.me.databinding.FragmentMeBinding
import com.veltatia.me.viewmodel.MeFragmentViewModel
import com.veltatia.retrofit.ServiceCreator
import com.veltatia.retrofit.service.AuthService
import com.veltatia.retrofit.service.bean.UserInfoResponse
import com.veltatia.utils.ext.clickExt
import kotlinx.coroutines.launch

class MeFragment : BaseBVMFragment<FragmentMeBinding, MeFragmentViewModel>() {

    /**
     * Created once per fragment instance and used here only for the logout call.
     */
    private val authService = ServiceCreator.create(AuthService::class.java)
    /**
     * Last server response, set in applyUserInfo; it stays null until the first response arrives,
     * and the likes dialog does nothing while it is null.
     */
    private var currentUserInfo: UserInfoResponse? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_me
    }

    override fun createViewModel(): MeFragmentViewModel {
        return MeFragmentViewModel()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // 设置沉浸式状态栏
        setupEdgeToEdge()

        setupClickListeners()

        // 观察 SessionManager 登录状态，自动刷新 UI
        observeLoginState()

        // Apply the status bar height as top padding of the nav bar
        val statusBarHeight = getStatusBarHeight()
        // getStatusBarHeight returns 0 when the framework dimension is not found, and the padding
        // is then left as it is. Because setupEdgeToEdge stops the decor from fitting system
        // windows, this top padding is what keeps the nav bar out from under the status bar.
        if (statusBarHeight > 0) {
            mBinding.lyMeMain.navBar.setPadding(
                mBinding.lyMeMain.navBar.paddingLeft,
                statusBarHeight,
                mBinding.lyMeMain.navBar.paddingRight,
                mBinding.lyMeMain.navBar.paddingBottom
            )
        }

        // 观察用户信息 (统一数据源)
        mViewModel.userInfo.observe(viewLifecycleOwner) { userInfo ->
            userInfo?.let { applyUserInfo(it) }
        }

        // 观察草稿箱数量
        mViewModel.draftCount.observe(viewLifecycleOwner) { count ->
            mBinding.lyMeMain.tvDraftNum.text = count.toString()
        }
    }

    override fun onResume() {
        super.onResume()
        // 从其他页面返回时也刷新
        if (isVisible) {
            // Edge-to-edge is re-applied only when the fragment is visible, so a hidden fragment
            // does not overwrite the window styling that restoreStatusBar set.
            setupEdgeToEdge()
        }
        // This is the same cache-then-network order as updateUserInfo: cached fields appear at
        // once and the counts fill in when userInfo emits.
        refreshFromCache()
        mViewModel.loadUserInfo()
    }

    // ==================== 沉浸式边到边 ====================

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // The hidden flag changes only when the fragment is shown or hidden in place, so the
            // window styling is toggled together with the page.
            setupEdgeToEdge()
        } else {
            restoreStatusBar()
        }
    }

    override fun onDestroyView() {
        // 在 onDestroyView 中恢复状态栏
        restoreStatusBar()
        super.onDestroyView()
    }

    /**
     * 处理退出登录
     * 1. 立即清除本地 Session
     * 2. 立即跳转到登录页
     * 3. 后台发送服务端登出（失败不影响本地状态）
     */
    private fun handleLogout() {
        // 立即清除本地会话
        SessionManager.clearSession()
        // 立即跳转到登录页
        ARouter.getInstance()
            .build("/app/LoginActivity")
            .navigation()
        // The drawer is closed after navigation is requested; by then the session is already
        // cleared.
        mBinding.drawerLayout.closeDrawers()
        // 后台通知服务端登出（失败不影响）
        viewLifecycleOwner.lifecycleScope.launch {
            // Any exception is swallowed, so local logout never depends on the server. The
            // coroutine belongs to the view lifecycle scope and is cancelled along with it.
            try {
                authService.logout()
            } catch (e: Exception) {
                // 网络失败不影响本地登出状态
            }
        }
    }

    /**
     * 观察登录状态变化，登录后自动刷新 UI
     */
    private fun observeLoginState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection lasts until the view lifecycle scope is cancelled; each true emission
            // refreshes the UI and false is ignored.
            SessionManager.isLoggedInFlow.collect { isLoggedIn ->
                if (isLoggedIn) {
                    // 登录成功，刷新用户信息
                    updateUserInfo()
                }
            }
        }
    }

    /**
     * 从 SessionManager 缓存刷新基本信息，并请求最新数据
     */
    internal fun updateUserInfo() {
        // 立即从本地缓存填充基本信息
        refreshFromCache()
        // 同时发起网络请求获取最新数据
        mViewModel.loadUserInfo()
    }

    private fun refreshFromCache() {
        mBinding.lyMeMain.apply {
            // A blank or null nickname falls back to the user id; for example, userId 42 gives
            // "用户42".
            tvUsername.text = SessionManager.nickname?.takeIf { it.isNotBlank() }
                ?: "用户${SessionManager.userId}"
            tvUserId.text = "冰淇淋号：${SessionManager.userId ?: ""}"

            val avatarUrl = SessionManager.avatarUrl
            // One URL feeds two loads: a circle-cropped avatar and a header background blurred
            // with radius 20. With no URL, the default head image is shown and the header
            // background is removed from layout.
            if (!avatarUrl.isNullOrBlank()) {
                ivUserHead.load(CoilHelper.resolveImageUrl(avatarUrl)) {
                    transformations(CircleCropTransformation())
                }
                ivHeaderBackground.visibility = View.VISIBLE
                ivHeaderBackground.load(CoilHelper.resolveImageUrl(avatarUrl)) {
                    transformations(BlurTransformation(requireContext(), 20f))
                }
            } else {
                ivUserHead.setImageResource(R.drawable.img_default_head)
                ivHeaderBackground.visibility = View.GONE
            }

            val bio = SessionManager.bio
            // A blank or null bio shows the prompt text instead.
            userIntro.text = if (!bio.isNullOrBlank()) bio else "点击这里，填写简介"
        }
    }

    /**
     * 将 UserInfoResponse 中的数据应用到 UI
     */
    private fun applyUserInfo(info: UserInfoResponse) {
        // Stored before the views are touched so the likes dialog reads the same data that is
        // displayed.
        currentUserInfo = info
        mBinding.lyMeMain.apply {
            tvFocusNum.text = info.followingCount.toString()
            tvFansNum.text = info.followerCount.toString()
            tvLikeNum.text = info.likeCount.toString()
            tvPostNum.text = info.postCount.toString()
            tvCollectNum.text = info.collectionCount.toString()
            tvHistoryNum.text = info.historyCount.toString()

            // 更新个人简介
            val bio = info.bio
            userIntro.text = if (!bio.isNullOrBlank()) bio else "点击这里，填写简介"

            // 头像：仅在本地缓存没有头像时使用服务端头像
            if (!info.avatarUrl.isNullOrBlank() && SessionManager.avatarUrl.isNullOrBlank()) {
                ivUserHead.load(CoilHelper.resolveImageUrl(info.avatarUrl)) {
                    transformations(CircleCropTransformation())
                }
                ivHeaderBackground.visibility = View.VISIBLE
                ivHeaderBackground.load(CoilHelper.resolveImageUrl(info.avatarUrl)) {
                    transformations(BlurTransformation(requireContext(), 20f))
                }
            }
        }
    }

    // ==================== 弹窗 ====================

    private fun showLikesCollectionsDialog() {
        // Tapping before the first server response does nothing.
        val userInfo = currentUserInfo ?: return

        val dialogView = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_likes_collections, null)

        dialogView.findViewById<TextView>(R.id.tvDialogLikeNum).text =
            userInfo.likeCount.toString()
        // The dialog's second number is receivedFavoriteCount, not the collectionCount shown on
        // the page.
        dialogView.findViewById<TextView>(R.id.tvDialogCollectNum).text =
            userInfo.receivedFavoriteCount.toString()

        val dialog = AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .create()

        // The listener captures the dialog built just above, so confirm dismisses that same
        // instance.
        dialogView.findViewById<View>(R.id.btnConfirm).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    // ==================== 点击事件 ====================

    private fun setupClickListeners() {
        mBinding.lyMeMain.ivMenu.clickExt {
            mBinding.drawerLayout.openDrawer(GravityCompat.START)
        }

        // The avatar, username and intro all open the same profile editor.
        mBinding.lyMeMain.ivUserHead.clickExt {
            ARouter.getInstance()
                .build("/me/EditProfileActivity")
                .navigation()
        }

        mBinding.lyMeMain.tvUsername.clickExt {
            ARouter.getInstance()
                .build("/me/EditProfileActivity")
                .navigation()
        }

        mBinding.lyMeMain.userIntro.clickExt {
            ARouter.getInstance()
                .build("/me/EditProfileActivity")
                .navigation()
        }

        // The following and fans entries share one screen and differ only in the mode extra,
        // "following" or "all_followers".
        mBinding.lyMeMain.focusLayout.clickExt {
            ARouter.getInstance()
                .build("/me/FollowListActivity")
                .withString("mode", "following")
                .navigation()
        }
        mBinding.lyMeMain.fansLayout.clickExt {
            ARouter.getInstance()
                .build("/me/FollowListActivity")
                .withString("mode", "all_followers")
                .navigation()
        }
        mBinding.lyMeMain.likeLayout.clickExt {
            showLikesCollectionsDialog()
        }

        mBinding.lyMeMain.postLayout.clickExt {
            ARouter.getInstance()
                .build("/me/MyPostsActivity")
                .navigation()
        }

        mBinding.lyMeMain.collectLayout.clickExt {
            ARouter.getInstance()
                .build("/me/MyCollectionsActivity")
                .navigation()
        }

        mBinding.lyMeMain.historyLayout.clickExt {
            ARouter.getInstance()
                .build("/me/BrowseHistoryActivity")
                .navigation()
        }

        mBinding.lyMeMain.draftLayout.clickExt {
            ARouter.getInstance()
                .build("/me/DraftListActivity")
                .navigation()
        }

        mBinding.lyMeMain.settingLayout.clickExt {
            ARouter.getInstance()
                .build("/me/SettingsActivity")
                .navigation()
        }

        mBinding.lyMeMain.helpLayout.clickExt {
            ARouter.getInstance()
                .build("/me/HelpFeedbackActivity")
                .navigation()
        }

        mBinding.lyMeMain.aboutLayout.clickExt {
            ARouter.getInstance()
                .build("/me/AboutActivity")
                .navigation()
        }

        // The drawer closes for every item, including ones matched by neither branch.
        mBinding.navView.setNavigationItemSelectedListener { menuItem ->
            mBinding.drawerLayout.closeDrawers()
            when (menuItem.itemId) {
                R.id.navAdd -> {
                    // 添加好友
                    ARouter.getInstance()
                        .build("/me/SearchUserActivity")
                        .navigation()
                }
                R.id.navLogout -> handleLogout()
            }
            // 延迟取消选中
            mBinding.navView.post { menuItem.isChecked = false }
            true
        }
    }

    // ==================== 沉浸式状态栏 ====================

    private fun setupEdgeToEdge() {
        // 透明状态栏
        requireActivity().window.statusBarColor = Color.TRANSPARENT
        // 告诉系统我们自己管理 insets
        WindowCompat.setDecorFitsSystemWindows(requireActivity().window, false)
        // 浅色状态栏图标
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // A value of 0 under the LIGHT_STATUS_BARS mask clears that flag, which gives light
            // icons on the transparent bar.
            requireActivity().window.insetsController?.setSystemBarsAppearance(
                0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            )
        } else {
            // API 23-29: 清除 SYSTEM_UI_FLAG_LIGHT_STATUS_BAR 实现浅色图标
            @Suppress("DEPRECATION")
            requireActivity().window.decorView.systemUiVisibility =
                requireActivity().window.decorView.systemUiVisibility and
                        // ANDing with the inverted flag clears only that bit and keeps the other
                        // visibility flags.
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    private fun getStatusBarHeight(): Int {
        // Looks up the framework dimension by name; an id of 0 means it does not exist.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }

    /**
     * 恢复子页面（设置、编辑资料等）的状态栏为白底系统默认样式
     */
    private fun restoreStatusBar() {
        // 恢复系统默认 insets 行为
        WindowCompat.setDecorFitsSystemWindows(requireActivity().window, true)
        // 白色状态栏
        requireActivity().window.statusBarColor = Color.WHITE
        // 深色状态栏图标
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Passing the flag as both value and mask turns light-status-bar appearance on, so
            // dark icons show on the white bar.
            requireActivity().window.insetsController?.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            )
        } else {
            // API 23-29: 设置 SYSTEM_UI_FLAG_LIGHT_STATUS_BAR 实现深色图标
            @Suppress("DEPRECATION")
            requireActivity().window.decorView.systemUiVisibility =
                requireActivity().window.decorView.systemUiVisibility or
                        // ORing sets only the light-status-bar bit and leaves the other flags
                        // untouched.
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    /**
     * Left empty; data loading starts from onResume and the login-state collector instead.
     */
    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun onDestroy() {
        // Adds nothing beyond the superclass behaviour.
        super.onDestroy()
    }
}
