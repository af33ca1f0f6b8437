// Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: just the members the app
// calls. There is no ad service, so no ad ever loads and nothing is shown.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, applicationCode: String) {
    }
}

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

/** A banner's place in a layout; it stays empty. */
class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun loadAd(request: AdRequest) {
    }
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    /**
     * Always false; in the library it turns true once loadAd has loaded an ad.
     */
    val isLoaded: Boolean
        get() = false

    fun loadAd(request: AdRequest) {
    }

    fun show() {
    }
}
