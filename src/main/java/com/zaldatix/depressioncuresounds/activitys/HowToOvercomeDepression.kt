/*
 * Shows a guidance screen with two ad banners and three buttons, each opening a fixed video link
 * through a view intent. Each press plays the shared button animation, then calls pauseTheSound,
 * and only then starts the external viewer. pauseTheSound pauses DepressionSounds.mp if it reports
 * playing, and sets an OK result carrying "setResumeButtonBackground" = "Resume". That result goes
 * to a caller that started this screen for a result, once this screen finishes. If no button was
 * pressed, no result is set here. DepressionSounds.mp is static state read and changed here but
 * owned by DepressionSounds.
 */
package com.zaldatix.depressioncuresounds.activitys

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.zaldatix.depressioncuresounds.R

class HowToOvercomeDepression : AppCompatActivity() {

    private var animation: Animation? = null
    private var basicMeditationSessionButton: Button? = null
    private var hindiCombinationVideosButton: Button? = null
    private var lastLifeChangingSeminarButton: Button? = null
    /**
     * Targets for the three buttons' ACTION_VIEW intents, parsed once per activity instance.
     */
    private val lastLifeChangingSeminar = Uri.parse("https://www.youtube.com/watch?v=GsY4E6iyVYg")
    private val basicMeditationSessionBySandeepmaheshwari = Uri.parse("https://www.youtube.com/watch?v=9vqtF68SkRM&t=54s")
    private val hindiCombinationVideos = Uri.parse("https://www.youtube.com/watch?v=Sd-YsMs3OzA")

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_how_to_overcome_depression)

        //AdMob App ID
        MobileAds.initialize(applicationContext, "ca-app-pub-0000000000000000~0000000000")

        //AdMob BannerAdd
        val smartBannerAdd = findViewById<AdView>(R.id.BannerAd_HM)
        val smartAdRequest = AdRequest.Builder().build()
        smartBannerAdd.loadAd(smartAdRequest)

        //Bottom AdMob BannerAdd
        val bottomBannerAdd = findViewById<AdView>(R.id.SmartBannerAdd)
        val bottomAdRequest = AdRequest.Builder().build()
        bottomBannerAdd.loadAd(bottomAdRequest)

        //Setting The Status Bar Color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.StatusbarColor)
        }

        // Must be loaded before openLinksWithButton attaches the listeners that use it.
        animation = AnimationUtils.loadAnimation(this, R.anim.animation_for_buttons)

        // OpenLinks With Button
        openLinksWithButton()
    }

    /**
     * Every handler keeps the same order: animate, pause and set the result, then leave for the
     * link. This way the pause happens before this screen loses focus.
     */
    private fun openLinksWithButton() {

        lastLifeChangingSeminarButton = findViewById(R.id.last_life_changing_button)
        lastLifeChangingSeminarButton!!.setOnClickListener {

            lastLifeChangingSeminarButton!!.startAnimation(animation)
            pauseTheSound()
            val intent = Intent(Intent.ACTION_VIEW, lastLifeChangingSeminar)
            startActivity(intent)

        }

        basicMeditationSessionButton = findViewById(R.id.meditation_button)
        basicMeditationSessionButton!!.setOnClickListener {

            basicMeditationSessionButton!!.startAnimation(animation)
            pauseTheSound()
            val intent = Intent(Intent.ACTION_VIEW, basicMeditationSessionBySandeepmaheshwari)
            startActivity(intent)
        }

        hindiCombinationVideosButton = findViewById(R.id.combination_button)
        hindiCombinationVideosButton!!.setOnClickListener {

            hindiCombinationVideosButton!!.startAnimation(animation)
            pauseTheSound()
            val intent = Intent(Intent.ACTION_VIEW, hindiCombinationVideos)
            startActivity(intent)
        }

    }

    // Pause the sound before open links
    private fun pauseTheSound() {

        // The null check guards the !! calls that follow. If nothing is playing there is nothing
        // to pause, but the result below is still set.
        if (DepressionSounds.mp != null && DepressionSounds.mp!!.isPlaying) {

            DepressionSounds.mp!!.pause()
        }

        val intent = Intent()
        // The key and its value are what the receiving activity looks up, so both strings must
        // match that side.
        intent.putExtra("setResumeButtonBackground", "Resume")

        // Tell the caller to show the resume state
        setResult(Activity.RESULT_OK, intent)
    }

    override fun onBackPressed() {
        // finish delivers whatever result pauseTheSound last set, or none if no link was opened.
        finish()
    }
}
