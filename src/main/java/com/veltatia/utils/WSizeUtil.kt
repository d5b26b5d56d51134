/*
 * Converts dp to rounded pixels: 10 dp at density 1.5 gives 15.
 */
package com.veltatia.utils

import android.content.Context

object WSizeUtil {
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
