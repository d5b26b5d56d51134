/*
 * Hosts one notification page and picks the comment or the like fragment from the "type" intent
 * extra. initView reads the extra into the type field and sets the toolbar title, and initData
 * places the chosen fragment into fragmentContainer. Because both steps read the shared type
 * field, the comment page appears only if initView has already stored the extra. Any value other
 * than "comment", including a missing extra, gives the likes page.
 */
package com.veltatia.message.page

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.veltatia.arouter.ARouterPath
import com.veltatia.core.mvvm.BaseBVMActivity
import com.veltatia.message.R
import com.veltatia.message.databinding.ActivityNotificationHostBinding
import com.veltatia.message.viewmodel.NotificationHostViewModel

/**
 * 通知宿主页 — 根据 type 参数加载 LikeNotificationFragment 或 CommentNotificationFragment
 */
@Route(path = ARouterPath.ACTIVITY_NOTIFICATION_HOST)
class NotificationHostActivity :
    BaseBVMActivity<ActivityNotificationHostBinding, NotificationHostViewModel>() {

    companion object {
        const val EXTRA_TYPE = "type"   // "like" 或 "comment"
    }

    /**
     * Stays "like" until initView reads the intent.
     */
    private var type: String = "like"

    override fun getLayoutId(): Int = R.layout.activity_notification_host

    override fun createViewModel(): NotificationHostViewModel =
        NotificationHostViewModel()

    override fun initView(savedInstanceState: Bundle?) {
        // Only an exact "comment" selects the comment page; a value such as "mention" gets the
        // "赞和收藏" title and the like fragment.
        type = intent.getStringExtra(EXTRA_TYPE) ?: "like"
        val title = if (type == "comment") "评论和@" else "赞和收藏"

        setSupportActionBar(mBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The action bar's own title is hidden because the title is shown in tvTitle instead.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        mBinding.tvTitle.text = title
    }

    override fun onSupportNavigateUp(): Boolean {
        // The up arrow simply finishes this activity and does not navigate to a parent activity.
        finish()
        return true
    }

    override fun initData() {
        val fragment: Fragment = if (type == "comment") {
            CommentNotificationFragment()
        } else {
            LikeNotificationFragment()
        }
        // replace removes any fragment already in the container before adding the new one.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, fragment)
            .commit()
    }
}
