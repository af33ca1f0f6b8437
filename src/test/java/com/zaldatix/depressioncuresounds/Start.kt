/*
 * Starts the launcher activity through its full lifecycle. It then prints every non-empty text in
 * the visible view tree, walking down from the window's decor view.
 */
package com.zaldatix.depressioncuresounds

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The host's part only: starts the activity the manifest names as launcher, as a device would,
 * and prints the texts its screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Fails right here if the manifest declares no launcher activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<Activity>
        // setup takes the activity through create, start and resume and makes it visible, so its
        // views exist as a device would show them.
        val activity = Robolectric.buildActivity(launcher, intent).setup().get()
        println("Started " + launcher.simpleName)
        printTexts(activity.window.decorView)
    }

    private fun printTexts(view: View) {
        // An invisible or gone view hides its whole subtree, so nothing below it prints.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
