/*
 * Stand-in for the ad network, which is not rebuilt here: no ad is fetched. A plain banner and a
 * plain interstitial dialog show where the ads would, so the app's ad calls run as written.
 */
package com.game.number.ad

import android.app.Activity
import android.app.AlertDialog
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.game.number.GameColors

class AdsHandler private constructor() {

    interface AdCallback {
        fun onComplete()
    }

    private var activity: Activity? = null

    fun init(activity: Activity) {
        this.activity = activity
    }

    /**
     * A word on a solid shape, framed by the container, whose background MainActivity sets to the
     * theme's tile colour.
     */
    fun showBanner(activity: Activity, container: FrameLayout, params: FrameLayout.LayoutParams) {
        val density = activity.resources.displayMetrics.density
        val banner = TextView(activity).apply {
            text = "Ad"
            gravity = Gravity.CENTER
            setTextColor(GameColors.backgroundColor)
            setBackgroundColor(GameColors.boardColor)
            minHeight = (50 * density).toInt()
        }
        params.setMargins((4 * density).toInt(), (4 * density).toInt(), (4 * density).toInt(), (4 * density).toInt())
        container.removeAllViews()
        container.addView(banner, params)
    }

    fun showInterstitial(callback: AdCallback) {
        AlertDialog.Builder(activity)
            .setMessage("Ad")
            .setPositiveButton("Close", null)
            .setOnDismissListener { callback.onComplete() }
            .show()
    }

    companion object {

        private val instance = AdsHandler()

        fun getInstance(): AdsHandler {
            return instance
        }
    }
}
