/*
 * Collects a feedback text and writes it to the Firebase Realtime Database, under a node named
 * from the device model plus a per-install ID. The ID is read from the private "myID" preferences.
 * On the first send it is created as a new push key and saved, so later messages from the same
 * install land under the same node. Sending hides the form. A thrown error brings the form back
 * with a toast, while success shows the sent heading and closes the screen after 1.8 seconds.
 */
package com.zaldatix.depressioncuresounds.activitys

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.firebase.database.FirebaseDatabase
import com.zaldatix.depressioncuresounds.R

class SendFeedback : AppCompatActivity() {

    private var pref: SharedPreferences? = null
    private var edit: SharedPreferences.Editor? = null
    private var deviceUniqueID = ""

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_send_feedback)

        pref = getSharedPreferences("myID", Context.MODE_PRIVATE)
        edit = pref!!.edit()

        findViewById<Button>(R.id.SendButtonID).setOnClickListener {

            val message = findViewById<EditText>(R.id.EditTextID)
            // Only a zero-length field is refused; text made only of spaces still counts as
            // content.
            if (message.text.toString().isNotEmpty()) {
                sendMessageToFirebase()
            } else {
                Toast.makeText(this, "Please enter something that will help us to improve this app :)", Toast.LENGTH_LONG).show()
            }
        }

        findViewById<Button>(R.id.CancelButtonID).setOnClickListener {
            finish()
        }
    }

    private fun sendMessageToFirebase() {

        val message = findViewById<EditText>(R.id.EditTextID).text.toString()

        val okAndCancel = findViewById<LinearLayout>(R.id.OkAndCancelButtonID)
        okAndCancel.visibility = View.GONE

        val feedback = findViewById<EditText>(R.id.EditTextID)
        feedback.visibility = View.GONE

        val hint = findViewById<TextView>(R.id.TextView1)
        hint.visibility = View.GONE

        try {

            val db = FirebaseDatabase.getInstance()
            val reference = db.reference

            val deviceModel = Build.MODEL

            //If the data is available in the Shared preference then skip if block else add new Unique ID into Shared Preference and use it.
            val uniqueID = getUniqueID()
            if (uniqueID.isNotEmpty()) {
                deviceUniqueID = uniqueID

            } else {
                // push() makes a new unique child key locally without writing any data, so here it
                // serves only as an ID generator.
                deviceUniqueID = reference.push().key!!
                setUniqueID(deviceUniqueID)
            }

            // The child name is a plain concatenation: model X1 and key K1 give node X1K1.
            val device = reference.child(deviceModel + deviceUniqueID)

            // A second push adds a new auto-keyed child, so each message is appended instead of
            // replacing the earlier one.
            device.push().setValue(message)

            val view = findViewById<TextView>(R.id.textView)
            val layoutParams = view.layoutParams

            // Stretches the text view to fill its parent in place of the hidden form.
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            view.layoutParams = layoutParams
        } catch (e: Exception) {
            e.printStackTrace()
            // A write that throws brings the form back with the message, so it can be sent again.
            okAndCancel.visibility = View.VISIBLE
            feedback.visibility = View.VISIBLE
            hint.visibility = View.VISIBLE
            Toast.makeText(this, "Feedback could not be sent, please try again", Toast.LENGTH_LONG).show()
            return
        }

        // The confirmation is shown only when the write did not throw.
        val heading = findViewById<TextView>(R.id.title1)
        heading.gravity = Gravity.CENTER
        heading.text = getString(R.string.feedbackSent)

        // The Handler uses the current thread's looper, which is the main one since this runs from
        // a click. finish fires 1800 ms later.
        Handler().postDelayed({
            finish()
        }, 1800)
    }

    private fun setUniqueID(uniqueID: String) {

        edit!!.putString("UniqueID", uniqueID)
        edit!!.apply()
    }

    private fun getUniqueID(): String {

        // The empty default marks that no ID is stored, which sendMessageToFirebase tests with
        // isNotEmpty.
        return pref!!.getString("UniqueID", "")!!
    }
}
