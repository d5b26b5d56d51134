/*
 * Base class for the Robolectric screen tests of the me package. A companion-held StubServer is
 * shared by every test of a subclass, and a counter makes each new account register under a number
 * not used before. Tests register with newAccount, store the session with logIn, launch a screen
 * and tap it with click, then use waitUntil or settle to drive the main looper while the server's
 * replies arrive on other threads.
 */
package com.veltatia.me

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.veltatia.database.SessionManager
import com.veltatia.testsupport.StubServer
import com.veltatia.testsupport.restartRouter
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Screens of the me package against the stub server: one server per test class, a fresh app and router per test. */
abstract class MeScreenTest {

    companion object {
        lateinit var server: StubServer
        /**
         * Kept in the companion, so the counter is not reset between tests: the first call gives
         * "13900000000", the next "13900000001", and so on.
         */
        private var phone = 13900000000L

        @BeforeClass @JvmStatic
        fun startServer() {
            server = StubServer()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.close()
    }

    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshRouter() = restartRouter()

    fun newPhone() = (phone++).toString()

    fun newAccount(): StubServer.Account = server.register(newPhone())

    /**
     * Only stores the account's id and tokens as the current session; no request is made, so
     * screens launched afterwards call the server as this user.
     */
    fun logIn(account: StubServer.Account) =
        SessionManager.saveSession(account.id.toString(), account.token, account.refreshToken, 3600)

    /** Runs the main looper (and its clock) until [done] holds, while network replies come in. */
    fun waitUntil(what: String = "condition", done: () -> Boolean) {
        // The deadline is wall-clock time. Each pass advances the looper's fake clock by 50 ms,
        // then sleeps 20 ms of real time so network threads can post their results before the next
        // check.
        val deadline = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** Lets replies that may still come in arrive. */
    fun settle() = repeat(10) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }

    fun click(view: View) {
        // Advances the fake clock by 600 ms before the click so delayed work already queued has
        // run, then idles so whatever the click posted runs before the caller's checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** The activity the app started last, built from its intent. */
    fun opened(): Activity {
        // Reading nextStartedActivity takes the intent off the queue, so each started activity is
        // handed out once; component!! requires an explicit intent.
        val intent = shadowOf(app).nextStartedActivity ?: error("nothing was started")
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    fun <T : View> Activity.find(id: Int): T = findViewById<T>(id)!!

    fun Activity.text(id: Int) = find<android.widget.TextView>(id).text.toString()

    fun View.text(id: Int) = findViewById<android.widget.TextView>(id)!!.text.toString()

    fun Activity.type(id: Int, text: String) = find<android.widget.EditText>(id).setText(text)

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
}
