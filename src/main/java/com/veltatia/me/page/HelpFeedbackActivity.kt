/*
 * Help and feedback screen, opened by its route path and set up by the base activity.
 */
package com.veltatia.me.page

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.veltatia.core.mvvm.BaseBVMActivity
import com.veltatia.me.R
import com.veltatia.me.databinding.ActivityHelpFeedbackBinding
import com.veltatia.me.viewmodel.HelpFeedbackViewModel

/**
 * 帮助与反馈页面
 */
@Route(path = "/me/HelpFeedbackActivity")
class HelpFeedbackActivity : BaseBVMActivity<ActivityHelpFeedbackBinding, HelpFeedbackViewModel>() {

    override fun getLayoutId(): Int = R.layout.activity_help_feedback

    override fun createViewModel(): HelpFeedbackViewModel = HelpFeedbackViewModel()

    override fun initView(savedInstanceState: Bundle?) {
        // The layout's toolbar becomes the action bar so it can show the up arrow; its default
        // title is hidden.
        setSupportActionBar(mBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    /**
     * Up closes this screen rather than opening a parent activity.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
