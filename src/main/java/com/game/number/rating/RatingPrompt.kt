package com.game.number.rating

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import com.game.number.preferences.PreferenceWriter
import com.game.number.preferences.PreferencesOpener
import com.hk.game.number.R
import java.util.concurrent.TimeUnit

/**
 * Asks the player to rate the app once it has been launched often enough and long enough after
 * its first launch. Launches and the answer are kept in the preferences file "rating.preference".
 */
class RatingPrompt(private val activity: Activity, private val packageName: String) {

    private val preferences = PreferencesOpener.openPreferences(activity, "rating.preference")
    private var title = 0
    private var message = 0
    private var rateLabel = 0
    private var laterLabel = 0
    private var neverLabel = 0
    private var launchInterval = 0
    private var timeUntilPrompt = 0L

    fun useDefaults(): RatingPrompt {
        title = R.string.rate_title
        message = R.string.rate_message
        rateLabel = R.string.rate_now
        laterLabel = R.string.rate_later
        neverLabel = R.string.rate_never
        return this
    }

    fun setLaunchInterval(launches: Int): RatingPrompt {
        launchInterval = launches
        return this
    }

    fun setTimeUntilPrompt(unit: TimeUnit, duration: Long): RatingPrompt {
        timeUntilPrompt = unit.toMillis(duration)
        return this
    }

    /**
     * Counts this launch and shows the prompt when both the launch count and the time since the
     * first launch are reached; after "rate" or "never" it is not shown again.
     */
    fun showIfNeeded() {
        // Both "rate" and "never" set this flag, so either answer ends the prompt for good.
        if (preferences.getBoolean("never", false)) return
        val now = System.currentTimeMillis()
        // The first launch time is written once and never moved; "later" resets only the launch
        // count.
        if (!preferences.contains("first_launch")) {
            PreferenceWriter.putPreference(preferences, "first_launch", now)
        }
        val launches = preferences.getInt("launches", 0) + 1
        PreferenceWriter.putPreference(preferences, "launches", launches)
        // Both conditions must hold. With the interval and time left at 0, the prompt shows on the
        // first launch.
        if (launches < launchInterval || now - preferences.getLong("first_launch", now) < timeUntilPrompt) return

        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(rateLabel) { _, _ ->
                PreferenceWriter.putPreference(preferences, "never", true)
                // The flag is stored before the store page opens, so the prompt isn't shown again
                // even if no store app answers.
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            }
            // Later starts the count again, so the prompt comes back after the next interval.
            .setNeutralButton(laterLabel) { _, _ -> PreferenceWriter.putPreference(preferences, "launches", 0) }
            .setNegativeButton(neverLabel) { _, _ -> PreferenceWriter.putPreference(preferences, "never", true) }
            .show()
    }
}
