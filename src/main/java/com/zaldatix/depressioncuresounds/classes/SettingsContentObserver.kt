/*
 * Keeps the volume seek bar on the music stream's current level. Each time the observed settings
 * change, onChange runs on the handler passed in and copies the stream volume into the bar's
 * progress.
 */
package com.zaldatix.depressioncuresounds.classes

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler
import android.widget.SeekBar

/**
 * Moves the volume seek bar to the music volume whenever the system settings change, e.g. when
 * the hardware volume keys are pressed.
 */
class SettingsContentObserver(private val seekBar: SeekBar, private val context: Context, handler: Handler) : ContentObserver(handler) {

    override fun onChange(selfChange: Boolean) {

        super.onChange(selfChange)
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        seekBar.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
    }
}
