/*
 * Keeps the signed-in user's session and profile fields in one private SharedPreferences file, and
 * each property reads or writes its key on every access. init must run before anything else: it
 * opens the file and seeds isLoggedInFlow from the stored login flag. saveSession and clearSession
 * change the core keys in one edit each and then update the flow. Bio, email, gender and the two
 * visibility settings use keys suffixed with the current userId, so each user keeps separate
 * values.
 */
package com.veltatia.database

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import androidx.core.content.edit
import com.veltatia.utils.AppUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object SessionManager {
    private const val PREFS_NAME = "user_session"
    private const val KEY_USER_ID = "user_id"
    private const val KEY_TOKEN = "token"
    private const val KEY_REFRESH_TOKEN = "refresh_token"
    private const val KEY_TOKEN_EXPIRY = "token_expiry"
    private const val KEY_IS_LOGGED_IN = "is_logged_in"
    private const val KEY_PHONE_NUMBER = "phone_number"
    private const val KEY_NICKNAME = "nickname"
    private const val KEY_USERNAME = "username"
    private const val KEY_ROLE = "role"
    private const val KEY_AVATAR_URL = "avatar_url"

    // 将动态键名作为只读属性
    private val KEY_BIO: String get() = "bio_${userId ?: ""}"
    /**
     * Like KEY_BIO, these getters rebuild the key from userId on every access, so after userId
     * changes the same property reads another user's stored value.
     */
    private val KEY_EMAIL: String get() = "email_${userId ?: ""}"
    private val KEY_GENDER: String get() = "gender_${userId ?: ""}"
    /**
     * Not suffixed by userId and not removed by clearSession, so this timestamp is shared by every
     * account on the device.
     */
    private const val KEY_LAST_VIEW_FOLLOWERS_AT = "last_view_followers_at"
    private val KEY_FOLLOWING_VISIBILITY: String get() = "following_visibility_${userId ?: ""}"
    private val KEY_FOLLOWER_VISIBILITY: String get() = "follower_visibility_${userId ?: ""}"
    private const val KEY_LAST_LOGIN_TIME = "last_login_time"

    /**
     * Held only in memory, so throttling restarts with the process; starting at 0 lets the first
     * prompt show.
     */
    private var lastPromptTime: Long = 0
    private const val PROMPT_INTERVAL = 2000L // 设置提示间隔为2秒

    /**
     * Mirrors the stored login flag but is changed only by init, saveSession and clearSession, so
     * setting token or userId directly does not notify collectors.
     */
    private val _isLoggedInFlow = MutableStateFlow(false)
    val isLoggedInFlow: StateFlow<Boolean> = _isLoggedInFlow.asStateFlow()

    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Seeds the flow from disk so collectors see a login that survived a process restart.
        _isLoggedInFlow.value = prefs.getBoolean(KEY_IS_LOGGED_IN, false)
    }

    // 获取用户ID
    var userId: String?
        get() = prefs.getString(KEY_USER_ID, null)
        set(value) = prefs.edit { putString(KEY_USER_ID, value) }

    // 获取认证Token
    var token: String?
        get() = prefs.getString(KEY_TOKEN, null)
        set(value) = prefs.edit { putString(KEY_TOKEN, value) }
    
    // 获取刷新Token
    var refreshToken: String?
        get() = prefs.getString(KEY_REFRESH_TOKEN, null)
        set(value) = prefs.edit { putString(KEY_REFRESH_TOKEN, value) }
        
    // 获取Token过期时间
    var tokenExpiry: Long
        get() = prefs.getLong(KEY_TOKEN_EXPIRY, 0)
           set(value) = prefs.edit { putLong(KEY_TOKEN_EXPIRY, value) }

    // 检查用户是否已登录
    val isLoggedIn: Boolean
        get() = prefs.getBoolean(KEY_IS_LOGGED_IN, false)
        
    // 获取手机号
    var phoneNumber: String?
        get() = prefs.getString(KEY_PHONE_NUMBER, null)
        set(value) = prefs.edit { putString(KEY_PHONE_NUMBER, value) }
        
    // 获取昵称
    var nickname: String?
        get() = prefs.getString(KEY_NICKNAME, null)
        set(value) = prefs.edit { putString(KEY_NICKNAME, value) }

    // 获取用户名
    var username: String?
        get() = prefs.getString(KEY_USERNAME, null)
        set(value) = prefs.edit { putString(KEY_USERNAME, value) }

    // 获取用户角色
    var role: String?
        get() = prefs.getString(KEY_ROLE, null)
        set(value) = prefs.edit { putString(KEY_ROLE, value) }
        
    // 获取头像URL
    var avatarUrl: String?
        get() = prefs.getString(KEY_AVATAR_URL, null)
        set(value) = prefs.edit { putString(KEY_AVATAR_URL, value) }
        
    // 获取个性签名（每个用户独立保存）
    var bio: String?
        get() = prefs.getString(KEY_BIO, null)
        set(value) = prefs.edit { putString(KEY_BIO, value) }
    
    // 获取用户邮箱
    var email: String?
        get() = prefs.getString(KEY_EMAIL, null)
        set(value) = prefs.edit { putString(KEY_EMAIL, value) }
    
    // 获取用户性别
    var gender: Int
        get() = prefs.getInt(KEY_GENDER, 0)
        set(value) = prefs.edit { putInt(KEY_GENDER, value) }

    var lastViewFollowersAt: Long
        get() = prefs.getLong(KEY_LAST_VIEW_FOLLOWERS_AT, 0L)
        set(value) = prefs.edit { putLong(KEY_LAST_VIEW_FOLLOWERS_AT, value) }

    // 获取关注可见性设置
    var followingVisibility: Int
        get() = prefs.getInt(KEY_FOLLOWING_VISIBILITY, 1)
        set(value) = prefs.edit { putInt(KEY_FOLLOWING_VISIBILITY, value) }

    // 获取被关注可见性设置
    var followerVisibility: Int
        get() = prefs.getInt(KEY_FOLLOWER_VISIBILITY, 1)
        set(value) = prefs.edit { putInt(KEY_FOLLOWER_VISIBILITY, value) }

    // 获取最后登录时间
    var lastLoginTime: Long
        get() = prefs.getLong(KEY_LAST_LOGIN_TIME, 0)
        set(value) = prefs.edit { putLong(KEY_LAST_LOGIN_TIME, value) }

    /**
     * The toast shows only when more than PROMPT_INTERVAL has passed since the last one. Example:
     * calls at 1000 and 2500 ms differ by 1500, so only the first shows, and a call at 3001 ms
     * shows again. A call exactly 2000 ms later is still suppressed.
     */
    fun checkLoginAndPrompt(): Boolean {
        return if (!isLoggedIn) {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastPromptTime > PROMPT_INTERVAL) {
                lastPromptTime = currentTime
                Toast.makeText(AppUtils.app, "登录体验更多哟~", Toast.LENGTH_SHORT).show()
            }
            false
        } else {
            true
        }
    }

    fun saveSession(
        userId: String,
        token: String,
        refreshToken: String,
        expiresIn: Long,
        username: String? = null,
        role: String? = null,
        nickname: String? = null,
        avatarUrl: String? = null,
        phoneNumber: String? = null
    ) {
        // The writes are applied together in one edit; putString with null removes the key, so
        // omitted optional fields erase the previous account's values.
        prefs.edit {
            putString(KEY_USER_ID, userId)
            putString(KEY_TOKEN, token)
            putString(KEY_REFRESH_TOKEN, refreshToken)
            // Turns the lifetime in seconds into an absolute epoch time in ms: expiresIn 3600 at
            // now 1,000,000 stores 4,600,000.
            putLong(KEY_TOKEN_EXPIRY, System.currentTimeMillis() + expiresIn * 1000)
            putBoolean(KEY_IS_LOGGED_IN, true)
            putString(KEY_USERNAME, username)
            putString(KEY_ROLE, role)
            putString(KEY_NICKNAME, nickname)
            putString(KEY_AVATAR_URL, avatarUrl)
            putString(KEY_PHONE_NUMBER, phoneNumber)
            putLong(KEY_LAST_LOGIN_TIME, System.currentTimeMillis())
        }
        // Set after the edit, so a collector reacting to true already finds the new token and user
        // ID.
        _isLoggedInFlow.value = true
    }

    /**
     * lastViewFollowersAt and lastLoginTime are also left in place; a user who logs back in with
     * the same ID sees their per-user settings again.
     */
    fun clearSession() {
        prefs.edit {
            remove(KEY_USER_ID)
            remove(KEY_TOKEN)
            remove(KEY_REFRESH_TOKEN)
            remove(KEY_TOKEN_EXPIRY)
            remove(KEY_IS_LOGGED_IN)
            remove(KEY_PHONE_NUMBER)
            remove(KEY_NICKNAME)
            remove(KEY_USERNAME)
            remove(KEY_ROLE)
            remove(KEY_AVATAR_URL)
            // 保留当前用户的 bio_、email_、gender_、following_visibility_、follower_visibility_ 键，不做移除
        }
        _isLoggedInFlow.value = false
    }

    // 检查Token是否有效
    fun isTokenValid(): Boolean {
        // An unset expiry defaults to 0, which is always in the past, so the check fails without a
        // saved session.
        return !token.isNullOrEmpty() && tokenExpiry > System.currentTimeMillis()
    }

    // 获取认证头
    fun getAuthorizationHeader(): String? {
        // Returns null when no token is stored; expiry is not checked here, only in isTokenValid.
        return token?.let { "Bearer $it" }
    }

    // 更新Token
    fun updateToken(newToken: String, newRefreshToken: String? = null, newExpiry: Long? = null) {
        // The refresh token and expiry keep their old values when their arguments are null; the
        // login flag and flow are left unchanged.
        prefs.edit {
            putString(KEY_TOKEN, newToken)
            newRefreshToken?.let { putString(KEY_REFRESH_TOKEN, it) }
            // Stored unchanged, so isTokenValid treats it as absolute epoch ms, unlike
            // saveSession's expiresIn in seconds.
            newExpiry?.let { putLong(KEY_TOKEN_EXPIRY, it) }
        }
    }

}
