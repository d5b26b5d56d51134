/*
 * A callback that puts PostDetailActivity's follow button in the followed state.
 */
package com.veltatia.home.page

internal class FollowTrueAction(
    private val activity: PostDetailActivity
) : () -> Unit {
    override fun invoke() {
        activity.applyFollowButtonState(true)
    }
}
