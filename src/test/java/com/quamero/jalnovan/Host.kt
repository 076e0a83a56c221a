package com.quamero.jalnovan

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.quamero.jalnovan.activity.LoginActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.BackendServer
import java.io.File

/**
 * The host's part, for tests and the launcher: the backend stand-in on loopback (its address is the
 * app's setting `jalnovan.server.url`), starting the activities the app asks for, and letting the
 * main looper run while the app's network threads answer.
 */
object Host {
    init {
        // On a device Retrofit delivers callbacks on the main thread; it picks that platform only
        // where the VM names itself Dalvik, so the host says so while Retrofit looks.
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        Class.forName("retrofit2.Platform")
        System.setProperty("java.vm.name", vm)
    }

    val server: BackendServer by lazy {
        BackendServer.start(0).also { System.setProperty("jalnovan.server.url", it.url()) }
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T {
        server
        val i = intent ?: Intent(RuntimeEnvironment.getApplication(), cls)
        return Robolectric.buildActivity(cls, i).setup().get()
    }

    /** Runs the main looper until [done] holds (the app's requests run on real threads). */
    fun waitUntil(timeoutMs: Long = 30_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** Waits for the activity [from] starts next, and starts it as the host would. */
    fun next(from: Activity, timeoutMs: Long = 30_000): Activity? {
        val started = nextIntent(from, timeoutMs) ?: return null
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(started.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, started).setup().get()
    }

    /** The intent [from] starts next, without starting it; the system's permission requests are passed over. */
    fun nextIntent(from: Activity, timeoutMs: Long = 30_000): Intent? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var intent: Intent? = null
        waitUntil(timeoutMs) {
            while (intent == null) {
                val i = app.nextStartedActivity ?: shadowOf(from).nextStartedActivity ?: break
                if (i.action != "android.content.pm.action.REQUEST_PERMISSIONS") intent = i
            }
            intent != null
        }
        return intent
    }

    /** Ticks the agreement box on the password page, enters the mobile and password, taps login. */
    fun fillLogin(login: Activity, mobile: String, password: String) {
        login.findViewById<CheckBox>(R.id.account_checkbox).isChecked = true
        login.findViewById<EditText>(R.id.editPhone).setText(mobile)
        login.findViewById<EditText>(R.id.editPwd).setText(password)
        login.findViewById<View>(R.id.btn_account_login).performClick()
    }

    /** Logs in through the login screen as a user would and returns the MainActivity it opens. */
    fun login(mobile: String, password: String): Activity {
        val login = launch(LoginActivity::class.java)
        fillLogin(login, mobile, password)
        return next(login)!!
    }

    /** Texts of every toast shown so far (the latest alone may already be a later one). */
    fun toasts(): List<String> {
        val field = org.robolectric.shadows.ShadowToast::class.java.getDeclaredField("text").apply { isAccessible = true }
        return shadowOf(RuntimeEnvironment.getApplication()).shownToasts
            .mapNotNull { field.get(org.robolectric.shadow.api.Shadow.extract(it)) as String? }
    }

    fun texts(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        val own = if (view is TextView && view.text.isNotBlank()) listOf(view.text.toString()) else emptyList()
        return own + if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else emptyList()
    }

    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1280)
        val bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Each library test is a new app process: ARouter's static state of the last one goes, and App's init is done again. */
    fun freshRouter() {
        for (cls in listOf(ARouter::class.java, Class.forName("com.alibaba.android.arouter.launcher._ARouter")))
            cls.getDeclaredField("hasInit").apply { isAccessible = true }.setBoolean(null, false)
        ARouter.init(RuntimeEnvironment.getApplication())
    }

    private val props = mutableMapOf<String, String?>()

    /** Sets (or with null clears) a setting until [restoreProps]. */
    fun setProp(key: String, value: String?) {
        if (key !in props) props[key] = System.getProperty(key)
        if (value == null) System.clearProperty(key) else System.setProperty(key, value)
    }

    fun restoreProps() {
        props.forEach { (k, v) -> if (v == null) System.clearProperty(k) else System.setProperty(k, v) }
        props.clear()
    }

    fun find(root: View, text: String): View? {
        if (root.visibility != View.VISIBLE) return null
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Clicks the shown text (or the clickable row holding it). */
    fun click(root: View, text: String) {
        var v: View? = find(root, text) ?: throw AssertionError("no \"$text\" in ${texts(root)}")
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }
}
