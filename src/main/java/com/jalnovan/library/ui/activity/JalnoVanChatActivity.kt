/*
 * Hosts a customer-service chat screen. onCreate reads the target number from the intent extra
 * "extra_service_im_number" and attaches a JalnoVanCustomChatFragment under the tag
 * "chatFragment", reusing one already in the fragment manager after recreation. onNewIntent
 * compares the incoming number with the stored toChatUsername and restarts the activity when they
 * differ. onDestroy releases the shared MediaManager and logs out of ChatClient. Back presses go
 * to the fragment first.
 */
package com.jalnovan.library.ui.activity

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

import com.jalnovan.library.R
import com.jalnovan.library.base.CBaseActivity
import com.jalnovan.library.ui.fragment.JalnoVanCustomChatFragment
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.callback.Callback
import com.hyphenate.helpdesk.easeui.recorder.MediaManager
import com.hyphenate.helpdesk.easeui.ui.ChatFragment
import com.hyphenate.helpdesk.easeui.util.CommonUtils

class JalnoVanChatActivity : CBaseActivity() {

    private var chatFragment: ChatFragment? = null
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while this activity is
     * alive.
     */
    var instance: JalnoVanChatActivity? = null
    internal var toChatUsername: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_jalnovan_chat)
        instance = this

        val extras = getIntent().getExtras()
        if (extras != null) {
            toChatUsername = extras.getString("extra_service_im_number")
        }
        chatFragment =
                supportFragmentManager.findFragmentByTag("chatFragment") as ChatFragment?
        if (chatFragment == null) {
            chatFragment = JalnoVanCustomChatFragment()
            // Reuses the intent's extras bundle, so the fragment gets extra_service_im_number and
            // every other extra, plus extra_show_nick = false; with no extras it gets only that
            // flag in a new Bundle.
            val args = extras ?: Bundle()
            args.putBoolean("extra_show_nick", false)
            chatFragment!!.arguments = args
            // The tag is what the findFragmentByTag lookup above matches, so recreating the
            // activity does not add a second chat fragment.
            supportFragmentManager.beginTransaction().add(R.id.container, chatFragment!!, "chatFragment").commit()
        }

    }


    override fun onDestroy() {
        super.onDestroy()
        MediaManager.release()
        instance = null
        // The callback ignores every outcome, so a failed logout is not reported.
        ChatClient.getInstance().logout(
            true,
            object : Callback {
                override fun onError(errorCode: Int, errorMessage: String) {}

                override fun onSuccess() {}

                override fun onProgress(progress: Int, status: String) {}
            })
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        val toChatIM = intent.getStringExtra("extra_service_im_number")
        // If the number is unchanged, the current chat stays. Otherwise, for example a switch from
        // number A to number B, finish plus startActivity rebuilds the screen so onCreate reads B
        // from the new extras.
        if (toChatUsername == toChatIM)
            super.onNewIntent(intent)
        else {
            finish()
            startActivity(intent)
        }

    }

    override fun onBackPressed() {
        if (chatFragment != null) {
            chatFragment!!.onBackPressed()
        }
        // When CommonUtils.isSingleActivity reports true, JalnoVanMainActivity is launched before
        // this one finishes.
        if (CommonUtils.isSingleActivity(this)) {
            startActivity(Intent(this, JalnoVanMainActivity::class.java))
        }
        super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }
}
