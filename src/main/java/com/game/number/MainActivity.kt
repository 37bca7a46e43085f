/*
 * Hosts the game screen. On creation it sets up the ad handler, shows a banner, configures a
 * rating prompt, and routes the game surface's taps to interstitial ads. Resume and pause are
 * forwarded to the shared GameController and to the surface. Back presses go to the surface first
 * and fall back to the default behavior only when the surface does not handle them.
 */
package com.game.number

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import com.game.number.ad.AdsHandler
import com.game.number.rating.RatingPrompt
import com.hk.game.number.R
import java.util.concurrent.TimeUnit

class MainActivity : AppCompatActivity() {

    private var tapCount = 0

    private lateinit var adsHandler: AdsHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requestWindowFeature must run before setContentView, or Android throws when content has
        // already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_main)

        adsHandler = AdsHandler.getInstance().apply {
            init(this@MainActivity)
        }

        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        adsHandler.showBanner(this, findViewById(R.id.adViewLayout), params)

        RatingPrompt(this, "com.hk.game.number")
            .useDefaults()
            .setLaunchInterval(2)
            .setTimeUntilPrompt(TimeUnit.DAYS, 1)
            .showIfNeeded()

        findViewById<GameSurface>(R.id.gameSurface).apply {
            setCallback(object : GameSurface.Callback {
                override fun onTap() {
                    // From the second tap onward, every tap requests an interstitial. The count
                    // resets only when the ad callback reports completion.
                    tapCount++
                    if (tapCount > 1) {
                        adsHandler.showInterstitial(object : AdsHandler.AdCallback {
                            override fun onComplete() {
                                tapCount = 0
                            }
                        })
                    }
                }
            })
        }
    }

    public override fun onResume() {
        super.onResume()
        GameController.getInstance().resume()
        // Runs on each resume so the banner area takes the tile color for the current colorMode.
        findViewById<FrameLayout>(R.id.adViewLayout).setBackgroundColor(GameColors.tileColor)
    }

    public override fun onPause() {
        super.onPause()
        GameController.getInstance().pause()
        findViewById<GameSurface>(R.id.gameSurface).pauseSurface()
    }

    override fun onBackPressed() {
        val handled = findViewById<GameSurface>(R.id.gameSurface).handleBackPress()
        if(!handled) {
            super.onBackPressed()
        }
    }
}
