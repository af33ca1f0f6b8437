/*
 * Shared test helpers that start activities from the intents the app fires, click and inspect
 * views by id, read the latest toast, and open the player the way the home screen does.
 */
package com.zaldatix.depressioncuresounds

import android.app.Activity
import android.content.Intent
import android.view.View
import com.zaldatix.depressioncuresounds.activitys.DepressionSounds
import com.zaldatix.depressioncuresounds.activitys.HomeAcitvity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

/** Starts the activity the intent names, as the system does for the app. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> launch(intent: Intent): T =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

/**
 * performClick runs the click listener synchronously, so its effects are visible on the next line.
 */
fun Activity.click(id: Int) = findViewById<View>(id).performClick()

/**
 * Checks only the view's own visibility, not whether a parent hides it.
 */
fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

/** The resource the view's background was loaded from. */
fun Activity.backgroundOf(id: Int) = shadowOf(findViewById<View>(id).background).createdFromResId

/**
 * Null when no toast has been shown yet in the test.
 */
fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

/** The player as the launcher opens it; MediaPlayer.create needs the host's media info to play. */
fun openPlayer(): DepressionSounds {
    // Every source reports a 60000 ms duration and prepares with no delay.
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60000, 0) }
    val home = Robolectric.setupActivity(HomeAcitvity::class.java)
    home.click(R.id.Home_Play_Button)
    return launch(shadowOf(home).nextStartedActivity)
}
