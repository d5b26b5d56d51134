/*
 * A stateless singleton callback that takes a user id and navigates through ARouter to the user
 * profile route, passing the id as a string extra.
 */
package com.veltatia.home.page

import com.alibaba.android.arouter.launcher.ARouter

internal object OpenUserProfileAction : (Long) -> Unit {
    override fun invoke(userId: Long) {
        ARouter.getInstance()
            .build("/me/UserProfileActivity")
            .withString("extra_user_id", userId.toString())
            .navigation()
    }
}
