/*
 * Fetches one position's sound and then its image from the download server on a worker thread.
 * Each file is written into the activity's download folder while the given label shows progress
 * over both files. When both are in, or after any failure, control returns to the activity on the
 * UI thread. The activity then hides the progress bar and either plays the files or offers the
 * download icon again.
 */
package com.zaldatix.depressioncuresounds.classes

import android.widget.TextView
import android.widget.Toast

import com.zaldatix.depressioncuresounds.R
import com.zaldatix.depressioncuresounds.activitys.DepressionSounds

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads sound<n>.mp3 and image<n>.jpg of position n - 1 from the download server into the
 * folder DepressionSounds plays them from, then lets it play them.
 */
class DownloadSounds(private val activity: DepressionSounds) {

    /**
     * Set from the worker thread once the sound, and then the image, has been fully written.
     */
    var isSoundDownloaded = false
    var isImageDownloaded = false
    /**
     * Read once at construction; both the writes and the cleanup after a failure use this folder.
     */
    private val folder = activity.downloadedSoundAndImagePath

    fun getSound(number: Int, percentage: TextView) {

        activity.showProgressBar()
        val names = arrayOf("sound$number.mp3", "image$number.jpg")
        // Network and file work run off the UI thread; every view change goes back through
        // runOnUiThread.
        Thread {
            var failure: Exception? = null
            try {
                // Created only here, so the folder exists only once a download has started.
                folder.mkdirs()
                download(names[0], 0, percentage)
                isSoundDownloaded = true
                download(names[1], 1, percentage)
                isImageDownloaded = true
            } catch (e: Exception) {
                // Nothing half written stays behind, so the download icon is offered again.
                for (name in names) File(folder, name).delete()
                // Kept so that the UI step shows the failure toast after hiding the bar.
                failure = e
            }
            activity.runOnUiThread {
                activity.hideProgressBar()
                // Plays the files when both are in, else shows the download icon again.
                activity.checkIfDownloadedFilesExists(number - 1)
                if (failure != null) {
                    Toast.makeText(activity, "Download failed, please try again", Toast.LENGTH_LONG).show()
                }
            }
        }.start()
    }

    private fun download(name: String, part: Int, percentage: TextView) {

        // The file name is appended directly to the server string, so position 5 fetches
        // sound6.mp3 from that base.
        val connection = URL(activity.getString(R.string.download_server) + name).openConnection() as HttpURLConnection
        try {
            // Any non-200 answer, such as a 404 for a file the server lacks, becomes an
            // IOException; getSound's catch turns it into cleanup and a toast.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("${connection.responseCode} for $name")
            }
            // This is -1 when the server sends no length; percent then stays equal to shown, so
            // the label is not touched for this file.
            val length = connection.contentLength
            connection.inputStream.use { input ->
                File(folder, name).outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var done = 0L
                    var shown = -1L
                    var read = input.read(buffer)
                    while (read != -1) {
                        output.write(buffer, 0, read)
                        done += read
                        // Each of the two files is half of the whole; the text changes once a percent.
                        val percent = if (length > 0) (part * 100 + done * 100 / length) / 2 else shown
                        if (percent != shown) {
                            shown = percent
                            activity.runOnUiThread { percentage.text = "$percent%" }
                        }
                        read = input.read(buffer)
                    }
                }
            }
        } finally {
            // Runs whether the copy finished or threw.
            connection.disconnect()
        }
    }
}
