package account

import android.app.Activity
import android.content.Intent
import android.os.Looper
import app.net.LiteNet
import app.observe.BaseObserver
import app.util.SessionManager
import com.quatafen.tt.act.MainActivity
import com.quatafen.tt.act.MyApp
import com.quatafen.tt.modules.LoginData
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import server.StubServer

/** The stand-in server, the app pointed at it, and the waits and starts the account tests share. */
object AccountRig {
    lateinit var server: StubServer

    fun start() {
        server = StubServer.start(0)
        LiteNet.getInstance().setBaseUrl(server.apiBase())
        freshSettings()
    }

    /** The settings singleton outlives Robolectric's application of each test: it is made anew. */
    private fun freshSettings() =
        SessionManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)

    /** Ends the activities the test opened (their fragments leave the app's event bus) and the server. */
    fun stop() {
        controllers.values.reversed().forEach { it.pause().stop().destroy() }
        controllers.clear()
        server.stop()
        freshSettings()
    }

    /** Runs the main looper until cond holds (the server answers on OkHttp threads). */
    fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!cond() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("timed out waiting for $what", cond())
    }

    /** The activity the given one started last, built and shown. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity
            ?: shadowOf(MyApp.getInstance()).nextStartedActivity
        assertTrue("expected ${cls.simpleName}, got $intent", intent.component?.className == cls.name)
        val controller = Robolectric.buildActivity(cls, intent).setup()
        controllers[controller.get()] = controller
        return controller.get()
    }

    private val controllers = LinkedHashMap<Activity, org.robolectric.android.controller.ActivityController<*>>()

    /** The user comes back to an activity that next() started. */
    fun resume(activity: Activity) { controllers[activity]!!.pause().resume() }

    /** A new account registered through the API. */
    fun registered(name: String, pass: String): LoginData {
        val reg = MyApp.getInstance().api.register(name, pass, java.util.Observer { _, _ -> })
        waitFor("registration") { reg.state != 0 }
        return reg.result as LoginData
    }

    /** A new account, and the app logged in as it. */
    fun loggedIn(name: String, pass: String) = SessionManager.getInstance().setLoginData(registered(name, pass), name)

    /** A tap on a tab of the main screen, its fragment shown. */
    fun tab(main: MainActivity, id: Int) {
        main.findViewById<android.view.View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The intent the activity started for a result under requestCode, once it has. */
    fun startedForResult(activity: Activity, requestCode: Int): Intent {
        var found: Intent? = null
        waitFor("a request $requestCode") {
            while (found == null) {
                val started = shadowOf(activity).nextStartedActivityForResult ?: break
                if (started.requestCode == requestCode) found = started.intent
            }
            found != null
        }
        return found!!
    }

    /** A plain picture of the given size written to file. */
    fun png(file: java.io.File, w: Int, h: Int): java.io.File {
        file.parentFile.mkdirs()
        val bmp = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888)
        bmp.eraseColor(android.graphics.Color.BLUE)
        file.outputStream().use { bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    fun main(): MainActivity {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controllers[controller.get()] = controller
        return controller.get()
    }
}
