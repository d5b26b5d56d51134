/*
 * Each test restarts the router on Robolectric's fresh Application, then drives activities through
 * ActivityController and reads what they start from the application's recorded intents. The main
 * looper's clock is advanced so the splash's timed step runs. Native graphics mode and the fixed
 * 360x640dp xhdpi qualifier give real pixels at a known size for the saved picture. The server is
 * shared by both tests.
 */
package com.veltatia.pigicecream

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.veltatia.pigicecream.splash.page.SplashActivity
import com.veltatia.testsupport.StubServer
import com.veltatia.testsupport.restartRouter
import com.veltatia.testsupport.waitFor
import java.io.File
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start, as the README's start command runs it: the stub server, WApplication, the
 * launcher activity from the manifest, then the main screen; saves a picture of it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest {

    companion object {
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = StubServer()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.close()
    }

    @Test
    fun splashOpensTheHomeTabWithTheServersPosts() {
        restartRouter()
        // One post from a new account; the feed wait below expects exactly one item, so it relies
        // on the server holding no other posts.
        val author = server.register("13700000001")
        server.call("POST", "api/v1/posts", author.token, mapOf("title" to "周末一起打本", "content" to "缺一个奶妈，来的私聊", "faction" to "纯阳"))
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is WApplication)

        // The launcher activity is read from the manifest rather than naming SplashActivity, so
        // the test follows whatever the manifest declares.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        // Moving the clock on by a second lets the splash's delayed step run; afterwards the
        // splash must be finishing and must have started MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertTrue(splash.isFinishing)
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        // visible() attaches the window, so the decor view gets a laid-out size and can be drawn.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().visible().get()
        val feed = main.findViewById<RecyclerView>(com.veltatia.home.R.id.recyclerView)
        waitFor { feed.adapter?.itemCount == 1 }

        val screen = main.window.decorView
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        // This path is relative to the working directory, which is why the absolute path is
        // printed.
        val file = File("target/app-start.png").absoluteFile
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("The app's start screen: $file")
    }

    @Test
    fun backOnTheSplashOpensNothing() {
        restartRouter()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        splash.get().onBackPressedDispatcher.onBackPressed()
        // The splash is destroyed before the clock moves, so any step it had scheduled must be
        // dropped for nextStartedActivity to stay null.
        splash.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }
}
