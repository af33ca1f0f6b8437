/*
 * Asks the user to rate the app and records the answer under "keyRate" in a private preferences
 * file, which is exposed through the static data field. No thanks and rate now set that flag to
 * true, while later leaves it unchanged. Every exit clears the task's activities and restarts
 * HomeAcitvity. Rate now then also opens the store page.
 */
package com.zaldatix.depressioncuresounds.activitys

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button

import com.zaldatix.depressioncuresounds.R

class RateThisApp : AppCompatActivity() {

    private var later : Button? = null
    private var noThanks : Button? = null
    private var rateNow : Button? = null
    private var editor: SharedPreferences.Editor? = null

    companion object {
        /**
         * Null until rateThisAppButtons has run in some instance, so other code reading it must
         * allow for that.
         */
        var data : SharedPreferences? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_rate_this_app)

        rateThisAppButtons()
    }


    private fun rateThisAppButtons() {

        data = getSharedPreferences("your_prefs", Context.MODE_PRIVATE)

        editor = data!!.edit()

        later = findViewById(R.id.later)
        later!!.setOnClickListener {

            finishAllActivity()
        }

        noThanks = findViewById(R.id.nothank)
        noThanks!!.setOnClickListener {

            editor!!.putBoolean("keyRate",true)
            // commit writes synchronously, so the flag is stored before finishAffinity tears the
            // screens down.
            editor!!.commit()
            finishAllActivity()
        }

        rateNow = findViewById(R.id.ratenow)
        rateNow!!.setOnClickListener {

            editor!!.putBoolean("keyRate",true)
            editor!!.commit()
            finishAllActivity()

            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }

    }

    // For The RateNow Button
    private val uri = Uri.parse("https://play.google.com/store/apps/details?id=com.zaldatix.depressioncuresounds")

    private fun finishAllActivity() {

        // Closes this activity and every activity below it with the same affinity, then starts a
        // fresh home screen. Pressing back therefore cannot return to the prompt.
        finishAffinity()
        startActivity(Intent(this, HomeAcitvity::class.java))
    }

    override fun onBackPressed() {

        super.onBackPressed()
        finishAllActivity()
    }


}
