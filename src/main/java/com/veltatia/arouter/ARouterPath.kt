/*
 * Holds the route path strings shared across modules, so the path a screen registers under and the
 * path a navigation call asks for come from one constant. Each value has a leading slash and two
 * segments, and the constants are grouped under the module heading above them. No two constants
 * here share a value.
 */
package com.veltatia.arouter

/**
 * 路由路径常量
 */
object ARouterPath {

    // ==================== App 模块 ====================
    const val ACTIVITY_SPLASH = "/app/SplashActivity"
    const val ACTIVITY_LOGIN = "/app/LoginActivity"
    /**
     * The value targets HomeActivity even though the constant says MAIN; callers get whatever
     * string is here.
     */
    const val ACTIVITY_MAIN = "/app/HomeActivity"
    const val ACTIVITY_DEV_TEST = "/app/TestActivity"

    // ==================== Discovery 模块 ====================
    const val FRAGMENT_POST_LIST = "/home/PostListFragment"
    /**
     * These routes sit under the Discovery heading but start with /home, which ARouter uses as the
     * route group by default. Only FRAGMENT_DISCOVERY uses /discovery.
     */
    const val FRAGMENT_FILTER = "/home/FilterFragment"
    const val FRAGMENT_DISCOVERY = "/discovery/DiscoveryFragment"
    const val ACTIVITY_POST_DETAIL = "/home/PostDetailActivity"
    const val ACTIVITY_TAG_POSTS = "/home/TagPostsActivity"
    const val ACTIVITY_SEARCH = "/home/SearchActivity"
    const val ACTIVITY_IMAGE_PREVIEW = "/home/ImagePreviewActivity"

    // ==================== Create 模块 ====================
    const val ACTIVITY_CUSTOM_IMAGE_PICKER = "/create/CustomImagePickerActivity"
    /**
     * Both create routes share the /create first segment, so they fall in one group.
     */
    const val ACTIVITY_CREATE_POST = "/create/CreatePostActivity"

    // ==================== Message 模块 ====================
    const val ACTIVITY_CHAT = "/message/ChatActivity"
    const val ACTIVITY_NOTIFICATION_HOST = "/message/NotificationHostActivity"

    // ==================== Me 模块 ====================
    const val ACTIVITY_USER_PROFILE = "/me/UserProfileActivity"
    /**
     * Every route in this section starts with /me, so all of them land in the same default group.
     */
    const val ACTIVITY_MY_POSTS = "/me/MyPostsActivity"
    const val ACTIVITY_MY_COLLECTIONS = "/me/MyCollectionsActivity"
    const val ACTIVITY_EDIT_PROFILE = "/me/EditProfileActivity"
    const val ACTIVITY_SETTINGS = "/me/SettingsActivity"
    const val ACTIVITY_DRAFT_LIST = "/me/DraftListActivity"
    const val ACTIVITY_BROWSE_HISTORY = "/me/BrowseHistoryActivity"
    const val ACTIVITY_SEARCH_USER = "/me/SearchUserActivity"
    const val ACTIVITY_FOLLOW_LIST = "/me/FollowListActivity"
    const val ACTIVITY_ABOUT = "/me/AboutActivity"
    const val ACTIVITY_ACCOUNT_SECURITY = "/me/AccountSecurityActivity"
    const val ACTIVITY_HELP_FEEDBACK = "/me/HelpFeedbackActivity"
    const val ACTIVITY_USER_AGREEMENT = "/me/UserAgreementActivity"
    const val ACTIVITY_PRIVACY_POLICY = "/me/PrivacyPolicyActivity"
}
