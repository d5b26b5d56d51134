/*
 * Tests the account pages of the me module by opening them through ARouter paths or launching them
 * directly, driving their views, and checking both the screen and the stub server's data. The
 * shared helpers server, logIn, click, toast, waitUntil, opened and nextStarted supply the
 * session, the taps and the waits. Dialogs are taken from ShadowDialog's latest dialog. Each
 * server write is confirmed by reading it back with server.call or by trying a login, and session
 * fields are checked through SessionManager.
 */
package com.veltatia.me

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.veltatia.database.SessionManager
import com.veltatia.me.page.AboutActivity
import com.veltatia.me.page.AccountSecurityActivity
import com.veltatia.me.page.EditProfileActivity
import com.veltatia.me.page.FollowListActivity
import com.veltatia.me.page.PrivacyPolicyActivity
import com.veltatia.me.page.SettingsActivity
import com.veltatia.me.page.UserAgreementActivity
import com.veltatia.me.page.UserProfileActivity
import com.veltatia.pigicecream.splash.page.LoginActivity
import com.veltatia.testsupport.StubServer
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Edit profile, account security, settings and the About pages. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest : MeScreenTest() {

    /**
     * The route is started through ARouter, and the activity it opened is then taken from
     * opened().
     */
    private fun open(path: String): Activity {
        ARouter.getInstance().build(path).navigation()
        return opened()
    }

    /**
     * The cast assumes the latest dialog is an AppCompat AlertDialog; a dialog of any other kind
     * makes it throw.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Reads the user's profile from the server with that user's own token; fields are compared
     * with asString and asInt.
     */
    private fun profile(who: StubServer.Account) = server.call("GET", "api/v1/users/${who.id}", who.token)!!

    /** Opens the editor and waits for its refresh from the server, which fills the form. */
    private fun openEditor() = (open("/me/EditProfileActivity") as EditProfileActivity).also { page ->
        waitUntil("the profile") { page.find<View>(R.id.btnSave).isEnabled }
    }

    @Test
    fun editProfileUploadsTheAvatarAndSavesToServerAndSession() {
        val me = newAccount()
        logIn(me)
        val page = openEditor()

        // The picked image is a small file in the cache dir, handed back as the result's data URI.
        val picked = File(app.cacheDir, "picked.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        click(page.find(R.id.tvChangeAvatar))
        // Tapping change-avatar starts an activity for result. Answering that same intent with
        // RESULT_OK and the file's URI is what starts the upload.
        shadowOf(page).receiveResult(shadowOf(page).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        page.type(R.id.etNickname, "冰淇淋")
        page.type(R.id.etBio, "你好")
        page.type(R.id.etEmail, "me@example.com")
        click(page.find(R.id.genderLayout))
        // Position 2 in the gender list is saved as gender 2, as the later server check shows.
        dialog().listView.performItemClick(null, 2, 2)
        // The counter shows the bio's length out of 500, so two characters give 2/500.
        assertEquals("2/500", page.text(R.id.tvBioCount))
        // Save stays disabled while the avatar uploads, so waiting for it to enable waits for the
        // upload to finish.
        waitUntil("the upload") { page.find<View>(R.id.btnSave).isEnabled }

        click(page.find(R.id.btnSave))
        waitUntil("the save") { page.isFinishing }
        assertEquals("保存成功", toast())
        val saved = profile(me)
        assertEquals("冰淇淋", saved["nickname"].asString)
        assertEquals("你好", saved["bio"].asString)
        assertEquals("me@example.com", saved["email"].asString)
        assertEquals(2, saved["gender"].asInt)
        // The avatar URL must be a server path under /files/, and the session must keep the same
        // string.
        assertTrue(saved["avatarUrl"].asString.startsWith("/files/"))
        assertEquals("冰淇淋", SessionManager.nickname)
        assertEquals(saved["avatarUrl"].asString, SessionManager.avatarUrl)
    }

    @Test
    fun editProfileAfterALogInShowsTheServersProfileAndASaveKeepsIt() {
        // The profile is changed on the server before logging in through the real login screen, so
        // the editor can only fill bio, gender and email from the server.
        val phone = newPhone()
        val me = server.register(phone)
        server.call("PUT", "api/v1/users/me", me.token, mapOf("bio" to "老玩家", "gender" to 2, "email" to "old@example.com"))
        val login = launch(LoginActivity::class.java)
        login.type(R.id.etPhone, phone)
        login.type(R.id.etPassword, "secret1")
        login.find<CheckBox>(R.id.cbAgreement).isChecked = true
        click(login.find(R.id.btnSubmit))
        waitUntil("the login") { login.isFinishing }

        val page = openEditor()
        assertEquals(listOf("老玩家", "女", "old@example.com"), listOf(page.text(R.id.etBio), page.text(R.id.tvGender), page.text(R.id.etEmail)))
        page.type(R.id.etNickname, "新昵称")
        click(page.find(R.id.btnSave))
        waitUntil("the save") { page.isFinishing }
        val saved = profile(me)
        // Changing only the nickname leaves the other fields as they were on the server, gender
        // included.
        assertEquals(listOf("新昵称", "老玩家", "old@example.com"), listOf("nickname", "bio", "email").map { saved[it].asString })
        assertEquals(2, saved["gender"].asInt)
    }

    @Test
    fun editProfileRefusesAnEmptyOrLongNicknameAndABadEmail() {
        val me = newAccount()
        logIn(me)
        val page = openEditor()

        // Two spaces are refused as an empty nickname.
        page.type(R.id.etNickname, "  ")
        click(page.find(R.id.btnSave))
        assertEquals("昵称不能为空", toast())
        // 51 characters is one over the 50-character limit.
        page.type(R.id.etNickname, "长".repeat(51))
        click(page.find(R.id.btnSave))
        assertEquals("昵称最多50个字符", toast())
        page.type(R.id.etNickname, "新名字")
        page.type(R.id.etEmail, "not-an-email")
        click(page.find(R.id.btnSave))
        assertEquals("邮箱格式不正确", toast())

        // None of the refusals closes the page or reaches the server: the nickname is still the
        // one the account was created with.
        assertFalse(page.isFinishing)
        assertTrue(profile(me)["nickname"].asString.startsWith("用户"))
    }

    /**
     * Fills the change-password dialog and presses its positive button; the dialog is assumed to
     * be the latest one shown.
     */
    private fun changePassword(page: Activity, old: String, new: String) {
        click(page.find(R.id.changePasswordLayout))
        val dialog = dialog()
        dialog.findViewById<EditText>(R.id.etOldPassword)!!.setText(old)
        dialog.findViewById<EditText>(R.id.etNewPassword)!!.setText(new)
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
    }

    @Test
    fun passwordChangeAndAccountDeletionFromSettings() {
        val phone = newPhone()
        logIn(server.register(phone, "secret1"))
        val settings = open("/me/SettingsActivity")
        click(settings.find(R.id.accountSecurityLayout))
        val page = opened() as AccountSecurityActivity

        changePassword(page, "secret1", "secret2")
        waitUntil("the change") { toast() == "密码修改成功" }
        // Login must succeed with the new password and fail with the old one, which shows the
        // change reached the server.
        server.login(phone, "secret2")
        assertTrue(runCatching { server.login(phone, "secret1") }.isFailure)

        click(page.find(R.id.deleteAccountLayout))
        // Confirming deletion logs out, closes the page and starts LoginActivity, and afterward
        // the account can no longer log in.
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE))
        waitUntil("the deletion") { page.isFinishing }
        assertEquals("账号已注销", toast())
        assertFalse(SessionManager.isLoggedIn)
        assertEquals("com.veltatia.pigicecream.splash.page.LoginActivity", nextStarted()!!.component!!.className)
        assertTrue(runCatching { server.login(phone, "secret2") }.isFailure)
    }

    @Test
    fun passwordDialogChecksItsFieldsAndShowsTheServersRefusal() {
        val phone = newPhone()
        logIn(server.register(phone, "secret1"))
        val page = open("/me/AccountSecurityActivity")

        // An empty old password is refused on the device, and the dialog stays open.
        changePassword(page, "", "secret2")
        assertEquals("请填写完整信息", toast())
        assertTrue(dialog().isShowing)
        // " 12345 " is refused as shorter than six characters, so the surrounding spaces don't
        // count toward the length.
        changePassword(page, "secret1", " 12345 ")
        assertEquals("新密码至少6位", toast())
        // A wrong old password passes the checks on the device and closes the dialog, then the
        // server refuses it, so the old password still works.
        changePassword(page, "wrong1", "secret2")
        assertFalse(dialog().isShowing)
        waitUntil("the refusal") { toast() == "原密码错误" }
        server.login(phone, "secret1")
    }

    @Test
    fun settingsSwitchesHideTheListsFromOthersAndTheCacheClears() {
        val owner = newAccount()
        logIn(owner)
        // A 2048-byte file shows as 2.0 KB. Clearing deletes every file in the cache dir and the
        // size then shows 0 B.
        File(app.cacheDir, "cached").writeBytes(ByteArray(2048))
        val settings = open("/me/SettingsActivity") as SettingsActivity
        assertEquals("2.0 KB", settings.text(R.id.tvCacheSize))
        click(settings.find(R.id.clearCacheLayout))
        assertEquals("0 B", settings.text(R.id.tvCacheSize))
        assertEquals(0, app.cacheDir.listFiles()!!.size)

        // The switch is checked once the server's settings load, and tapping it stores
        // followingVisibility 0 on the server.
        waitUntil("the settings") { settings.find<SwitchCompat>(R.id.switchFollowList).isChecked }
        click(settings.find(R.id.switchFollowList))
        waitUntil("the update") { toast() == "更改成功" }
        assertEquals(0, server.call("GET", "api/v1/users/me/privacy", owner.token)!!["followingVisibility"].asInt)
        // Each row must start its own page.
        for ((row, page) in listOf(R.id.userAgreementLayout to UserAgreementActivity::class.java,
                R.id.privacyPolicyLayout to PrivacyPolicyActivity::class.java)) {
            click(settings.find(row))
            assertEquals(page.name, nextStarted()!!.component!!.className)
        }

        // Another user opening the owner's profile is refused the follow list, with a toast and no
        // started activity, while the fans list still opens.
        logIn(newAccount())
        val profile = launch(UserProfileActivity::class.java,
            Intent(app, UserProfileActivity::class.java).putExtra("extra_user_id", owner.id.toString()))
        waitUntil("the profile") { profile.text(R.id.tvUserId).endsWith(owner.id.toString()) }
        click(profile.find(R.id.focusLayout))
        assertEquals("由于该用户隐私设置，关注列表不可见", toast())
        assertEquals(null, nextStarted())
        click(profile.find(R.id.fansLayout))
        assertEquals(FollowListActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun aSwitchTheServerRefusesTurnsBack() {
        // A session with an unknown token makes the settings load fail, which is why a toast shows
        // before any tap.
        SessionManager.saveSession("1", "expired", "expired", 3600)
        val settings = open("/me/SettingsActivity")
        val fans = settings.find<SwitchCompat>(R.id.switchFansList)
        waitUntil("the failed load") { toast() != null }

        // The switch flips at once on click and turns back after the server refuses the change.
        fans.performClick()
        assertFalse(fans.isChecked)
        waitUntil("the refusal") { toast()!!.startsWith("更新失败") }
        assertTrue(fans.isChecked)
    }

    @Test
    fun aboutAgreementPrivacyAndHelpPagesShowTheirText() {
        val about = open("/me/AboutActivity") as AboutActivity
        assertEquals("版本 1.0", about.text(R.id.tvVersion))
        assertEquals("1", about.text(R.id.tvVersionCode))
        // Each page must show its full string resource in exactly one view. findViewsWithText with
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string.
        for ((path, text) in listOf("/me/UserAgreementActivity" to R.string.me_user_agreement_text,
                "/me/PrivacyPolicyActivity" to R.string.me_privacy_policy_text, "/me/HelpFeedbackActivity" to R.string.me_help_text)) {
            val found = ArrayList<View>()
            open(path).window.decorView.findViewsWithText(found, app.getString(text), View.FIND_VIEWS_WITH_TEXT)
            assertEquals(path, 1, found.size)
        }
    }
}
