/*
 * Sets the sleep timer through the time picker and checks the countdown on the player's timer
 * button. Below an hour the text shows minutes and seconds, and from an hour up it adds hours. At
 * zero the text empties and playback pauses, and a zero pick cancels a running timer.
 */
package com.zaldatix.depressioncuresounds

import android.os.Looper
import android.widget.Button
import android.widget.NumberPicker
import com.zaldatix.depressioncuresounds.activitys.DepressionSounds
import com.zaldatix.depressioncuresounds.classes.TimePickerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TimerTest {

    private val player = openPlayer()
    /**
     * Re-read on every use, since the countdown keeps changing the button text.
     */
    private val timer get() = player.findViewById<Button>(R.id.timerCDTButton).text.toString()

    /** Opens the time picker from the timer button, picks the time and hands its result back. */
    private fun pick(hours: Int, minutes: Int, seconds: Int) {
        player.click(R.id.timerCDTButton)
        val request = shadowOf(player).nextStartedActivityForResult.intent
        val picker = launch<TimePickerActivity>(request)
        picker.findViewById<NumberPicker>(R.id.hourPicker).value = hours
        picker.findViewById<NumberPicker>(R.id.minutePicker).value = minutes
        picker.findViewById<NumberPicker>(R.id.secondPicker).value = seconds
        picker.click(R.id.setTimerButton)
        assertTrue(picker.isFinishing)
        // Results are not routed automatically, so the picker's code and intent are handed to the
        // player, and idling runs whatever that posts.
        shadowOf(player).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun countsDownAndPausesPlaybackAtZero() {
        pick(0, 1, 5)
        assertEquals("01:05", timer)
        assertEquals(R.drawable.timer_reminder_btn_anim, player.backgroundOf(R.id.timerCDTButton))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // Ten seconds of looper time take 65 s down to 55 s.
        assertEquals("00:55", timer)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        // The remaining 55 s end inside these 60, which clears the text.
        assertEquals("", timer)
        assertEquals(R.drawable.reminder_button_anim, player.backgroundOf(R.id.timerCDTButton))
        assertFalse(DepressionSounds.mp!!.isPlaying)
    }

    @Test
    fun anHourShowsHoursAndPickingZeroCancels() {
        pick(1, 2, 3)
        assertEquals("01:02:03", timer)
        pick(0, 0, 30)
        // A zero pick stops the running 30 s timer instead of starting a new one.
        pick(0, 0, 0)
        assertEquals("", timer)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40))
        assertEquals("", timer)
        // 40 s would have passed the cancelled 30 s, yet playback goes on.
        assertTrue(DepressionSounds.mp!!.isPlaying)
    }
}
