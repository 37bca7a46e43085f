/*
 * Base for drawing threads tied to a GameSurface and its holder, with a volatile running flag that
 * other threads set and subclasses read through isRunning.
 */
package com.game.number

import android.view.SurfaceHolder
import java.util.concurrent.TimeUnit

abstract class RenderThread(protected val mGameSurface: GameSurface, protected val mSurfaceHolder: SurfaceHolder) :
    Thread() {

    @Volatile
    private var running: Boolean = false

    protected val isRunning: Boolean
        get() = running

    fun setRunning(running: Boolean) {
        this.running = running
    }

    fun pauseBriefly() {
        try {
            TimeUnit.MILLISECONDS.sleep(1)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

    }
}
