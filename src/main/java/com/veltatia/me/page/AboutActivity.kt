/*
 * Shows an about screen. initView makes the toolbar the action bar with an up arrow and no title,
 * then reads the app's own version name and code from the package manager and writes them into
 * three text views. Each lookup falls back to a fixed default if it throws.
 */
package com.veltatia.me.page

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.veltatia.core.mvvm.BaseBVMActivity
import com.veltatia.me.R
import com.veltatia.me.databinding.ActivityAboutBinding
import com.veltatia.me.viewmodel.AboutViewModel

@Route(path = "/me/AboutActivity")
class AboutActivity : BaseBVMActivity<ActivityAboutBinding, AboutViewModel>() {

    override fun getLayoutId(): Int = R.layout.activity_about

    override fun createViewModel(): AboutViewModel = AboutViewModel()

    override fun initView(savedInstanceState: Bundle?) {
        setSupportActionBar(mBinding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
        val versionName = getAppVersionName()
        val versionCode = getAppVersionCode()
        // The version name appears twice, once with a prefix in the header and once on its own,
        // next to the numeric code.
        mBinding.tvVersion.text = "版本 $versionName"
        mBinding.tvVersionName.text = versionName
        mBinding.tvVersionCode.text = versionCode.toString()
    }


    override fun initData() {
    }

    /**
     * The up arrow just finishes this activity and returns true to mark the event handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun getAppVersionName(): String {
        return try {
            // A null versionName and an exception both give "1.0.0".
            packageManager.getPackageInfo(packageName, 0).versionName ?: "1.0.0"
        } catch (e: Exception) {
            "1.0.0"
        }
    }

    private fun getAppVersionCode(): Long {
        return try {
            packageManager.getPackageInfo(packageName, 0).longVersionCode
        } catch (e: Exception) {
            // On failure the code view shows "1".
            1L
        }
    }
}
