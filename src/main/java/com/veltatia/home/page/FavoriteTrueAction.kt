/*
 * A callback that sets the favorite UI back to favorited and shows a short toast saying that
 * unfavoriting failed.
 */
package com.veltatia.home.page

import android.widget.Toast

internal class FavoriteTrueAction(private val activity: PostDetailActivity) : () -> Unit {
    override fun invoke() {
        // 恢复为已收藏状态
        activity.updateFavoriteState(true)
        Toast.makeText(activity, "取消收藏失败", Toast.LENGTH_SHORT).show()
    }
}
