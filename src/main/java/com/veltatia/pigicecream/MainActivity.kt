/*
 * Hosts the main tab fragments in one container and switches between them by showing and hiding,
 * never by replacing. Tab clicks reach invoke from the tab layout. switchFragment hides the
 * fragment cached for mViewModel.mCurrentTab, shows the target, then records the new index. The Me
 * tab needs a session: without one, invoke reverts the tab selection and opens the login screen,
 * and onResume returns to Home if the user is still logged out. Entering Me lifts the tab bar
 * above the navigation bar, leaving it undoes that, and exiting takes two back presses within
 * EXIT_INTERVAL.
 */
package com.veltatia.pigicecream

import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.alibaba.android.arouter.launcher.ARouter
import com.veltatia.core.mvvm.BaseBVMActivity
import com.veltatia.customwidget.TabBtnClickCallback
import com.veltatia.database.SessionManager
import com.veltatia.discovery.page.DiscoveryFragment
import com.veltatia.home.page.HomeFragment
import com.veltatia.me.page.MeFragment
import com.veltatia.message.page.MessageFragment
import com.veltatia.pigicecream.databinding.ActivityMainBinding

/**
 * Registered with ARouter under this path, so other code can open this screen by route string.
 */
@Route(path = "/app/HomeActivity")
class MainActivity : BaseBVMActivity<ActivityMainBinding, MainActivityViewModel>(), TabBtnClickCallback {

    /**
     * Assigned in initView before the tab listener is set, so every later switchFragment call
     * finds it initialized.
     */
    private lateinit var fragmentManager: FragmentManager
    /**
     * Set when the Me tab sends a logged-out user to login; onResume reads it once, clears it and
     * asks HomeFragment to reload.
     */
    private var isReturningFromLogin = false

    override fun createViewModel(): MainActivityViewModel {
        return MainActivityViewModel()
    }

    override fun initData() {
        super.initData()
        mViewModel.init()
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        fragmentManager = supportFragmentManager
        
        // On a fresh start all four fragments are added at once with only Home visible, so each
        // switch just toggles visibility and every fragment keeps its views and state.
        if (savedInstanceState == null) {
            fragmentCache[HOME_FRAGMENT_POSITION] = HomeFragment()
            fragmentCache[DISCOVERY_FRAGMENT_POSITION] = DiscoveryFragment()
            fragmentCache[MESSAGE_FRAGMENT_POSITION] = MessageFragment()
            fragmentCache[ME_FRAGMENT_POSITION] = MeFragment()
            val transaction = fragmentManager.beginTransaction()

            transaction.add(R.id.fragmentContainer, fragmentCache[HOME_FRAGMENT_POSITION]!!)
            transaction.add(R.id.fragmentContainer, fragmentCache[DISCOVERY_FRAGMENT_POSITION]!!).hide(fragmentCache[DISCOVERY_FRAGMENT_POSITION]!!)
            transaction.add(R.id.fragmentContainer, fragmentCache[MESSAGE_FRAGMENT_POSITION]!!).hide(fragmentCache[MESSAGE_FRAGMENT_POSITION]!!)
            transaction.add(R.id.fragmentContainer, fragmentCache[ME_FRAGMENT_POSITION]!!).hide(fragmentCache[ME_FRAGMENT_POSITION]!!)
            transaction.commit()
        } else {
            // Restore the cache from fragments recreated by the system
            supportFragmentManager.fragments.forEach { fragment ->
                when (fragment) {
                    is HomeFragment -> fragmentCache.put(HOME_FRAGMENT_POSITION, fragment)
                    is DiscoveryFragment -> fragmentCache.put(DISCOVERY_FRAGMENT_POSITION, fragment)
                    is MessageFragment -> fragmentCache.put(MESSAGE_FRAGMENT_POSITION, fragment)
                    is MeFragment -> fragmentCache.put(ME_FRAGMENT_POSITION, fragment)
                }
            }
        }

        // After this, every tab click arrives in invoke with the clicked position.
        mBinding.tabLayout.setClickListener(this)
    }

    override fun getLayoutId() = R.layout.activity_main

    override fun onResume() {
        super.onResume()
        // Resuming on Me with a session re-runs switchFragment on the same tab, which hides and
        // shows it in one transaction and reapplies the navigation-bar margin.
        if (mViewModel.mCurrentTab == ME_FRAGMENT_POSITION && SessionManager.isLoggedIn) {
            switchFragment(ME_FRAGMENT_POSITION)
        }
        else if (mViewModel.mCurrentTab == ME_FRAGMENT_POSITION && !SessionManager.isLoggedIn) {
            // Still on Me without a session: the pending flag is cleared so Home is not asked to
            // reload, and the bar, fragment and status bar all move to Home.
            isReturningFromLogin = false
            mBinding.tabLayout.setSelectedPosition(HOME_FRAGMENT_POSITION)
            switchFragment(HOME_FRAGMENT_POSITION)
            setStatusBarColor(ContextCompat.getColor(this, android.R.color.white))
        }

        // Checked after the tab branches, so a login opened from Home, Discovery or Message still
        // triggers the reload.
        if (isReturningFromLogin) {
            isReturningFromLogin = false
            notifyHomeFragmentLoginReturned()
        }
    }

    /**
     * Does nothing unless the cache holds a HomeFragment at the Home position.
     */
    private fun notifyHomeFragmentLoginReturned() {
        val fragment = fragmentCache[HOME_FRAGMENT_POSITION]
        if (fragment is HomeFragment) {
            fragment.setNeedsReload()
        }
    }

    /**
     * Clicking the tab already shown does nothing for the fragment tabs; the Me tab also re-checks
     * the session on every click.
     */
    override fun invoke(position: Int) {
        when (position) {
            HOME_FRAGMENT_POSITION -> if (mViewModel.mCurrentTab != position) {
                switchFragment(position)
                setStatusBarColor(ContextCompat.getColor(this, android.R.color.white))
            }
            DISCOVERY_FRAGMENT_POSITION -> if (mViewModel.mCurrentTab != position) {
                switchFragment(position)
                setStatusBarColor(ContextCompat.getColor(this, android.R.color.white))
            }
            // Position 2 has no fragment: it opens the post-creation screen only when
            // checkLoginAndPrompt returns true, and never changes mCurrentTab.
            2 -> {
                if (!SessionManager.checkLoginAndPrompt()) {
                    return
                }
                ARouter.getInstance().build("/create/CreatePostActivity").navigation()
            }
            MESSAGE_FRAGMENT_POSITION -> if (mViewModel.mCurrentTab != position) {
                switchFragment(position)
                setStatusBarColor(ContextCompat.getColor(this, android.R.color.white))
            }
            ME_FRAGMENT_POSITION -> {
                // Without a session the tab bar is set back to the tab still on screen, so the
                // highlight does not move to Me before login.
                if (!SessionManager.isLoggedIn) {
                    mBinding.tabLayout.setSelectedPosition(mViewModel.mCurrentTab)
                    isReturningFromLogin = true
                    ARouter.getInstance().build("/app/LoginActivity").navigation()
                } else if (mViewModel.mCurrentTab != position) {
                    switchFragment(position)
                }
            }
        }
    }

    /**
     * Does nothing if targetPosition has no cached fragment. Example: from Me (4) to Discovery
     * (1), insets, status bar and margin are reset, fragment 4 is hidden, 1 is shown, then
     * mCurrentTab becomes 1.
     */
    private fun switchFragment(targetPosition: Int) {
        val currentFragment = fragmentCache[mViewModel.mCurrentTab]
        val targetFragment = fragmentCache[targetPosition]

        if (targetFragment != null) {
            // Leaving Me restores system-window insets, the white status bar and a zero tab margin.
            if (mViewModel.mCurrentTab == ME_FRAGMENT_POSITION && targetPosition != ME_FRAGMENT_POSITION) {
                androidx.core.view.WindowCompat.setDecorFitsSystemWindows(window, true)
                setStatusBarColor(ContextCompat.getColor(this, android.R.color.white))
                resetTabLayoutBottomMargin()
            }

            if (targetPosition == ME_FRAGMENT_POSITION) {
                adjustTabLayoutForEdgeToEdge()
            }

            val transaction = fragmentManager.beginTransaction()

            currentFragment?.let {
                transaction.hide(it)
            }

            transaction.show(targetFragment)

            // commitNow applies the hide and show at once, so visible fragments already match the
            // index stored on the next line.
            transaction.commitNow()

            mViewModel.mCurrentTab = targetPosition
        }
    }

    /**
     * Looks up the platform dimen by name; getIdentifier returns 0 when it is absent, giving a
     * height of 0 so no margin is applied.
     */
    private fun getNavigationBarHeight(): Int {
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }
    /**
     * A navigation bar height of 126 px gives the tab bar a bottom margin of 126 px; a height of 0
     * leaves the layout as is.
     */
    private fun adjustTabLayoutForEdgeToEdge() {
        val navigationBarHeight = getNavigationBarHeight()
        if (navigationBarHeight > 0) {
            val params = mBinding.tabLayout.layoutParams as? androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
            params?.bottomMargin = navigationBarHeight
            mBinding.tabLayout.layoutParams = params
        }
    }

    /**
     * When the margin is already 0 the params are not reassigned, avoiding a needless relayout.
     */
    private fun resetTabLayoutBottomMargin() {
        val params = mBinding.tabLayout.layoutParams as? androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
        if (params?.bottomMargin != 0) {
            params?.bottomMargin = 0
            mBinding.tabLayout.layoutParams = params
        }
    }

    companion object {
        /**
         * Positions as reported by the tab layout; 2 is missing because that slot opens the
         * create-post screen instead of a fragment.
         */
        private const val HOME_FRAGMENT_POSITION = 0
        private const val DISCOVERY_FRAGMENT_POSITION = 1
        private const val MESSAGE_FRAGMENT_POSITION = 3
        private const val ME_FRAGMENT_POSITION = 4
        const val TAG = "MainActivity"
        /**
         * Window in milliseconds between two back presses that counts as a request to exit.
         */
        private const val EXIT_INTERVAL = 2000L
    }


    /**
     * Starts at 0, so the first press is always far outside the window and only shows the toast.
     */
    private var lastBackPressTime = 0L

    /**
     * Keyed by tab position and filled in initView on both the fresh and the restored path.
     */
    private val fragmentCache: MutableMap<Int, Fragment> = mutableMapOf()

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Example: a press at 10000 stores it and shows the toast; a press at 11500 is 1500 ms
        // later, under 2000, so the default back handling runs.
        val currentTime = System.currentTimeMillis()
        
        if (currentTime - lastBackPressTime < EXIT_INTERVAL) {
            super.onBackPressed()
        } else {
            lastBackPressTime = currentTime
            android.widget.Toast.makeText(this, "再按一次退出应用", android.widget.Toast.LENGTH_SHORT).show()
        }
    }
}
