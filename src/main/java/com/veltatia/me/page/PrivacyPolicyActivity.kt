/*
 * Shows a static privacy policy screen with a toolbar whose up arrow closes it. The view model is
 * created, but initData observes and loads nothing.
 */
package com.veltatia.me.page

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.veltatia.core.mvvm.BaseBVMActivity
import com.veltatia.me.R
import com.veltatia.me.databinding.ActivityPrivacyPolicyBinding
import com.veltatia.me.viewmodel.PrivacyPolicyViewModel

@Route(path = "/me/PrivacyPolicyActivity")
class PrivacyPolicyActivity : BaseBVMActivity<ActivityPrivacyPolicyBinding, PrivacyPolicyViewModel>() {

    override fun getLayoutId(): Int = R.layout.activity_privacy_policy

    override fun createViewModel(): PrivacyPolicyViewModel = PrivacyPolicyViewModel()

    override fun initView(savedInstanceState: Bundle?) {
        setSupportActionBar(mBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    /**
     * Closes the screen and returns true to report that the up action was handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun initData() {
    }
}
