/*
 * Base for overlay panels: it keeps one visibility flag, which back clears, and leaves drawing and
 * colour refresh to subclasses.
 */
package com.game.number.menu

import android.graphics.Canvas

abstract class Panel {

    private var visible: Boolean = false

    val isVisible: Boolean
        get() = visible

    fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    /**
     * Closes the panel.
     */
    fun back() {
        setVisible(false)
    }

    abstract fun draw(canvas: Canvas, elapsedTime: Long)

    abstract fun updateColors()
}
