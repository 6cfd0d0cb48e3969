package com.draretra.navizooapp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList

/** The backend in tests: a MockWebServer on the loopback port that the server setting names. */
object TestServer {
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    private var routes: Map<String, String> = emptyMap()

    val server: MockWebServer by lazy {
        val port = URI(System.getProperty("navizoo.server")).port
        MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    requests.add(request)
                    val path = request.path.substringAfter('/')
                    val body = routes.entries.firstOrNull { path.startsWith(it.key) }?.value
                    return if (body == null) MockResponse().setResponseCode(404) else MockResponse().setBody(body)
                }
            }
            start(InetAddress.getByName("127.0.0.1"), port)
        }
    }

    /** Answers each request whose path (without the leading slash) starts with a key. */
    fun serve(vararg answers: Pair<String, String>) {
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

/** The next activity the app started, or null. */
fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

/** Starts the activity the intent names, as the system would, and brings it to the resumed state. */
fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
    Robolectric.buildActivity(cls, intent ?: Intent(RuntimeEnvironment.getApplication(), cls)).setup().get()
