/*
 * Computes and holds the pixel sizes used to draw the board. layout scales the screen size by
 * density, then fits cells for the grid dimensions read from GameController into the space above a
 * bottom panel. The getters return those results, and every value stays zero until layout has run.
 */
package com.game.number

import kotlin.math.max
import kotlin.math.min

object BoardMetrics {
    fun getWidth() = width
    fun getHeight() = height
    fun getCellSize() = cellSize
    fun getCornerRadius() = cornerRadius
    fun getGridWidth() = gridWidth
    fun getGridHeight() = gridHeight
    fun getGridLeft() = gridLeft
    fun getPanelHeight() = panelHeight
    fun getTextSize() = textSize
    fun getSmallTextSize() = smallTextSize
    fun getLineHeight() = lineHeight
    fun getGap() = gap
    fun getButtonBarHeight() = buttonBarHeight
    fun getPaddingY() = paddingY
    private var width = 0f
    private var height = 0f
    private var cellSize = 0f
    private var cornerRadius = 0f
    private var gridWidth = 0f
    private var gridHeight = 0f
    private var gridLeft = 0f
    private var panelHeight = 0f
    private var textSize = 0f
    private var smallTextSize = 0f
    private var lineHeight = 0f
    private var gap = 0f
    private var buttonBarHeight = 0f
    private var paddingY = 0f

    /**
     * GameController's width and height must already be set, because cell and grid sizes are
     * derived from them.
     */
    fun layout(screenWidth: Int, screenHeight: Int, density: Float) {
        width = screenWidth * density
        height = screenHeight * density
        gap = min(width, height) * 0.015f
        panelHeight = height * 0.32f
        val maxCells = max(GameController.getInstance().width, GameController.getInstance().height)
        // Example: a 1080x1920 screen at density 1 with a 4x4 grid gives gap 16.2, panel 614.4 and
        // cell (1080 - 5 * 16.2) / 4 = 249.75.
        cellSize = (min(width, height - panelHeight) - (maxCells + 1.0f) * gap) / maxCells
        gridWidth = (cellSize + gap) * GameController.getInstance().width - gap
        gridHeight = (cellSize + gap) * GameController.getInstance().height - gap
        textSize = max(cellSize / 2.4f, 4.25f)
        smallTextSize = max(Math.round(height * 0.027).toFloat(), 10f)
        lineHeight = 1.5f * smallTextSize
        // Centers the grid horizontally; in that example gridWidth is 1047.6, so gridLeft is 16.2.
        gridLeft = width * 0.5f - gridWidth * 0.5f
        cornerRadius = 0.0f
        buttonBarHeight = 0.07f * height
        paddingY = 0.13f * height
    }
}
