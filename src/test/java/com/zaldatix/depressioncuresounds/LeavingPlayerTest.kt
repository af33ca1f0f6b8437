/*
 * Covers the ways out of the player. The video link screen pauses playback. A first Back pauses
 * with a toast, and a quick second Back opens the rating screen or, once rated, goes home and
 * finishes. Robolectric records started activities rather than running them, so results are
 * delivered by hand.
 */
package com.zaldatix.depressioncuresounds

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.zaldatix.depressioncuresounds.activitys.DepressionSounds
import com.zaldatix.depressioncuresounds.activitys.HomeAcitvity
import com.zaldatix.depressioncuresounds.activitys.HowToOvercomeDepression
import com.zaldatix.depressioncuresounds.activitys.RateThisApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LeavingPlayerTest {

    @Test
    fun videoLinkPausesPlaybackAndThePlayerShowsResume() {
        val player = openPlayer()
        player.click(R.id.HowToODButton)
        // The how-to screen is started for a result, so the request intent is needed to hand the
        // result back.
        val request = shadowOf(player).nextStartedActivityForResult.intent
        val howTo = launch<HowToOvercomeDepression>(request)
        howTo.click(R.id.meditation_button)
        // Pausing happens on the tap itself, before any result comes back.
        assertFalse(DepressionSounds.mp!!.isPlaying)
        val link = shadowOf(howTo).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertTrue(link.data.toString().startsWith("https://www.youtube.com/watch"))
        howTo.onBackPressed()
        // Hands over whatever code and intent the how-to screen set on Back; the player answers by
        // showing the resume drawable on its pause button.
        shadowOf(player).receiveResult(request, shadowOf(howTo).resultCode, shadowOf(howTo).resultIntent)
        assertEquals(R.drawable.resume_anim, player.backgroundOf(R.id.Pause_And_Reset_Button))
    }

    @Test
    fun backPausesThenASecondBackWithoutRatingOpensRateThisApp() {
        val player = openPlayer()
        player.onBackPressed()
        assertFalse(DepressionSounds.mp!!.isPlaying)
        assertEquals(player.getString(R.string.Exit_Text), toast())
        // The first Back opens nothing.
        assertNull(shadowOf(player).nextStartedActivity)
        player.onBackPressed()
        assertEquals(RateThisApp::class.java.name, shadowOf(player).nextStartedActivity.component!!.className)
        // Without a stored rating, the player stays open behind the rating screen.
        assertFalse(player.isFinishing)
    }

    @Test
    fun backLeavesFromAPositionNotYetDownloaded() {
        val player = openPlayer()
        shadowOf(player.application).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        // As on a device, a released player throws when asked its state.
        shadowOf(DepressionSounds.mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE)
        // Position 5 has nothing downloaded, so Back runs with the player in the state the line
        // above makes strict.
        player.soundAndImagesIndex = 4
        player.click(R.id.Next_Button)
        assertTrue(player.shown(R.id.DownloadID))
        player.onBackPressed()
        assertEquals(player.getString(R.string.Exit_Text), toast())
        player.onBackPressed()
        assertEquals(RateThisApp::class.java.name, shadowOf(player).nextStartedActivity.component!!.className)
    }

    @Test
    fun doubleBackAfterRatingGoesHomeAndCloses() {
        // commit writes synchronously, so the flag is in place before the player reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("your_prefs", Context.MODE_PRIVATE)
            .edit().putBoolean("keyRate", true).commit()
        val player = openPlayer()
        player.onBackPressed()
        player.onBackPressed()
        assertEquals(HomeAcitvity::class.java.name, shadowOf(player).nextStartedActivity.component!!.className)
        assertTrue(player.isFinishing)
    }

    @Test
    fun aSlowSecondBackCountsAsAFirst() {
        val player = openPlayer()
        player.onBackPressed()
        // Two seconds is past the double-press window, so the second Back counts as a new first
        // press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        player.onBackPressed()
        assertNull(shadowOf(player).nextStartedActivity)
        assertFalse(player.isFinishing)
    }
}
