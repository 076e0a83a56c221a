package com.jalnovan.library.utils

import android.os.CountDownTimer
import android.os.Handler

/**
 * Count-down of the SMS code button: each tick sends IN_RUNNING with the seconds left as text,
 * the end sends END_RUNNING with the button's text.
 */
class RegisterCodeTimer(millisInFuture: Long, countDownInterval: Long, private val handler: Handler?) :
    CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        handler?.obtainMessage(IN_RUNNING, "${millisUntilFinished / 1000}s")?.sendToTarget()
    }

    override fun onFinish() {
        handler?.obtainMessage(END_RUNNING, "重新获取")?.sendToTarget()
    }

    companion object {
        const val IN_RUNNING = 1001
        const val END_RUNNING = 1002
    }
}
