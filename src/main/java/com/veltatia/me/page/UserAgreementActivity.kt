/*
 * Shows the user agreement screen, reachable through its ARouter path. The base activity supplies
 * the binding and view model, initView installs the layout's toolbar as the action bar with an up
 * arrow but no title, and pressing up finishes the activity.
 */
package com.veltatia.me.page

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.veltatia.core.mvvm.BaseBVMActivity
import com.veltatia.me.R
import com.veltatia.me.databinding.ActivityUserAgreementBinding
import com.veltatia.me.viewmodel.UserAgreementViewModel

/**
 * 用户协议页面
 */
@Route(path = "/me/UserAgreementActivity")
class UserAgreementActivity : BaseBVMActivity<ActivityUserAgreementBinding, UserAgreementViewModel>() {
    override fun getLayoutId(): Int = R.layout.activity_user_agreement

    override fun createViewModel(): UserAgreementViewModel = UserAgreementViewModel()

    override fun initView(savedInstanceState: android.os.Bundle?) {
        // 设置 Toolbar
        setSupportActionBar(mBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    override fun initData() {
    }

    /**
     * Returning true tells the framework the up press was handled after finish().
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
