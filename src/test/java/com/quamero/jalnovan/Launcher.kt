package com.quamero.jalnovan

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import com.jalnovan.library.ui.activity.JalnoVanMainActivity
import com.jalnovan.library.ui.service.LocationService
import com.jalnovan.library.utils.RetrofitManager
import com.jalnovan.library.utils.SPreference
import com.quamero.jalnovan.activity.SplashActivity
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
        val library = System.getProperty("launch") == "library"
        var activity: Activity = if (library) startLibrary("17700000001", "123456")
        else Host.launch(SplashActivity::class.java)
        if (!library) Host.next(activity, 5_000)?.let { activity = it }
        Host.waitUntil(2_000) { false }
        println("Screen: ${activity.javaClass.name}")
        Host.texts(activity.window.decorView).forEach { println("  $it") }
        Host.screenshot(activity, File("target/screenshot.png"))
        println("Screenshot: target/screenshot.png")
    }

    companion object {
        /**
         * The host app's part for the library module: logs the driver in against the stand-in
         * (the library's app/login), hands the token and the driver's info to the library through
         * SPreference, and starts JalnoVanMainActivity. As the system would, binding the
         * library's LocationService hands back that service's own binder.
         */
        fun startLibrary(mobile: String, password: String): JalnoVanMainActivity {
            Host.server
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, LocationService::class.java),
                Robolectric.setupService(LocationService::class.java).onBind(Intent(app, LocationService::class.java)))
            val answer = JSONObject(RetrofitManager.getService().login(mapOf("mobile" to mobile, "pwd" to password)).blockingFirst().string())
            check(answer.getInt("code") == 200) { answer.getString("msg") }
            val data = answer.getJSONObject("data")
            val info = data.getJSONObject("userInfo")
            SPreference.getInstance(app).apply {
                setToken(data.getString("token"))
                setUserId(info.optString("phone"))
                setUserinfo(info.toString())
            }
            return Host.launch(JalnoVanMainActivity::class.java)
        }
    }
}
