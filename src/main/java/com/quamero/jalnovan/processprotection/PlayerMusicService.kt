/*
 * 后台播放音乐保活服务: while started it loops a silent sound (res/raw/silent.wav) so the process
 * counts as playing audio and is kept alive; BaseActivity, LoginActivity and SettingActivity stop it
 * on logout or exit, and onDestroy releases the player.
 */
package com.quamero.jalnovan.processprotection

import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.IBinder
import com.quamero.jalnovan.R

class PlayerMusicService : Service() {

    private var mMediaPlayer: MediaPlayer? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // MediaPlayer.create returns null when the sound cannot be prepared; then nothing plays.
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer.create(applicationContext, R.raw.silent)?.apply {
                isLooping = true
                start()
            }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        mMediaPlayer?.let { player ->
            player.stop()
            player.release()
        }
        mMediaPlayer = null
        super.onDestroy()
    }
}
