/*
 * Hosts a follower or following list whose content comes from FollowListFragment. initView reads
 * the intent's mode and userId, and mode also picks the toolbar title. initData passes both
 * unchanged to the fragment it places in the container.
 */
package com.veltatia.me.page

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.veltatia.core.mvvm.BaseBVMActivity
import com.veltatia.me.R
import com.veltatia.me.databinding.ActivityFollowListBinding
import com.veltatia.me.viewmodel.FollowListActivityViewModel

@Route(path = "/me/FollowListActivity")
class FollowListActivity : BaseBVMActivity<ActivityFollowListBinding, FollowListActivityViewModel>() {

    /**
     * Defaults to all_followers when the intent has no mode. A missing userId stays null and is
     * passed on as is.
     */
    private var mode: String = "all_followers"
    private var userId: String? = null

    override fun getLayoutId(): Int = R.layout.activity_follow_list
    override fun createViewModel(): FollowListActivityViewModel = FollowListActivityViewModel()

    override fun initView(savedInstanceState: Bundle?) {
        mode = intent.getStringExtra("mode") ?: "all_followers"
        userId = intent.getStringExtra("userId")

        // Any mode other than new_followers or following, the default included, gets the followers
        // title.
        val title = when (mode) {
            "new_followers" -> "新增关注"
            "following" -> "关注"
            else -> "粉丝"
        }
        setSupportActionBar(mBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        mBinding.tvTitle.text = title
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun initData() {
        val fragment = FollowListFragment.newInstance(mode, userId)
        // replace swaps out whatever the container holds instead of stacking another fragment.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, fragment)
            .commit()
    }
}
