package com.veltatia.testsupport

import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter
import com.veltatia.arouter.ARouterHelper
import com.veltatia.utils.AppUtils
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric makes a new Application for every test while ARouter keeps its statics: start the
 * router again on this test's Application, as WApplication did on the first.
 */
fun restartRouter() {
    ARouter.openDebug()
    ARouter.getInstance().destroy()
    ARouterHelper.initARouter(AppUtils.app)
}

/** Runs the main looper until [done] holds (network replies arrive on other threads). */
fun waitFor(timeoutMs: Long = 15_000, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < deadline) { "timed out; latest toast: ${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()}" }
        Thread.sleep(20)
    }
}

/** Taps [view] as a person would: clickExt ignores a second tap within half a second. */
fun tap(view: android.view.View) {
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600))
    view.performClick()
}
