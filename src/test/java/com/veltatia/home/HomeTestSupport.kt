package com.veltatia.home

import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.veltatia.core.mvvm.BaseViewModel
import com.veltatia.customwidget.BottomTabBar
import com.veltatia.database.SessionManager
import com.veltatia.pigicecream.MainActivity
import com.veltatia.retrofit.ServiceCreator
import com.veltatia.testsupport.StubServer
import com.veltatia.testsupport.restartRouter
import java.util.concurrent.atomic.AtomicInteger
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** One stub server for the home and discovery tests that need no empty server; it stops with the test JVM. */
object HomeServer {
    private val phones = AtomicInteger()
    val server: StubServer by lazy { StubServer().also { s -> Runtime.getRuntime().addShutdownHook(Thread { s.close() }) } }

    /** Points the app at the shared server, restarts the router and logs out. */
    fun reset(): StubServer {
        ServiceCreator.BASE_URL = server.baseUrl
        restartRouter()
        SessionManager.clearSession()
        return server
    }

    fun newAccount(s: StubServer = server): StubServer.Account = s.register("139%08d".format(phones.incrementAndGet()))
}

/** Logs the app in as [account], as the login screen does once the server has answered. */
fun logIn(account: StubServer.Account) = SessionManager.saveSession(account.id.toString(), account.token, account.refreshToken, 3600)

/** Creates a post with any of the create screen's fields (title, faction, region, server, bodyType, gameplay, tags, imageUrls...). */
fun StubServer.post(author: StubServer.Account, content: String, vararg fields: Pair<String, Any?>): Long =
    call("POST", "api/v1/posts", author.token, mapOf("content" to content, *fields))!!["id"].asLong

/** The view model that the base class made for this screen (it keeps it under the class's name). */
inline fun <reified VM : BaseViewModel> ViewModelStoreOwner.viewModel(): VM =
    ViewModelProvider(this).get(javaClass.name, BaseViewModel::class.java) as VM

/**
 * Pulls [layout] to refresh: runs the listener that it calls once a pull is released (its spinner's
 * animation only ends when drawn, which these tests don't do).
 */
fun pull(layout: SwipeRefreshLayout) {
    val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

/** Starts the main screen as the app does after its splash, taps tab [position] and returns that tab's fragment. */
inline fun <reified F : Fragment> tab(position: Int): F {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    main.findViewById<BottomTabBar>(R.id.tabLayout).getChildAt(position).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    return main.supportFragmentManager.fragments.filterIsInstance<F>().single()
}
