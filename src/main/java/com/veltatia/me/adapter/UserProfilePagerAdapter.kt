/*
 * Feeds a two-page pager of post lists for one user.
 */
package com.veltatia.me.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.veltatia.me.page.UserProfilePostListFragment

/**
 * 用户主页的两页：0 帖子，1 收藏
 */
class UserProfilePagerAdapter(activity: FragmentActivity, private val userId: String) :
    FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = 2

    /**
     * Position 0 asks for the user's posts; any other position asks for favourites.
     */
    override fun createFragment(position: Int): Fragment =
        UserProfilePostListFragment.newInstance(userId, if (position == 0) "posts" else "favorites")
}
