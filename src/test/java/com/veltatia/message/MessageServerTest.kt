package com.veltatia.message

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veltatia.database.SessionManager
import com.veltatia.testsupport.StubServer
import com.veltatia.testsupport.restartRouter
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass

/**
 * The message tests' common ground: one stub server per class, and two fresh accounts per test
 * with the first one logged in to the app.
 */
abstract class MessageServerTest {

    companion object {
        lateinit var server: StubServer
        private var phones = 0

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = StubServer()
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.close()
    }

    lateinit var me: StubServer.Account
    lateinit var other: StubServer.Account
    lateinit var otherNickname: String

    @Before
    fun logIn() {
        restartRouter()
        me = server.register(String.format("138%08d", ++phones))
        val otherPhone = String.format("138%08d", ++phones)
        other = server.register(otherPhone)
        otherNickname = "用户" + otherPhone.takeLast(4)
        SessionManager.saveSession(me.id.toString(), me.token, me.refreshToken, 7200)
    }

    /** The shown texts of the view [id] in the list's laid-out rows, top to bottom. */
    fun RecyclerView.texts(id: Int): List<String> = (0 until childCount).mapNotNull { i ->
        getChildAt(i).findViewById<TextView>(id)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString()
    }
}
