/*
 * Drives the app's start-up screens under Robolectric through the shared Host helper. Each test
 * launches an activity, acts on its views and then checks what follows: the next activity or
 * intent, the toasts shown, the saved AppDataDao.token, or records in Host.server's store. The
 * tests share state through AppDataDao.token and the server store, so the order inside each test
 * matters. A token is written, expired or revoked before the splash or main screen is launched
 * that should react to it.
 */
package com.quamero.jalnovan

import android.app.Activity
import android.os.Looper
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.flyco.tablayout.CommonTabLayout
import com.quamero.jalnovan.activity.LoginActivity
import com.quamero.jalnovan.activity.SplashActivity
import com.quamero.jalnovan.logic.dao.AppDataDao
import com.quamero.jalnovan.service.ConnectService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The start chain: agreement, splash, password and SMS-code login, token refresh. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * The agreement dialog lives in the child fragment manager of the activity's first fragment,
     * under the tag "AcceptAgreView". The result is null when there is no fragment or no such tag,
     * and the cast throws if that tag names a fragment that is not a DialogFragment.
     */
    private fun agreement(login: FragmentActivity): DialogFragment? =
        login.supportFragmentManager.fragments.firstOrNull()?.childFragmentManager
            ?.findFragmentByTag("AcceptAgreView") as DialogFragment?

    @Test
    fun firstStartShowsAgreementThatCanBeAcceptedOrRefused() {
        val login = Host.launch(LoginActivity::class.java)
        // The !! fails the test when a first start shows no agreement dialog.
        val dialog = agreement(login)!!
        val view = dialog.requireView()
        // The agree button counts down five seconds before it takes a click.
        assertTrue(Host.waitUntil(8_000) { view.findViewById<TextView>(R.id.tv_select).text == "同意" })
        view.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        view.findViewById<TextView>(R.id.tv_select).performClick()
        // The condition is never true, so this call only pauses for its timeout and lets the
        // click's queued work run.
        Host.waitUntil(500) { false }
        // After acceptance the dialog is gone but the login screen stays open.
        assertFalse(dialog.isAdded)
        assertFalse(login.isFinishing)

        // A second LoginActivity shows the dialog again, and refusing it finishes that activity
        // instead of just closing the dialog.
        val again = Host.launch(LoginActivity::class.java)
        agreement(again)!!.requireView().findViewById<TextView>(R.id.tv_cancel).performClick()
        Host.waitUntil(500) { false }
        assertTrue(again.isFinishing)
    }

    @Test
    fun splashOpensLoginWithoutTokenAndMainWithToken() {
        // With no saved token, the splash's next activity must be LoginActivity within five
        // seconds.
        assertEquals(LoginActivity::class.java, Host.next(Host.launch(SplashActivity::class.java), 5_000)!!.javaClass)
        // The token is written before the second splash is launched, so that launch sees it and
        // targets MainActivity. Only the intent's class name is compared.
        AppDataDao.token = "saved-token"
        val next = Host.nextIntent(Host.launch(SplashActivity::class.java), 5_000)
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
    }

    @Test
    fun passwordLoginOpensMainWithFourTabs() {
        // The cast fails the test if a correct password leads anywhere other than MainActivity.
        val main = Host.login("13800000000", "123456") as MainActivity
        assertEquals(4, main.findViewById<CommonTabLayout>(R.id.tab_layout).tabCount)
        assertTrue(AppDataDao.token.isNotEmpty())
        // A certified driver's long connection is started from MainActivity.
        Host.waitUntil(3_000) { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null }
    }

    @Test
    fun wrongPasswordShowsServerMessageAndEmptyMobileShowsPrompt() {
        val login = Host.launch(LoginActivity::class.java)
        Host.fillLogin(login, "13800000000", "wrong-pwd")
        assertTrue(Host.waitUntil { Host.toasts().any { it.contains("用户名或密码错误") } })
        // A refused login must start no activity at all.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        Host.fillLogin(login, "", "123456")
        // No wait is needed here, because the empty-mobile prompt is shown at once when the form
        // is submitted.
        assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun smsCodeRegistersAndLogsIn() {
        val login = Host.launch(LoginActivity::class.java)
        login.findViewById<TextView>(R.id.tv_register).performClick()
        Host.waitUntil(500) { false }
        // The register link replaces the content of fmcontent, so the code-login page is read from
        // that container.
        val page = login.supportFragmentManager.findFragmentById(R.id.fmcontent)!!.requireView()
        page.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        page.findViewById<EditText>(R.id.editPhone).setText("13700000001")
        page.findViewById<TextView>(R.id.tv_getCode).performClick()
        assertTrue(Host.waitUntil { ShadowToast.getTextOfLatestToast() == "验证码已发送！" })
        // The real code is taken from the server store, so the test never guesses it.
        val code = Host.server.store().smsCode("13700000001")

        // The code entered is always wrong: "000000", or "111111" if "000000" happens to be the
        // real code.
        page.findViewById<EditText>(R.id.editCode).setText("000000".takeIf { it != code } ?: "111111")
        page.findViewById<Button>(R.id.btn_code_login).performClick()
        // The wait needs a code-related toast that differs from the earlier "sent" toast, so it
        // catches the rejection and not the old toast.
        assertTrue(Host.waitUntil { ShadowToast.getTextOfLatestToast()?.contains("验证码") == true && ShadowToast.getTextOfLatestToast() != "验证码已发送！" })

        page.findViewById<EditText>(R.id.editCode).setText(code)
        page.findViewById<Button>(R.id.btn_code_login).performClick()
        assertTrue(Host.waitUntil { ShadowToast.getTextOfLatestToast() == "登录成功" })
        assertEquals(MainActivity::class.java.name, Host.nextIntent(login)!!.component!!.className)
        // A code login for an unknown mobile also creates a driver record for it.
        assertTrue(Host.server.store().driverByMobile("13700000001") != null)
    }

    @Test
    fun expiredTokenIsRefreshedAndFailedRefreshReturnsToLogin() {
        Host.login("13800000000", "123456")
        val old = AppDataDao.token
        // With every access token expired, the next MainActivity launch must refresh. The test
        // passes once the saved token differs from the old one.
        Host.server.store().expireAccessTokens()
        val main = Host.launch(MainActivity::class.java)
        assertTrue(Host.waitUntil { AppDataDao.token != old })
        assertFalse(main.isFinishing)

        // With the driver's tokens revoked, refreshing fails and MainActivity hands over to
        // LoginActivity.
        Host.server.store().revokeTokens(Host.server.store().driverByMobile("13800000000")!!.get("id").asLong)
        val again = Host.launch(MainActivity::class.java)
        val next = Host.nextIntent(again)
        assertEquals(LoginActivity::class.java.name, next!!.component!!.className)
    }
}
