package com.draretra.navizooapp

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app in its host, Robolectric, as a launcher would: the application, then the launcher
 * activity. Lets the splash run, opens the screen it leads to and saves a screenshot of it to
 * target/screenshot.png. Not a test (surefire skips the name); run it by name, see README.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRunner {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val main = app.packageManager.queryIntentActivities(launcher, 0).first().activityInfo
        launcher.setClassName(main.packageName, main.name)
        Robolectric.buildActivity(Class.forName(main.name).asSubclass(android.app.Activity::class.java), launcher).setup()
        var next: Intent? = null
        waitFor("the splash to finish") { next = nextStarted(); next != null }
        val screen = Robolectric.buildActivity(Class.forName(next!!.component!!.className).asSubclass(android.app.Activity::class.java), next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val view = screen.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Reached ${screen.javaClass.simpleName}; screenshot in target/screenshot.png")
    }
}
