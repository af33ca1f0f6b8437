/*
 * Plays looping sounds over matching full-screen backgrounds and lets the user step through
 * fifteen positions, pause and resume, set a countdown timer and change the media volume.
 * Positions 0–4 play bundled raw resources through changeImageAndSound. Positions 5–14 go through
 * checkPermissions, then checkIfDownloadedFilesExists, and end either in changeDownloadedSounds,
 * which plays files from external storage, or at a download icon. The MediaPlayer kept in the
 * companion object is shared state: each navigation step resets and releases it before a new
 * player is created. Results from the time picker and the guide screen come back through
 * onActivityResult, and two back presses within two seconds leave the screen.
 */
package com.zaldatix.depressioncuresounds.activitys

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.zaldatix.depressioncuresounds.R
import com.zaldatix.depressioncuresounds.classes.DownloadSounds
import com.zaldatix.depressioncuresounds.classes.SettingsContentObserver
import com.zaldatix.depressioncuresounds.classes.TimePickerActivity

import java.io.File
import java.util.concurrent.TimeUnit

class DepressionSounds : AppCompatActivity() {
    private var buttonsAnimation : Animation? = null
    private var depressionCureButton : Button? = null
    /**
     * Playback position in milliseconds, saved when the user pauses or when the timer finishes;
     * pauseAndResumeSound seeks to it before starting again.
     */
    private var pausedPosition = 0
    private var background : RelativeLayout? = null
    private var pauseResumeAndResetButton : Button? = null
    private var backButton : Button? = null
    private var nextButton : Button? = null
    private var timerButton : Button? = null
    private var cdtTimer : CountDownTimer? = null
    /**
     * Current position, from 0 to 14, shared by both arrays. Downloaded files are named with index
     * + 1, so index 7 uses sound8.mp3 and image8.jpg.
     */
    var soundAndImagesIndex = 0
    /**
     * Holds five bundled tracks, so changeImageAndSound can only index it with values 0 to 4.
     */
    private val depressionCureSounds = intArrayOf(R.raw.sound1,R.raw.sound2,R.raw.sound3,R.raw.sound4,R.raw.sound5)
    /**
     * Fifteen backgrounds, one for every position, including the downloadable ones, which show
     * this image while their files are absent.
     */
    private val soundsBackgroundImages = intArrayOf(R.drawable.image1,R.drawable.image2,R.drawable.image3,R.drawable.image4,
        R.drawable.image5,R.drawable.image6,R.drawable.image7,R.drawable.image8,R.drawable.image9,R.drawable.image10,
        R.drawable.image11,R.drawable.image12,R.drawable.image13,R.drawable.image14,R.drawable.image15)
    /**
     * Both request codes are matched in onActivityResult to tell the guide screen's result from
     * the time picker's.
     */
    private val requestCodeCure = 5
    private val requestCodeTimePicker = 6
    /**
     * Counts back presses inside the two-second window. onBackPressed posts a runnable that sets
     * it back to 0 two seconds after each press.
     */
    private var backButtonCount = 0
    /**
     * Loaded from the keyRate preference in onCreate. When it is true, exiting goes to
     * HomeAcitvity; otherwise exiting opens RateThisApp.
     */
    private var isReviewActivityRemoved = false
    private var interstitialAd : InterstitialAd? = null
    private var mSettingsContentObserver : SettingsContentObserver? = null
    /**
     * Folder on shared external storage whose name begins with a dot. Downloaded files are looked
     * up here as soundN.mp3 and imageN.jpg.
     */
    val downloadedSoundAndImagePath = File(Environment.getExternalStorageDirectory(),".DepressionCureSounds")
    private var downloadSoundInstance : DownloadSounds? = null
    /**
     * The order of calls matters. The button fields are looked up before the setup methods that
     * dereference them with !!, and soundButtons assigns pauseResumeAndResetButton, which later
     * file checks use. Track 0 starts playing before any listener is attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_depression_sounds)
        // The ads SDK is initialized before both ads load. The interstitial starts loading now so
        // that onBackPressed can show it if it is ready by then.
        MobileAds.initialize(applicationContext, "ca-app-pub-0000000000000000~0000000000")
        val mAdView : AdView = findViewById(R.id.BannerAd_D)
        val adRequest : AdRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        interstitialAd = InterstitialAd(this@DepressionSounds)
        interstitialAd!!.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        val interstitialRequest : AdRequest = AdRequest.Builder().build()
        interstitialAd!!.loadAd(interstitialRequest)
        // On API 21 and later, the app draws the status bar itself and tints it with
        // colorPrimaryDark.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
        {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = ContextCompat.getColor(this,R.color.colorPrimaryDark)
        }
        // Stores the preferences handle on RateThisApp.data and then reads keyRate from it. A
        // missing key counts as false.
        RateThisApp.data = getSharedPreferences("your_prefs",Context.MODE_PRIVATE)
        isReviewActivityRemoved = RateThisApp.data!!.getBoolean("keyRate",false)
        buttonsAnimation = AnimationUtils.loadAnimation(this,R.anim.animation_for_buttons)
        depressionCureButton = findViewById(R.id.HowToODButton)
        timerButton = findViewById(R.id.timerCDTButton)
        downloadSoundInstance = DownloadSounds(this)
        volumeSeekBar()
        adjustVolumeSeekBar()
        playSoundAndSetBackground()
        soundButtons()
        setTimer()
        startHowToOverComeDepressionActivity()
        setDownloadSoundButtonListener()
    }

    /**
     * Playback from disk needs both files. If either one is missing, the download icon appears,
     * the bundled background for the position is shown, and the button shows the resume graphic.
     * Example: index 9 checks for sound10.mp3 and image10.jpg.
     */
    fun checkIfDownloadedFilesExists(soundAndImageIndex: Int)
    {
        val soundFile = File(downloadedSoundAndImagePath, "sound${soundAndImageIndex + 1}.mp3")
        val imageFile = File(downloadedSoundAndImagePath, "image${soundAndImageIndex + 1}.jpg")
        if (soundFile.exists() && imageFile.exists())
        {
            val downloadImage : ImageView = findViewById(R.id.DownloadID)
            downloadImage.visibility = View.GONE
            changeDownloadedSounds()
        }
        else
        {
            val downloadImage : ImageView = findViewById(R.id.DownloadID)
            downloadImage.visibility = View.VISIBLE
            val backgrounds : RelativeLayout = findViewById(R.id.depression_sounds_backgrounds)
            backgrounds.setBackgroundResource(soundsBackgroundImages[soundAndImagesIndex])
            this.pauseResumeAndResetButton!!.setBackgroundResource(R.drawable.resume_button)
        }
    }

    /**
     * isMovingForward decides where a Deny lands. Moving forward from 4 to 5 and denying goes back
     * to index 0. Moving backward from 0 to 14 and denying drops to index 4, the last bundled
     * track. The Allow and Deny listeners are attached again on every call, which replaces the
     * earlier ones.
     */
    private fun checkPermissions(isMovingForward : Boolean)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // The popup appears only when neither storage permission is granted; in every other
            // case the file check runs directly.
            if (ContextCompat.checkSelfPermission(this.applicationContext,android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                &&ContextCompat.checkSelfPermission(this.applicationContext,android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                val permissionPopup : LinearLayout = findViewById(R.id.PermissionPopupID)
                permissionPopup.visibility = View.VISIBLE
                findViewById<Button>(R.id.AllowButtonID).setOnClickListener(object :View.OnClickListener
                {
                    override fun onClick(v: View?)
                    {
                        // Request code 456 is matched in onRequestPermissionsResult, which either
                        // checks for the files or falls back to track 0.
                        ActivityCompat.requestPermissions(this@DepressionSounds,
                            arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE,android.Manifest.permission.WRITE_EXTERNAL_STORAGE),456)
                        val permissionPopup : LinearLayout = findViewById(R.id.PermissionPopupID)
                        permissionPopup.visibility = View.GONE
                    }
                })
                findViewById<Button>(R.id.DenyButtonID).setOnClickListener(object :View.OnClickListener
                {
                    override fun onClick(v: View?)
                    {
                        val permissionPopup : LinearLayout = findViewById(R.id.PermissionPopupID)
                        permissionPopup.visibility = View.GONE
                        if(isMovingForward) soundAndImagesIndex = 0
                        else soundAndImagesIndex = 4
                        changeImageAndSound()
                    }
                })
            }
            else
            {
                checkIfDownloadedFilesExists(soundAndImagesIndex)
            }
        }
        else
        {
            // Storage permissions are granted at install time before API 23
            checkIfDownloadedFilesExists(soundAndImagesIndex)
        }
    }

    /**
     * Before each request, clears both completion flags on the DownloadSounds instance, then asks
     * it for file number index + 1 and passes it the percentage TextView.
     */
    private fun setDownloadSoundButtonListener()
    {
        val download : ImageView = findViewById(R.id.DownloadID)
        download.setOnClickListener(object :View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                if (isNetworkAvailable())
                {
                    downloadSoundInstance!!.isImageDownloaded = false
                    downloadSoundInstance!!.isSoundDownloaded = false
                    downloadSoundInstance!!.getSound(soundAndImagesIndex + 1, findViewById(R.id.DownloadingPercentageID))
                }
                else {
                    // Without a network nothing is requested, and only this toast appears.
                    Toast.makeText(applicationContext, "Network error make sure you have an active internet connection", Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * Not private, so it can be called from outside this activity. It shows the progress views
     * above the background, hides the download icon and disables all five controls so the user
     * can't navigate or toggle playback while they are visible. An exception, such as a button
     * field that is still null, is printed and swallowed.
     */
    fun showProgressBar()
    {
        try {
            val progress : ProgressBar = findViewById(R.id.progressbar)
            progress.visibility = View.VISIBLE
            val percentage : TextView = findViewById(R.id.DownloadingPercentageID)
            percentage.visibility = View.VISIBLE
            progress.bringToFront()
            percentage.bringToFront()
            val download : ImageView = findViewById(R.id.DownloadID)
            download.visibility = View.GONE
            backButton!!.isEnabled = false
            nextButton!!.isEnabled = false
            timerButton!!.isEnabled = false
            depressionCureButton!!.isEnabled = false
            pauseResumeAndResetButton!!.isEnabled = false
        }
        catch (e : Exception) {e.printStackTrace()}
    }

    /**
     * Reverses showProgressBar's visibility and enable changes, but leaves the download icon
     * hidden.
     */
    fun hideProgressBar()
    {
        try {
            val progressbar : ProgressBar = findViewById(R.id.progressbar)
            progressbar.visibility = View.GONE
            val downloadingPercentageID : TextView = findViewById(R.id.DownloadingPercentageID)
            downloadingPercentageID.visibility = View.GONE
            progressbar.bringToFront()
            downloadingPercentageID.bringToFront()
            backButton!!.isEnabled = true
            nextButton!!.isEnabled = true
            timerButton!!.isEnabled = true
            depressionCureButton!!.isEnabled = true
            pauseResumeAndResetButton!!.isEnabled = true
        }
        catch (e : Exception) {e.printStackTrace()}
    }

    /**
     * Returns false when no network is active, since activeNetworkInfo is then null.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
    }

    /**
     * The seek bar's range runs from 0 to the maximum STREAM_MUSIC volume and starts at the
     * current level. The listener ignores fromUser, so a change made in code, such as an update
     * from the observer, also calls setStreamVolume. The flags value of 0 asks for no system
     * volume UI.
     */
    private fun volumeSeekBar() {
        val volumeSeekBar = this.findViewById<SeekBar>(R.id.seekBarC)
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val currentMediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        val maxSeekBarMedia = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        volumeSeekBar.max = maxSeekBarMedia
        volumeSeekBar.progress = currentMediaVolume
        /**For sync Volume Seek Bar with physical buttons */
        mSettingsContentObserver = SettingsContentObserver(volumeSeekBar, this, Handler())
        // Registered with notifyForDescendants set to true on the application context's resolver.
        // onDestroy unregisters it.
        this.applicationContext.contentResolver.registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, mSettingsContentObserver)
        volumeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }
            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })
    }

    /**
     * The display height in pixels picks the margins. Below 1794 the layout's own margins stay.
     * From 1794 to 1919, each side gets 208 px. At 1920 and above, for example on a 1080×1920
     * screen, each side gets 325 px.
     */
    private fun adjustVolumeSeekBar() {
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        /**This method is to adjust volume seek bar for different screens */
        val layoutParams = findViewById<SeekBar>(R.id.seekBarC).layoutParams as ViewGroup.MarginLayoutParams
        when {
            size.y < 1794 -> return
            size.y in 1794..1919 -> {
                layoutParams.rightMargin = 208
                layoutParams.leftMargin = 208
                return
            }
            size.y >= 1920 -> {
                layoutParams.rightMargin = 325
                layoutParams.leftMargin = 325
            }
            else -> return
        }
    }

    /**
     * Sets image1 and sound1 together because both belong to index 0. The background field saved
     * here is later dereferenced with !! by both track-changing methods. MediaPlayer.create
     * returns null on failure, and in that case nothing plays.
     */
    private fun playSoundAndSetBackground() {
        background = findViewById(R.id.depression_sounds_backgrounds)
        if (background != null) {
            background!!.setBackgroundResource(R.drawable.image1)
        }
        try {
            mp = MediaPlayer.create(this@DepressionSounds, R.raw.sound1)
            if (mp != null) {
                mp!!.start()
                mp!!.isLooping = true
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Each button plays the shared animation first and then runs its action.
     */
    private fun soundButtons() {
        nextButton = findViewById(R.id.Next_Button)
        nextButton!!.setOnClickListener(object :View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                nextButton!!.startAnimation(buttonsAnimation)
                playNextSound()
            }
        })

        backButton = findViewById(R.id.Back_Button)
        backButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                backButton!!.startAnimation(buttonsAnimation)
                playPreviousSound()
           }
        })
        pauseResumeAndResetButton = findViewById(R.id.Pause_And_Reset_Button)
        pauseResumeAndResetButton!!.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                pauseResumeAndResetButton!!.startAnimation(buttonsAnimation)
                pauseAndResumeSound()
            }
        })
    }

    /**
     * Wraps from 14 to 0. The old player is reset, released and set to null before branching, so
     * that neither branch leaves the previous track playing. Example: next from index 4 gives 5,
     * which calls checkPermissions(true).
     */
    private fun playNextSound() {
        soundAndImagesIndex++
        if (soundAndImagesIndex == 15)
        {
            soundAndImagesIndex = 0
        }
        if (mp != null) {
            try {
                mp!!.reset()
                mp!!.release()
            } catch (e: Exception) {
            }
            mp = null
        }
        // Indices 5 and above exist only as downloads, so they need the storage permission and the
        // file check. Lower indices hide any leftover download icon and play the bundled track.
        if (soundAndImagesIndex >= 5)
        {
            checkPermissions(true)
        }
        else
        {
            val downloadImage : ImageView = findViewById(R.id.DownloadID)
            if(downloadImage.visibility == View.VISIBLE)
            {
                downloadImage.visibility = View.GONE
            }
            changeImageAndSound()
        }
    }
    /**
     * Mirrors playNextSound but wraps from 0 to 14, so going back from the first track lands
     * straight on a downloaded position. checkPermissions(false) makes a denial fall back to index
     * 4.
     */
    private fun playPreviousSound() {
        soundAndImagesIndex--
        if (soundAndImagesIndex == -1)
        {
            soundAndImagesIndex = 14
        }
        if (mp != null) {
            try {
                mp!!.reset()
                mp!!.release()
            } catch (e: Exception) {
              e.printStackTrace()
            }
            mp = null
        }
        if (soundAndImagesIndex >= 5)
        {
            checkPermissions(false)
        }
        else
        {
            val downloadImage : ImageView = findViewById(R.id.DownloadID)
            if(downloadImage.visibility == View.VISIBLE)
            {
                downloadImage.visibility = View.GONE
            }
            changeImageAndSound()
        }
    }

    /**
     * Builds both paths from index + 1. The button switches to the pause graphic because a newly
     * created player is not playing yet. If MediaPlayer.create fails it returns null, so mp!!
     * throws and control moves to the catch.
     */
    private fun changeDownloadedSounds()
    {
        try
        {
            val myBitmap = BitmapFactory.decodeFile(File(downloadedSoundAndImagePath.toString()+"/image${soundAndImagesIndex + 1}.jpg").absolutePath)
            val downloadedImage  = BitmapDrawable(resources,myBitmap)
            background!!.background = downloadedImage
            mp = MediaPlayer.create(this@DepressionSounds, Uri.parse(downloadedSoundAndImagePath.toString()+"/sound${soundAndImagesIndex + 1}.mp3"))
            if(!mp!!.isPlaying)
            {
                pauseResumeAndResetButton!!.setBackgroundResource(R.drawable.pause_button_anim)
            }
            mp!!.start()
            mp!!.isLooping = true
        }
        catch (e : Exception)
        {
            // If decoding or playback fails, the file check runs again only when a file has gone
            // missing, which brings back the download icon; files that are there but can't play
            // would only fail again.
            if (!File(downloadedSoundAndImagePath, "sound${soundAndImagesIndex + 1}.mp3").exists() || !File(downloadedSoundAndImagePath, "image${soundAndImagesIndex + 1}.jpg").exists())
            {
                checkIfDownloadedFilesExists(soundAndImagesIndex)
            }
            Toast.makeText(applicationContext,e.toString(),Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * The index must be between 0 and 4, the size of depressionCureSounds. A larger index throws
     * ArrayIndexOutOfBoundsException, which the catch turns into a toast.
     */
    private fun changeImageAndSound() {
        try
        {
            mp = MediaPlayer.create(this@DepressionSounds, depressionCureSounds[soundAndImagesIndex])
            background!!.setBackgroundResource(soundsBackgroundImages[soundAndImagesIndex])
            if(!mp!!.isPlaying)
            {
                pauseResumeAndResetButton!!.setBackgroundResource(R.drawable.pause_button_anim)
            }
            mp!!.start()
            mp!!.isLooping = true
        } catch (e: Exception) {
            Toast.makeText(applicationContext,e.toString(),Toast.LENGTH_SHORT).show()
        }
    }

    companion object
    {

        // Held in the companion object, so the player is shared across instances of this activity;
        // each track change resets, releases and clears it before a new one is created.
        var mp : MediaPlayer? = null
    }

    /**
     * Toggles on isPlaying: it either seeks to pausedPosition and starts, or pauses and stores the
     * position. If mp is null, the !! throws and the exception text appears as a toast.
     */
    private fun pauseAndResumeSound() {
        try {
            if (!mp!!.isPlaying) {
                pauseResumeAndResetButton!!.setBackgroundResource(R.drawable.pause_button_anim)
                mp!!.seekTo(pausedPosition)
                mp!!.start()
                mp!!.isLooping = true
            } else {
                pauseResumeAndResetButton!!.setBackgroundResource(R.drawable.resume_anim)
                mp!!.pause()
                pausedPosition = mp!!.currentPosition
            }
        } catch (e: Exception) {
            Toast.makeText(applicationContext,e.toString(),Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The picker's result comes back through onActivityResult under requestCodeTimePicker.
     */
    private fun setTimer() {
        timerButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@DepressionSounds, TimePickerActivity::class.java)
                startActivityForResult(intent, requestCodeTimePicker)
                overridePendingTransition(R.anim.bottom_to_top1, R.anim.bottom_to_top2)
            }
        })
    }

    /**
     * Example: 1 h 2 m 3 s gives 3600000 + 120000 + 3000 = 3723000 ms. The Long hour term makes
     * the whole sum a Long. Any running timer is cancelled first, so only one countdown runs at a
     * time; a total of zero just cancels the timer and clears its label.
     */
    private fun convertTimeToMillisecondsForCDT(hh: Int, mm: Int, ss: Int) {
        val milliseconds = hh * 3600000L + mm * 60000 + ss * 1000
        if (milliseconds > 0) {
            if (cdtTimer != null) {
                cdtTimer!!.cancel()
            }
            countDownTimer(milliseconds)
        } else {
            if (cdtTimer != null) {
                cdtTimer!!.cancel()
            }
            removeTimerTextOnCancel()
        }
    }

    private fun countDownTimer(time: Long) {
        // Ticks every 1000 ms and redraws the label each time. The reference is stored so that a
        // new timer, or onDestroy, can cancel this one.
        cdtTimer = object : CountDownTimer(time, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                countDownInTextView(millisUntilFinished)
            }

            override fun onFinish() {
                removeTimerTextOnCancel()
                try {
                    pauseResumeAndResetButton!!.setBackgroundResource(R.drawable.resume_anim)
                    // When the timer ends, the position is paused and saved in pausedPosition so
                    // that resume continues from the same spot.
                    if (mp!!.isPlaying)
                    {
                        mp!!.pause()
                    }
                    pausedPosition = mp!!.currentPosition
                } catch (e: Exception) {

                }
            }
        }.start()
    }

    /**
     * Example: 3723000 ms gives hour 1, minute 62 % 60 = 2 and second 3723 % 60 = 3, shown as
     * 01:02:03 at 15.5sp. Under an hour, only mm:ss is shown, at 18sp.
     */
    @SuppressLint("DefaultLocale", "SetTextI18n")
    private fun countDownInTextView(ms: Long) {
        try {
            timerButton!!.setBackgroundResource(R.drawable.timer_reminder_btn_anim)
            timerButton!!.gravity = Gravity.CENTER
            timerButton!!.setTypeface(null, Typeface.BOLD)
            val hour = TimeUnit.MILLISECONDS.toHours(ms)
            val minute = TimeUnit.MILLISECONDS.toMinutes(ms) %
                    TimeUnit.HOURS.toMinutes(1)
            val second = TimeUnit.MILLISECONDS.toSeconds(ms) %
                    TimeUnit.MINUTES.toSeconds(1)
            if (hour == 0L) {
                timerButton!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                timerButton!!.text = String.format("%02d:%02d", minute, second)
            }
            else {
                timerButton!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.5f)
                timerButton!!.text = String.format("%02d:%02d:%02d", hour, minute, second)
            }
        }
        catch (e: Exception) {

        }
    }

    /**
     * Restores the idle graphic, the normal typeface and gravity, and empty text. It is used both
     * when the timer finishes and when a zero time cancels it.
     */
    private fun removeTimerTextOnCancel() {
        try {
            timerButton!!.setBackgroundResource(R.drawable.reminder_button_anim)
            timerButton!!.setTypeface(null, Typeface.NORMAL)
            timerButton!!.gravity = Gravity.NO_GRAVITY
            timerButton!!.text = ""
        } catch (e: Exception) {

        }
    }

    /**
     * Opened for a result, because the guide screen can send back an extra that switches the
     * button to the resume graphic.
     */
    private fun startHowToOverComeDepressionActivity() {
        depressionCureButton!!.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                depressionCureButton!!.startAnimation(buttonsAnimation)
                val intent = Intent(this@DepressionSounds, HowToOvercomeDepression::class.java)
                startActivityForResult(intent, requestCodeCure)
            }
        })
    }

    /**
     * The first press pauses playback if it is playing, shows the exit toast and counts the press.
     * A second press within 2000 ms releases the player and resets the index. It then either opens
     * HomeAcitvity, shows the interstitial if it has loaded and finishes, or opens RateThisApp
     * without finishing.
     */
    override fun onBackPressed() {
        try {
            if (backButtonCount >= 1) {
                if (mp != null) {
                    mp!!.release()
                    mp = null
                }
                soundAndImagesIndex = 0
                if (isReviewActivityRemoved) {
                    startActivity(Intent(this@DepressionSounds, HomeAcitvity::class.java))
                    if (interstitialAd!!.isLoaded)
                    {
                        interstitialAd!!.show()
                    }
                    finish()
                }
                else {
                    startActivity(Intent(this@DepressionSounds, RateThisApp::class.java))
                }
            } else {
                if (mp != null) {
                    if (mp!!.isPlaying) {
                        pauseAndResumeSound()
                    }
                }
                Toast.makeText(this,R.string.Exit_Text,Toast.LENGTH_SHORT).show()
                backButtonCount++
            }
            // Every press posts this reset, so after two seconds without a second press the next
            // press counts as a first one again.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    backButtonCount = 0
                }
            }, 2000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * From the guide screen, only an extra equal to "Resume" changes the button graphic. From the
     * picker, missing extras default to 0, and a total of zero cancels the timer.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data:Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestCodeCure) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val imageName = data.getStringExtra("setResumeButtonBackground")
                if (imageName != null && imageName == "Resume")
                {
                    pauseResumeAndResetButton!!.setBackgroundResource(R.drawable.resume_anim)
                }
            }
        }
        else if (requestCode == requestCodeTimePicker)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                if (data != null)
                convertTimeToMillisecondsForCDT(data.getIntExtra("HourTime",0),data.getIntExtra("MinuteTime",0),data.getIntExtra("SecondTime",0))
            }
        }
    }

    /**
     * Only the first result is checked; it belongs to READ_EXTERNAL_STORAGE because of the order
     * in the request. A grant runs the file check for the current index, and a denial falls back
     * to the bundled track 0.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 456)
        {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                Toast.makeText(applicationContext, "Permissions granted", Toast.LENGTH_LONG).show()
                checkIfDownloadedFilesExists(soundAndImagesIndex)
            }
            else
            {
                Toast.makeText(applicationContext, "Permissions denied to download online sounds please allow the permissions", Toast.LENGTH_LONG).show()
                soundAndImagesIndex = 0
                changeImageAndSound()
            }
        }
    }
    /**
     * Unregisters the observer added in volumeSeekBar and cancels the countdown, so its tick and
     * finish callbacks stop touching this activity's views.
     */
    override fun onDestroy() {
        super.onDestroy()
        applicationContext.contentResolver.unregisterContentObserver(mSettingsContentObserver)
        if (cdtTimer != null) {
            cdtTimer!!.cancel()
        }
    }
}
