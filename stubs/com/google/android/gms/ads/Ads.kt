/*
 * Stand-in for the Google Mobile Ads SDK, which is an ad service and is not rebuilt here: just the
 * members this app calls. An interstitial "loads" on the next turn of the main thread and shows a
 * plain full-screen placeholder with the word "Ad", which a tap or Back closes.
 */
package com.google.android.gms.ads

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdView

class InterstitialAd(private val context: Context) {

    var adUnitId: String? = null
    private var loaded = false

    /**
     * Ignores the request and always succeeds on the next main-loop turn; the real SDK fetches an
     * ad and can fail.
     */
    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post { loaded = true }
    }

    fun isLoaded() = loaded

    fun show() {
        val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(TextView(dialog.context).apply {
            text = "Ad"
            textSize = 48f
            gravity = Gravity.CENTER
            setOnClickListener { dialog.dismiss() }
        })
        dialog.show()
    }
}
