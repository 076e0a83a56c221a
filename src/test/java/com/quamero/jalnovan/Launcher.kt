package com.quamero.jalnovan

import android.app.Activity
import com.quamero.jalnovan.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): not one of the tests. Starts the backend stand-in, lets Robolectric
 * create App and launch SplashActivity (or, with -Dlaunch=library, the library's
 * JalnoVanMainActivity), waits past the splash, then prints the screen that shows and saves
 * target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @Test
    fun start() {
        var activity: Activity = if (System.getProperty("launch") == "library")
            Host.launch(Class.forName("com.jalnovan.library.ui.activity.JalnoVanMainActivity").asSubclass(Activity::class.java))
        else Host.launch(SplashActivity::class.java)
        Host.next(activity, 5_000)?.let { activity = it }
        Host.waitUntil(2_000) { false }
        println("Screen: ${activity.javaClass.name}")
        Host.texts(activity.window.decorView).forEach { println("  $it") }
        Host.screenshot(activity, File("target/screenshot.png"))
        println("Screenshot: target/screenshot.png")
    }
}
