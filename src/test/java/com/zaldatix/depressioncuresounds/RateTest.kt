/*
 * Opens the rating screen the way the player does and checks each choice. Every choice finishes
 * and starts home. Only no thanks and rate now store keyRate, and rate now also opens the store
 * page.
 */
package com.zaldatix.depressioncuresounds

import android.content.Context
import android.content.Intent
import com.zaldatix.depressioncuresounds.activitys.HomeAcitvity
import com.zaldatix.depressioncuresounds.activitys.RateThisApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RateTest {

    /** Rate this app as a double Back on the player opens it. */
    private val rate: RateThisApp = openPlayer().let {
        it.onBackPressed()
        it.onBackPressed()
        launch(shadowOf(it).nextStartedActivity)
    }
    /**
     * Read on each access, so it reflects what the last click stored.
     */
    private val keyRate get() = rate.getSharedPreferences("your_prefs", Context.MODE_PRIVATE).getBoolean("keyRate", false)

    private fun wentHome() {
        assertTrue(rate.isFinishing)
        assertEquals(HomeAcitvity::class.java.name, shadowOf(rate).nextStartedActivity.component!!.className)
    }

    @Test
    fun laterGoesHomeAndAsksAgainNextTime() {
        rate.click(R.id.later)
        wentHome()
        // Later leaves the flag unset, so the next double Back opens this screen again.
        assertFalse(keyRate)
    }

    @Test
    fun noThanksStoresKeyRateAndGoesHome() {
        rate.click(R.id.nothank)
        wentHome()
        assertTrue(keyRate)
    }

    @Test
    fun rateNowStoresKeyRateGoesHomeAndOpensTheStorePage() {
        rate.click(R.id.ratenow)
        // The store page opens last, on top of home.
        val store = shadowOf(rate).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.zaldatix.depressioncuresounds", store.data.toString())
        wentHome()
        assertTrue(keyRate)
    }

    @Test
    fun backGoesHome() {
        // Back behaves like later.
        rate.onBackPressed()
        wentHome()
        assertFalse(keyRate)
    }
}
