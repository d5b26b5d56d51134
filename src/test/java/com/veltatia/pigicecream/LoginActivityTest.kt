/*
 * Tests the login and registration screen through its views against a StubServer. Before each
 * test, the router is restarted and the session is cleared, so SessionManager reflects only what
 * the screen did. fill switches to registration when a confirm password is given, then writes the
 * fields and ticks the agreement. submit taps the button through tap, which first idles the looper
 * for 600 ms so a debounced click is not dropped. Results are read from SessionManager, whether
 * the activity is finishing, and the latest toast.
 */
package com.veltatia.pigicecream

import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import com.veltatia.database.SessionManager
import com.veltatia.pigicecream.splash.page.LoginActivity
import com.veltatia.retrofit.ServiceCreator
import com.veltatia.retrofit.service.UserService
import com.veltatia.testsupport.StubServer
import com.veltatia.testsupport.restartRouter
import com.veltatia.testsupport.tap
import com.veltatia.testsupport.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    companion object {
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            // Tokens expire after two seconds, which the refresh test waits out; the other tests
            // finish their calls well within that.
            server = StubServer("--stub.token-ttl=2")
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.close()
    }

    @Before
    fun setUp() {
        restartRouter()
        // isLoggedIn must start false, or the assertions would see a session saved by an earlier
        // test.
        SessionManager.clearSession()
    }

    private fun open() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun LoginActivity.fill(phone: String, password: String, confirm: String? = null) {
        // A confirm value means registration: the switch link is tapped first, so the confirm
        // field is shown before it is filled.
        if (confirm != null) tap(findViewById(R.id.tvSwitchAction))
        findViewById<EditText>(R.id.etPhone).setText(phone)
        findViewById<EditText>(R.id.etPassword).setText(password)
        confirm?.let { findViewById<EditText>(R.id.etConfirmPassword).setText(it) }
        // The agreement must be ticked, or the submit button stays disabled, as
        // submitStaysDisabledWhileTheFormIsInvalid shows.
        findViewById<CheckBox>(R.id.cbAgreement).isChecked = true
    }

    private fun LoginActivity.submit() = tap(findViewById(R.id.btnSubmit))

    @Test
    fun registerSavesTheSessionAndCloses() {
        val activity = open()
        activity.fill("13800000001", "secret1", "secret1")
        activity.submit()
        waitFor { activity.isFinishing }
        assertTrue(SessionManager.isLoggedIn)
        assertEquals("13800000001", SessionManager.phoneNumber)
    }

    @Test
    fun registeringATakenPhoneSwitchesToLogIn() {
        // Registered over HTTP beforehand, so the screen's registration of the same phone is
        // refused. The screen must then toast, return to login mode with the confirm field hidden,
        // and stay open.
        server.register("13800000002")
        val activity = open()
        activity.fill("13800000002", "secret1", "secret1")
        activity.submit()
        waitFor { ShadowToast.getTextOfLatestToast() == "该手机号已注册，请直接登录" }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutConfirmPassword).visibility)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun logInWithTheRightPasswordOnly() {
        // No confirm value, so fill stays in login mode. A wrong password leaves no session and
        // keeps the activity open for a second try.
        server.register("13800000003", "secret1")
        val activity = open()
        activity.fill("13800000003", "wrong99")
        activity.submit()
        waitFor { ShadowToast.getTextOfLatestToast() == "手机号或密码错误" }
        assertFalse(SessionManager.isLoggedIn)

        // Only the password changes; the phone and agreement kept from fill are reused by the
        // second submit.
        activity.findViewById<EditText>(R.id.etPassword).setText("secret1")
        activity.submit()
        waitFor { activity.isFinishing }
        assertTrue(SessionManager.isLoggedIn)
    }

    @Test
    fun submitStaysDisabledWhileTheFormIsInvalid() {
        val activity = open()
        val button = activity.findViewById<Button>(R.id.btnSubmit)
        // A 7-digit phone keeps the button disabled even with a password and a ticked agreement.
        // The 11-digit number enables it, and unticking disables it again.
        activity.findViewById<EditText>(R.id.etPhone).setText("1380000")
        activity.findViewById<EditText>(R.id.etPassword).setText("secret1")
        activity.findViewById<CheckBox>(R.id.cbAgreement).isChecked = true
        assertFalse(button.isEnabled)
        activity.findViewById<EditText>(R.id.etPhone).setText("13800000004")
        assertTrue(button.isEnabled)
        activity.findViewById<CheckBox>(R.id.cbAgreement).isChecked = false
        assertFalse(button.isEnabled)
    }

    @Test
    fun theEyeShowsThePasswordAsTextAndHidesItAgain() {
        val activity = open()
        val password = activity.findViewById<EditText>(R.id.etPassword)
        // Each tap on the eye toggles the input type between the visible-password and password
        // variations of text.
        tap(activity.findViewById(R.id.ivTogglePassword))
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.inputType)
        tap(activity.findViewById(R.id.ivTogglePassword))
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, password.inputType)
    }

    @Test
    fun anExpiredTokenIsRefreshedOnTheNextCall() {
        server.register("13800000005")
        val activity = open()
        activity.fill("13800000005", "secret1")
        activity.submit()
        waitFor { activity.isFinishing }
        val firstToken = SessionManager.token
        // 2.5 s outlasts the 2-second token life, so the next call carries an expired access
        // token.
        Thread.sleep(2500)
        // A call made outside the screen must still succeed. The stored token must also change,
        // which shows the expired one was refreshed and the new one saved.
        val response = runBlocking { ServiceCreator.create(UserService::class.java).getPrivacySettings() }
        assertTrue(response.isSuccess)
        assertNotEquals(firstToken, SessionManager.token)
    }
}
