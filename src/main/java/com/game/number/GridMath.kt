package com.game.number

import kotlin.math.abs

class GridMath private constructor() {

    /**
     * How far a count-down timer has run, from start when it is full (timer == duration) to end
     * when it reaches zero; a timer past zero stays at end.
     */
    fun progress(timer: Long, start: Float, end: Float, duration: Int): Double {
        // Example: duration 100 and timer 25 give fraction 0.75, so start 10 and end 20 return
        // 17.5.
        val fraction = 1.0 - timer.coerceIn(0L, duration.toLong()).toDouble() / duration
        return start + (end - start) * fraction
    }

    companion object {

        private val instance = GridMath()

        fun getInstance(): GridMath {
            return instance
        }

        /**
         * Grid steps between two cells, so a diagonal neighbour is 2 away.
         */
        fun distance(x1: Int, y1: Int, x2: Int, y2: Int): Int {
            return distance(x2 - x1, y2 - y1)
        }

        fun distance(dx: Int, dy: Int): Int {
            // Manhattan distance: (0,0) to (2,1) is 3.
            return abs(dx) + abs(dy)
        }
    }
}
