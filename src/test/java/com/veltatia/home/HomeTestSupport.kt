package com.veltatia.home

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.veltatia.core.mvvm.BaseViewModel
import com.veltatia.database.SessionManager
import com.veltatia.retrofit.ServiceCreator
import com.veltatia.testsupport.StubServer
import com.veltatia.testsupport.restartRouter
import java.util.concurrent.atomic.AtomicInteger
import org.robolectric.Robolectric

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

/** Shows [fragment] in a plain activity, as MainActivity shows its tabs. */
fun <F : Fragment> host(fragment: F): F {
    val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    return fragment
}
