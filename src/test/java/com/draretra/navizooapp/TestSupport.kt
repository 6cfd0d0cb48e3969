package com.draretra.navizooapp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import io.realm.Realm
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.util.concurrent.PausedExecutorService
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.net.InetAddress
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList

/** The backend in tests: a MockWebServer on the loopback port that the server setting names. */
object TestServer {
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    private var routes: Map<String, Any> = emptyMap()

    val server: MockWebServer by lazy {
        val port = URI(System.getProperty("navizoo.server")).port
        MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    requests.add(request)
                    val path = request.path.substringAfter('/')
                    val answer = routes.entries.firstOrNull { path.startsWith(it.key) }?.value
                    return answer as? MockResponse ?: if (answer == null) MockResponse().setResponseCode(404) else MockResponse().setBody(answer as String)
                }
            }
            start(InetAddress.getByName("127.0.0.1"), port)
        }
    }

    /** Answers each request whose path (without the leading slash) starts with a key, with a body or a whole response. */
    fun serve(vararg answers: Pair<String, Any>) {
        server.port
        requests.clear()
        routes = mapOf(*answers)
    }

    fun requested(pathStart: String) = requests.filter { it.path.substringAfter('/').startsWith(pathStart) }
}

/** Runs the main looper until [done] holds, letting background tasks and their callbacks finish. */
fun waitFor(what: String = "condition", timeoutMs: Long = 8000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    fail("timed out waiting for $what")
}

/** Lets background tasks and their callbacks run for [ms] of real time. */
fun runFor(ms: Long) {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** The next activity the app started, or null. */
fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

/** Starts the activity the intent names, as the system would, and brings it to the resumed state. */
fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
    Robolectric.buildActivity(cls, intent ?: Intent(RuntimeEnvironment.getApplication(), cls)).setup().get()

/** Holds the app's background tasks from now on, until [runTasks] runs them. */
fun holdTasks() = PausedExecutorService().also { ShadowPausedAsyncTask.overrideExecutor(it) }

/**
 * Runs the held tasks, their callbacks and the tasks those start, until none is left. What escapes
 * a task is thrown here, where on a device it would end the app.
 */
fun PausedExecutorService.runTasks() {
    while (runAll() > 0) shadowOf(Looper.getMainLooper()).idle()
}

/** The Realm that an activity keeps in its `realm` field. */
fun realmOf(activity: Activity) = activity.javaClass.getDeclaredField("realm").apply { isAccessible = true }.get(activity) as Realm
