/*
 * Runs the real download path against a local HTTP server bound to the port of the app's download
 * server string. Each test moves the player to position 5 with storage granted, taps the download
 * icon and polls the main looper until the progress bar goes away. The cases cover a full download
 * that then plays, a server missing the image, and no network at all.
 */
package com.zaldatix.depressioncuresounds

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Context
import android.net.ConnectivityManager
import android.os.Environment
import android.os.Looper
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import com.zaldatix.depressioncuresounds.activitys.DepressionSounds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class DownloadTest {

    /**
     * JUnit builds a fresh instance for each test, so every test gets its own player.
     */
    private val player = openPlayer()
    private val folder = File(Environment.getExternalStorageDirectory(), ".DepressionCureSounds")
    /**
     * Left null in the no-network test, hence the safe call in stop.
     */
    private var server: HttpServer? = null

    /** Goes to position 5 with storage granted, where the download icon is offered. */
    private fun toPositionFive() {
        shadowOf(player.application).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        // One step before 5, so that the Next click drives the position change and its checks.
        player.soundAndImagesIndex = 4
        player.click(R.id.Next_Button)
        assertTrue(player.shown(R.id.DownloadID))
    }

    /** Serves the given files of position 5 from the download server's address. */
    private fun serve(vararg names: String) {
        // A temp file is turned into a unique empty directory by deleting it and creating a folder
        // at its path.
        val served = File.createTempFile("server", "").apply { delete(); mkdirs() }
        if ("sound6.mp3" in names) File(served, "sound6.mp3").writeBytes(ByteArray(30000) { it.toByte() })
        if ("image6.jpg" in names) File(served, "image6.jpg").writeBytes(File("src/main/res/drawable/image6.png").readBytes())
        // Only the port is taken from the string; the server always listens on localhost.
        server = HttpServer.create(InetSocketAddress("localhost", URL(player.getString(R.string.download_server)).port), 0)
        server!!.createContext("/") { exchange ->
            val file = File(served, exchange.requestURI.path)
            // A length of -1 sends no body, which is how the missing image yields a 404 and so a
            // failed download.
            exchange.sendResponseHeaders(if (file.exists()) 200 else 404, if (file.exists()) file.length() else -1)
            if (file.exists()) exchange.responseBody.write(file.readBytes())
            exchange.close()
        }
        server!!.start()
    }

    /** Waits until the download has finished. */
    private fun awaitDownload() {
        // Up to 500 rounds of 20 ms, about 10 s; each idle runs the UI tasks the worker thread has
        // posted.
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (!player.shown(R.id.progressbar)) return
            Thread.sleep(20)
        }
    }

    @After
    fun stop() {
        server?.stop(0)
    }

    @Test
    fun downloadsBothFilesOfThePositionAndPlaysThem() {
        serve("sound6.mp3", "image6.jpg")
        toPositionFive()
        player.click(R.id.DownloadID)
        assertTrue(player.shown(R.id.progressbar))
        assertFalse(player.findViewById<TextView>(R.id.Next_Button).isEnabled)
        awaitDownload()
        assertEquals(30000L, File(folder, "sound6.mp3").length())
        assertTrue(File(folder, "image6.jpg").exists())
        assertEquals("100%", player.findViewById<TextView>(R.id.DownloadingPercentageID).text.toString())
        assertTrue(player.findViewById<TextView>(R.id.Next_Button).isEnabled)
        assertFalse(player.shown(R.id.DownloadID))
        assertEquals(File(folder, "sound6.mp3").path, shadowOf(DepressionSounds.mp).sourceUri.path)
        assertTrue(DepressionSounds.mp!!.isPlaying)
    }

    @Test
    fun aFailedDownloadLeavesNoFileAndOffersTheIconAgain() {
        serve("sound6.mp3")
        toPositionFive()
        player.click(R.id.DownloadID)
        awaitDownload()
        // The sound had arrived before the image failed, yet both files are gone.
        assertFalse(File(folder, "sound6.mp3").exists())
        assertFalse(File(folder, "image6.jpg").exists())
        assertTrue(player.shown(R.id.DownloadID))
        assertFalse(player.shown(R.id.progressbar))
        assertTrue(toast()!!.startsWith("Download failed"))
    }

    @Test
    fun withoutANetworkAToastSaysSo() {
        toPositionFive()
        shadowOf(player.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        player.click(R.id.DownloadID)
        assertTrue(toast()!!.startsWith("Network error"))
        assertFalse(player.shown(R.id.progressbar))
        // Null because the folder is created only inside the worker thread, which never started.
        assertNull(folder.listFiles())
    }
}
