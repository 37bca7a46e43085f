/*
 * Runs GameSurface's drawing loop while isRunning: each pass locks the holder's canvas, draws
 * while synchronized on the holder, posts the canvas in a finally block and then pauses briefly.
 */
package com.game.number

import android.graphics.Canvas
import android.view.SurfaceHolder

class GameRenderThread(surface: GameSurface, holder: SurfaceHolder) : RenderThread(surface, holder) {
    override fun run() {
        var canvas: Canvas? = null
        var lastTime = 0L
        while (isRunning) {
            val started = System.currentTimeMillis()
            try {
                canvas = mSurfaceHolder.lockCanvas()
                synchronized(mSurfaceHolder) {
                    if (canvas != null) {
                        mGameSurface.draw(canvas, lastTime, null)
                    }
                }
            } finally {
                if (canvas != null) {
                    mSurfaceHolder.unlockCanvasAndPost(canvas)
                }
            }
            // The next draw receives this as the previous frame's duration, covering lock, draw
            // and post but not the pause.
            lastTime = System.currentTimeMillis() - started
            pauseBriefly()
        }
    }
}
