/*
 * A callback that puts PostDetailActivity's follow button in the not-followed state.
 */
package com.veltatia.home.page

internal class FollowFalseAction(
    private val activity: PostDetailActivity
) : () -> Unit {
    override fun invoke() {
        activity.applyFollowButtonState(false)
    }
}
