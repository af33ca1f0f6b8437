/*
 * Drives the feedback screen opened from home. An empty message is refused with a toast. A real
 * message is written to the database, seen through its log under the FirebaseDatabase tag, and the
 * screen closes after a delay. A failed write keeps the text and the buttons.
 */
package com.zaldatix.depressioncuresounds

import android.content.Context
import android.os.Build
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView
import com.zaldatix.depressioncuresounds.activitys.HomeAcitvity
import com.zaldatix.depressioncuresounds.activitys.SendFeedback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {

    /** The feedback screen as a tap on the home screen's feedback text opens it. */
    private fun openFeedback(): SendFeedback {
        val home = Robolectric.setupActivity(HomeAcitvity::class.java)
        val time = SystemClock.uptimeMillis()
        // Only the release opens the feedback screen, so an UP event alone is enough.
        home.findViewById<TextView>(R.id.InstagramID).dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0f, 0f, 0))
        return launch(shadowOf(home).nextStartedActivity)
    }

    private fun send(message: String): SendFeedback {
        val feedback = openFeedback()
        feedback.findViewById<EditText>(R.id.EditTextID).setText(message)
        feedback.click(R.id.SendButtonID)
        return feedback
    }

    @Test
    fun anEmptyMessageIsNotSent() {
        val feedback = send("")
        assertTrue(toast()!!.startsWith("Please enter something"))
        assertTrue(feedback.shown(R.id.OkAndCancelButtonID))
        // An empty log under that tag means nothing was written.
        assertTrue(ShadowLog.getLogsForTag("FirebaseDatabase").isEmpty())
    }

    @Test
    fun aMessageIsStoredUnderTheInstallsNodeAndTheScreenCloses() {
        val feedback = send("More rain sounds")
        assertFalse(feedback.shown(R.id.OkAndCancelButtonID))
        assertFalse(feedback.shown(R.id.EditTextID))
        assertEquals(feedback.getString(R.string.feedbackSent), feedback.findViewById<TextView>(R.id.title1).text.toString())
        // The node name is the device model followed by this stored id.
        val id = feedback.getSharedPreferences("myID", Context.MODE_PRIVATE).getString("UniqueID", "")!!
        assertTrue(id.isNotEmpty())
        val stored = ShadowLog.getLogsForTag("FirebaseDatabase").single().msg
        // Expected as /<model><id>/-<key> = message, where the key is any segment that starts with
        // a dash.
        assertTrue(stored, Regex("/${Build.MODEL}$id/-[^/]+ = More rain sounds").matches(stored))
        assertFalse(feedback.isFinishing)
        // The screen is still open right after sending; 1800 ms of looper time lets the delayed
        // finish run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800))
        assertTrue(feedback.isFinishing)

        // A second message from the same install lands under the same model-plus-id node.
        send("And birds")
        assertTrue(ShadowLog.getLogsForTag("FirebaseDatabase")[1].msg.startsWith("/${Build.MODEL}$id/"))
    }

    @Test
    fun aMessageThatCannotBeWrittenIsNotShownAsSent() {
        // The model goes into the database path, and a dot there makes the write fail.
        ShadowBuild.setModel("Model 5.1")
        val feedback = send("More rain sounds")
        assertTrue(toast()!!.startsWith("Feedback could not be sent"))
        assertTrue(feedback.shown(R.id.OkAndCancelButtonID))
        // The typed text is kept after the failure.
        assertEquals("More rain sounds", feedback.findViewById<EditText>(R.id.EditTextID).text.toString())
    }

    @Test
    fun cancelCloses() {
        val feedback = openFeedback()
        feedback.click(R.id.CancelButtonID)
        assertTrue(feedback.isFinishing)
    }
}
