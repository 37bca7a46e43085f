/*
 * Animates one float on a tile from a start value to an end value. The setters configure the
 * values and timing, and start applies the start value and marks the animator running. Each update
 * call adds the frame time, waits out any delay, then applies the interpolated value, or the end
 * value once the duration is reached. Subclasses choose which tile setter receives the value.
 */
package com.game.number.animation

import android.animation.TimeInterpolator
import android.view.animation.LinearInterpolator
import com.game.number.NumberTile

abstract class TileAnimator(private val target: NumberTile) {
    private val values = FloatArray(2)
    private var interpolator: TimeInterpolator = LinearInterpolator()
    private var duration: Long = 0
    private var elapsed: Long = 0
    private var delay: Long = 0
    private var delta = 0f
    private var finished = true

    val isRunning: Boolean
        get() = !finished

    fun setValues(start: Float, end: Float) {
        values[0] = start
        values[1] = end

        delta = values[1] - values[0]
    }

    fun setDelay(delay: Long) {
        this.delay = delay
    }

    fun setDuration(duration: Long) {
        this.duration = duration
    }

    fun setInterpolator(interpolator: TimeInterpolator) {
        this.interpolator = interpolator
    }

    fun start() {
        finished = false
        elapsed = 0
        applyValue(target, values[0])
    }

    fun finish() {
        finished = true
    }

    fun update(frameTime: Long) {
        if (finished) return

        elapsed += frameTime

        // Wait out the start delay before progressing
        if (delay > 0) {
            // The delay is consumed once. With delay 100 and frames of 60, the second frame
            // reaches 120, so 20 carries into progress and delay becomes 0; a later restart has no
            // delay unless setDelay is called again.
            if (elapsed > delay) {
                elapsed -= delay
                delay = 0
            } else {
                return
            }
        }

        // A zero duration goes straight to the end value and never divides by zero.
        if (elapsed >= duration) {
            applyValue(target, values[1])
            finish()
        } else {
            // Example: elapsed 50 of duration 200 gives fraction 0.25, which is then reshaped by
            // the interpolator.
            val fraction = elapsed.toFloat() / duration
            val progress = interpolator.getInterpolation(fraction)
            val value = values[0] + delta * progress
            applyValue(target, value)
        }
    }

    protected abstract fun applyValue(target: NumberTile, value: Float)
}
