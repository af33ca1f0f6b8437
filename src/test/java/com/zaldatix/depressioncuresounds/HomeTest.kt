/*
 * Checks the home screen: the banner and status bar colour on start, and the play button opening
 * the player and closing home. It also checks the more button opening a store search, and the
 * feedback text that tints while pressed and opens the feedback screen on release.
 */
package com.zaldatix.depressioncuresounds

import android.content.Intent
import android.graphics.Color
import android.os.SystemClock
import android.support.v4.content.ContextCompat
import android.view.MotionEvent
import android.widget.TextView
import com.zaldatix.depressioncuresounds.activitys.DepressionSounds
import com.zaldatix.depressioncuresounds.activitys.HomeAcitvity
import com.zaldatix.depressioncuresounds.activitys.SendFeedback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * Each test gets a newly created, started and resumed home.
     */
    private val home = Robolectric.setupActivity(HomeAcitvity::class.java)

    @Test
    fun opensWithBannerAndStatusBarColour() {
        assertNotNull(home.findViewById(R.id.BannerAd_one))
        assertEquals(ContextCompat.getColor(home, R.color.colorPrimaryDark), home.window.statusBarColor)
    }

    @Test
    fun playOpensThePlayerAndClosesHome() {
        home.click(R.id.Home_Play_Button)
        // Checked by class name, because the started intent is only recorded, not run.
        assertEquals(DepressionSounds::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        // Home finishes itself, so Back from the player does not return here.
        assertTrue(home.isFinishing)
    }

    @Test
    fun moreOpensTheStoreSearch() {
        home.click(R.id.more_button)
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.data.toString().startsWith("https://play.google.com/store/search"))
    }

    @Test
    fun feedbackTextTintsWhilePressedAndOpensSendFeedbackOnRelease() {
        val text = home.findViewById<TextView>(R.id.InstagramID)
        val time = SystemClock.uptimeMillis()
        text.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        assertEquals(ContextCompat.getColor(home, R.color.instagramColor), text.currentTextColor)
        // No activity yet: pressing alone only changes the colour.
        assertEquals(null, shadowOf(home).nextStartedActivity)
        text.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0f, 0f, 0))
        // Release sets the text back to white and opens the feedback screen.
        assertEquals(Color.WHITE, text.currentTextColor)
        assertEquals(SendFeedback::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
