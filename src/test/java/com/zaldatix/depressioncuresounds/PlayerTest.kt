/*
 * Tests the player's navigation, permissions, playback and volume. Positions 0 to 4 play bundled
 * raw sounds, while later positions need storage access and a download. Moving onto a later
 * position without permission shows a popup; with permission it shows the download icon, unless
 * the files already sit in the download folder. Playback is checked through the shared static
 * player and the background's source resource.
 */
package com.zaldatix.depressioncuresounds

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.media.AudioManager
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.ViewGroup
import android.widget.SeekBar
import com.zaldatix.depressioncuresounds.activitys.DepressionSounds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.IOException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerTest {

    private val player = openPlayer()
    /**
     * A getter, so each use reads the static field as it is at that moment.
     */
    private val mp get() = DepressionSounds.mp!!

    private fun grantStorage() = shadowOf(player.application).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)

    /**
     * A sound counts as playing only if it is the given raw resource, is playing and loops, and
     * has the given drawable as background.
     */
    private fun playing(sound: Int, image: Int) {
        assertEquals(sound, shadowOf(mp).sourceResId)
        assertTrue(mp.isPlaying && mp.isLooping)
        assertEquals(image, player.backgroundOf(R.id.depression_sounds_backgrounds))
    }

    /** Stores position 5's files as a download leaves them and moves there from position 4. */
    private fun moveToDownloaded(image: ByteArray): File {
        grantStorage()
        val folder = File(Environment.getExternalStorageDirectory(), ".DepressionCureSounds")
        folder.mkdirs()
        File(folder, "sound6.mp3").writeText("sound")
        File(folder, "image6.jpg").writeBytes(image)
        player.soundAndImagesIndex = 4
        player.click(R.id.Next_Button)
        return File(folder, "sound6.mp3")
    }

    @Test
    fun startPlaysTheFirstSoundOnALoopAndShowsTheVolume() {
        playing(R.raw.sound1, R.drawable.image1)
        val audio = player.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), player.findViewById<SeekBar>(R.id.seekBarC).progress)
    }

    @Test
    fun nextAndBackWrapAroundAndBundledPositionsHideTheDownloadIcon() {
        grantStorage()
        player.click(R.id.Back_Button)
        // Back from the first position wraps to the last, which is a download position.
        assertEquals(14, player.soundAndImagesIndex)
        assertTrue(player.shown(R.id.DownloadID))
        // Its image shows even though the files are not downloaded.
        assertEquals(R.drawable.image15, player.backgroundOf(R.id.depression_sounds_backgrounds))
        player.click(R.id.Next_Button)
        // Next from the last position wraps to the first bundled one.
        assertEquals(0, player.soundAndImagesIndex)
        assertFalse(player.shown(R.id.DownloadID))
        playing(R.raw.sound1, R.drawable.image1)
        player.click(R.id.Next_Button)
        playing(R.raw.sound2, R.drawable.image2)
    }

    @Test
    fun denyFallsBackToTheFirstBundledSoundGoingForwardAndTheLastGoingBack() {
        player.soundAndImagesIndex = 4
        // No storage permission is granted here, so position 5 raises the popup.
        player.click(R.id.Next_Button)
        assertTrue(player.shown(R.id.PermissionPopupID))
        player.click(R.id.DenyButtonID)
        assertFalse(player.shown(R.id.PermissionPopupID))
        playing(R.raw.sound1, R.drawable.image1)
        // Back from position 0 wraps to 14, which asks again; a denial going back then lands on
        // sound5, the last bundled position.
        player.click(R.id.Back_Button)
        player.click(R.id.DenyButtonID)
        playing(R.raw.sound5, R.drawable.image5)
    }

    @Test
    fun allowAsksTheSystemAndItsAnswerIsHandled() {
        player.soundAndImagesIndex = 4
        player.click(R.id.Next_Button)
        player.click(R.id.AllowButtonID)
        assertFalse(player.shown(R.id.PermissionPopupID))
        val request = shadowOf(player).lastRequestedPermission
        // The answers below are sent with the same code the activity asked with.
        assertEquals(456, request.requestCode)
        player.onRequestPermissionsResult(456, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(player.shown(R.id.DownloadID))
        // A later denial is handled too: a toast, then back to the first bundled sound.
        player.onRequestPermissionsResult(456, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(toast()!!.startsWith("Permissions denied"))
        playing(R.raw.sound1, R.drawable.image1)
    }

    @Test
    fun downloadedFilesPlayOverTheDownloadedImage() {
        // The image file carries PNG bytes under a .jpg name; bitmap decoding goes by content, not
        // by name.
        val sound = moveToDownloaded(File("src/main/res/drawable/image6.png").readBytes())
        assertEquals(sound.path, shadowOf(mp).sourceUri.path)
        assertTrue(mp.isPlaying)
        // A downloaded image is set as a bitmap, not a resource, so the background's type is
        // checked instead of a resource id.
        assertTrue(player.findViewById<ViewGroup>(R.id.depression_sounds_backgrounds).background is BitmapDrawable)
        assertFalse(player.shown(R.id.DownloadID))
    }

    @Test
    fun downloadedFilesThatCannotPlayShowAToastInsteadOfCrashing() {
        val sound = File(Environment.getExternalStorageDirectory(), ".DepressionCureSounds/sound6.mp3")
        // Registered before moving, so the shadow throws IOException when the player sets this
        // path as its source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(sound.path), IOException("unplayable"))
        moveToDownloaded("image".toByteArray())
        // The position still advances to 5, and a toast is shown.
        assertEquals(5, player.soundAndImagesIndex)
        assertTrue(toast()!!.isNotEmpty())
    }

    @Test
    fun pauseAndResumeFromTheSameSpot() {
        // Five seconds of looper time advance the shadow player's position, so there is a spot to
        // return to.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        player.click(R.id.Pause_And_Reset_Button)
        assertFalse(mp.isPlaying)
        assertEquals(R.drawable.resume_anim, player.backgroundOf(R.id.Pause_And_Reset_Button))
        val spot = mp.currentPosition
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        player.click(R.id.Pause_And_Reset_Button)
        assertTrue(mp.isPlaying)
        // Three paused seconds must not move the position.
        assertEquals(spot, mp.currentPosition)
        assertEquals(R.drawable.pause_button_anim, player.backgroundOf(R.id.Pause_And_Reset_Button))
    }

    @Test
    fun volumeBarAndMusicVolumeFollowEachOther() {
        val audio = player.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val bar = player.findViewById<SeekBar>(R.id.seekBarC)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0)
        // Changing the volume does not reach the bar by itself; the settings URI change wakes the
        // observer, which runs on the main looper.
        player.contentResolver.notifyChange(Settings.System.CONTENT_URI, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, bar.progress)
        // The other direction goes through the bar's change listener to the music stream.
        bar.progress = 9
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp-xxhdpi")
    fun volumeBarMarginsFollowATallScreen() {
        // 400dp by 800dp at xxhdpi is 1200 by 2400 pixels; on that screen both side margins come
        // to 325 pixels.
        val margins = player.findViewById<SeekBar>(R.id.seekBarC).layoutParams as ViewGroup.MarginLayoutParams
        assertEquals(325, margins.leftMargin)
        assertEquals(325, margins.rightMargin)
    }
}
