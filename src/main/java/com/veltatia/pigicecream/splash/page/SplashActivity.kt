/*
 * Shows the splash layout edge to edge for one second, then routes to the home screen through
 * ARouter and closes itself. The delayed jump is queued on a main-thread Handler that onDestroy
 * clears, so the jump only runs while the activity is still alive.
 */
package com.veltatia.pigicecream.splash.page

import com.alibaba.android.arouter.facade.annotation.Route
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.core.view.WindowCompat

import com.alibaba.android.arouter.launcher.ARouter
import com.veltatia.core.mvvm.BaseBVMActivity
import com.veltatia.pigicecream.R
import com.veltatia.pigicecream.databinding.ActivitySplashBinding
import com.veltatia.pigicecream.splash.viewmodel.SplashViewModel

@Route(path = "/app/SplashActivity")
class SplashActivity : BaseBVMActivity<ActivitySplashBinding, SplashViewModel>() {

    private val handler = Handler(Looper.getMainLooper())

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun createViewModel(): SplashViewModel {
        return SplashViewModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // 可以在这里设置全屏显示
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        
        // The delay is 1000 ms. Calling finish() after navigation removes the splash from the back
        // stack, so Back from home does not return here.
        handler.postDelayed({
             ARouter.getInstance().build("/app/HomeActivity").navigation()
             finish()
        }, 1000)
    }

    override fun onDestroy() {
        // Leaving within the delay (Back) opens nothing.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
