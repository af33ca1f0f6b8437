/*
 * Sets up the landing screen. It starts the ad library and loads one banner, tints the status bar
 * on Android 5.0 and later, and wires three controls. The play button hands over to
 * DepressionSounds and closes this screen. The more button sends a view intent for a fixed store
 * search. The feedback text acts as a hand-made link that opens SendFeedback. One animation,
 * loaded in onCreate, is shared by both buttons.
 */
package com.zaldatix.depressioncuresounds.activitys

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.TextView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.zaldatix.depressioncuresounds.R

class HomeAcitvity : AppCompatActivity() {

    private var animation: Animation? = null
    private var homeButton: Button? = null
    private var moreButton: Button? = null

    //For more button
    private val uri = Uri.parse("https://play.google.com/store/search?q=pub%3AExample%20Studio&c=apps")

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_home_acitvity)

        //AdMob App ID
        MobileAds.initialize(applicationContext, "ca-app-pub-0000000000000000~0000000000")

        //AdMob BannerAdd
        val smartBannerAdd = findViewById<AdView>(R.id.BannerAd_one)
        val smartAdRequest = AdRequest.Builder().build()
        smartBannerAdd.loadAd(smartAdRequest)

        //Setting The Status Bar Color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The window must draw system bar backgrounds and drop translucent status, or the
            // statusBarColor set below has no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        }

        // Loaded once and reused by both buttons, so it must be set before either listener can
        // fire.
        animation = AnimationUtils.loadAnimation(this, R.anim.animation_for_buttons)

        homeButton = findViewById(R.id.Home_Play_Button)
        homeButton!!.setOnClickListener {

            homeButton!!.startAnimation(animation)
            val intent = Intent(this, DepressionSounds::class.java)
            startActivity(intent)
            // Finishing here means pressing back in DepressionSounds does not return to this
            // screen.
            finish()
        }

        moreButton = findViewById(R.id.more_button)
        moreButton!!.setOnClickListener {

            moreButton!!.startAnimation(animation)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }

        val feedbackLink = findViewById<TextView>(R.id.InstagramID)
        // Touch is handled by hand instead of through a click listener. A press shows the
        // highlight color, and a release restores white and opens SendFeedback.
        feedbackLink.setOnTouchListener { _, event ->

            if (event.action == MotionEvent.ACTION_DOWN) {
                feedbackLink.setTextColor(ContextCompat.getColor(applicationContext, R.color.instagramColor))
            }

            if (event.action == MotionEvent.ACTION_UP) {
                feedbackLink.setTextColor(Color.WHITE)

                val intent = Intent(this, SendFeedback::class.java)
                startActivity(intent)
            }
            // Returning true consumes every event, including moves, so the view does no click
            // handling of its own.
            true
        }
    }
}
