/*
 * A settings screen with follow-list and fan-list privacy switches, a cache size display with a
 * clear action, and links to other pages. The switches start from the SessionManager values in
 * initView, then follow the view model's LiveData once loadPrivacySettings runs. Cache size is
 * computed on the calling thread by recursively summing the internal and external cache
 * directories. Clearing deletes their contents and measures again. View model errors and success
 * messages appear as short toasts.
 */
package com.veltatia.me.page

import android.os.Bundle
import android.widget.Toast
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.veltatia.core.mvvm.BaseBVMActivity
import com.veltatia.database.SessionManager
import com.veltatia.me.R
import com.veltatia.me.databinding.ActivitySettingsBinding
import com.veltatia.me.viewmodel.SettingsViewModel
import com.veltatia.utils.ext.clickExt
import java.io.File

/**
 * 设置页 Activity
 */
@Route(path = "/me/SettingsActivity")
class SettingsActivity : BaseBVMActivity<ActivitySettingsBinding, SettingsViewModel>() {

    override fun getLayoutId(): Int = R.layout.activity_settings

    override fun createViewModel(): SettingsViewModel = SettingsViewModel()

    override fun initView(savedInstanceState: Bundle?) {
        setSupportActionBar(mBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        initCacheSize()
        setupClickListeners()
        setupPrivacySwitches()
    }

    /**
     * The toolbar up arrow closes the screen; returning true marks the navigation as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun initData() {
        mViewModel.followingVisibility.observe(this) { open ->
            mBinding.switchFollowList.isChecked = open
        }
        mViewModel.followerVisibility.observe(this) { open ->
            mBinding.switchFansList.isChecked = open
        }
        mViewModel.error.observe(this) { msg ->
            msg?.let { toast(it) }
        }
        mViewModel.successMessage.observe(this) { msg ->
            msg?.let { toast(it) }
        }
        // Called after the observers are attached, so any values it posts replace the
        // SessionManager-based switch states set in initView.
        mViewModel.loadPrivacySettings()
    }

    // ============================================================
    // Privacy Switches
    // ============================================================

    private fun setupPrivacySwitches() {
        // Any non-zero stored value counts as visible (for example 1 means checked); only 0
        // unchecks the switch.
        mBinding.switchFollowList.isChecked = (SessionManager.followingVisibility != 0)
        mBinding.switchFansList.isChecked = (SessionManager.followerVisibility != 0)

        // The switch's checked state at click time is sent to the view model; the observers in
        // initData may later set it to whatever value the view model posts.
        mBinding.switchFollowList.clickExt {
            mViewModel.updateFollowingVisibility(mBinding.switchFollowList.isChecked)
        }

        mBinding.switchFansList.clickExt {
            mViewModel.updateFollowerVisibility(mBinding.switchFansList.isChecked)
        }
    }

    // ============================================================
    // 缓存管理
    // ============================================================

    private fun initCacheSize() {
        val size = getCacheSize()
        mBinding.tvCacheSize.text = formatSize(size)
    }

    private fun setupClickListeners() {
        mBinding.accountSecurityLayout.clickExt {
            ARouter.getInstance().build("/me/AccountSecurityActivity").navigation()
        }

        mBinding.clearCacheLayout.clickExt {
            clearCache()
        }

        mBinding.userAgreementLayout.clickExt {
            ARouter.getInstance().build("/me/UserAgreementActivity").navigation()
        }

        mBinding.privacyPolicyLayout.clickExt {
            ARouter.getInstance().build("/me/PrivacyPolicyActivity").navigation()
        }
    }

    /**
     * A null directory is skipped; externalCacheDir is null when shared storage is unavailable.
     */
    private fun getCacheSize(): Long {
        var size = 0L
        cacheDir?.let { size += getDirSize(it) }
        externalCacheDir?.let { size += getDirSize(it) }
        return size
    }

    private fun getDirSize(dir: File): Long {
        var size = 0L
        // If listFiles returns null, for an unreadable path or a non-directory, that path adds 0.
        // Directory entries add only the sizes of their contents.
        dir.listFiles()?.forEach { file ->
            size += if (file.isDirectory) getDirSize(file) else file.length()
        }
        return size
    }

    /**
     * Examples: 1023 gives "1023 B", 1536 gives "1.5 KB", 5242880 gives "5.0 MB". String.format
     * uses the default locale, so the decimal separator can be a comma.
     */
    private fun formatSize(bytes: Long): String {
        return when {
            bytes < 1024 -> "$bytes B"
            bytes < 1024 * 1024 -> String.format("%.1f KB", bytes / 1024.0)
            else -> String.format("%.1f MB", bytes / (1024.0 * 1024))
        }
    }

    /**
     * freedSize is the size measured just before each directory is emptied. The displayed size is
     * then recomputed from whatever files remain.
     */
    private fun clearCache() {
        var freedSize = 0L
        cacheDir?.let {
            freedSize += getDirSize(it)
            deleteDirContents(it)
        }
        externalCacheDir?.let {
            freedSize += getDirSize(it)
            deleteDirContents(it)
        }
        mBinding.tvCacheSize.text = formatSize(getCacheSize())
        toast("已清除 ${formatSize(freedSize)}")
    }

    /**
     * Children are removed before the entry itself because File.delete fails on a non-empty
     * directory. The top directory passed in is kept.
     */
    private fun deleteDirContents(dir: File) {
        dir.listFiles()?.forEach { file ->
            if (file.isDirectory) deleteDirContents(file)
            file.delete()
        }
    }

    private fun toast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }
}
