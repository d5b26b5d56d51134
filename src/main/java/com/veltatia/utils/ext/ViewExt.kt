/*
 * Click helpers that drop repeat taps closer than 500 ms, and a null-or-blank check.
 */
package com.veltatia.utils.ext

import android.os.SystemClock
import android.view.View

private const val CLICK_INTERVAL = 500L

/** A click listener that ignores a second tap within [CLICK_INTERVAL] ms. */
fun View.clickExt(action: (View) -> Unit) {
    // Starting at minus the interval lets the first tap through, since elapsedRealtime is never
    // negative.
    var lastClickTime = -CLICK_INTERVAL
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime >= CLICK_INTERVAL) {
            lastClickTime = now
            action(it)
        }
    }
}

@JvmName("clickExtOn")
fun clickExt(view: View, action: (View) -> Unit) = view.clickExt(action)

fun String?.isNotNullOrBlank(): Boolean = !isNullOrBlank()
