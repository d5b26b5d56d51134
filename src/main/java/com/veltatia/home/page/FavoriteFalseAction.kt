/*
 * A callback that sets the favorite UI back to not favorited and shows a short toast saying that
 * favoriting failed.
 */
package com.veltatia.home.page

import android.widget.Toast

internal class FavoriteFalseAction(private val activity: PostDetailActivity) : () -> Unit {
    override fun invoke() {
        // 恢复为未收藏状态
        activity.updateFavoriteState(false)
        Toast.makeText(activity, "收藏失败", Toast.LENGTH_SHORT).show()
    }
}
