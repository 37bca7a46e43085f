/*
 * Shows the game settings as a column of label/value rows and changes them in place when a row is
 * tapped or swiped. The init block measures one line of text and lays out every touch row, a color
 * swatch and a back row from the board size. handleTouch tests the point against each row, edits
 * the matching GameController setting, saves it and tells the listener whether the board needs
 * rebuilding. draw reads the current values from GameController every frame, so the panel holds no
 * settings of its own beyond two cached number strings.
 */
package com.game.number.menu

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import com.game.number.BoardMetrics
import com.game.number.GameColors
import com.game.number.GameController
import com.hk.game.number.R

class SettingsPanel(res: Resources) : Panel() {
    
    private val labelPaint: Paint
    private val valuePaint: Paint
    private val centerPaint: Paint
    private val accentPaint: Paint
    
    private val heightLabel: String
    /**
     * Number strings cached here and overwritten in draw before they are used.
     */
    private var heightValue: String
    private val widthLabel: String
    private var widthValue: String
    private val modeLabel: String
    private val modeNames: Array<String>
    private val blindfoldLabel: String
    private val difficultyNames: Array<String>
    private val animationLabel: String
    private val toggleNames: Array<String>
    private val colorModeLabel: String
    private val colorModeNames: Array<String>
    private val colorLabel: String
    private val backLabel: String
    
    private val modeRow: RectF
    private val widthRow: RectF
    private val heightRow: RectF
    private val difficultyRow: RectF
    private val animationRow: RectF
    private val colorModeRow: RectF
    private val colorRow: RectF
    private val swatchRect: RectF
    private val backRect: RectF
    
    /**
     * Receives onChanged(true) after width, height, mode or difficulty changes and
     * onChanged(false) after color or color-mode changes. The animation toggle does not call it.
     */
    private var callbacks: SettingsListener? = null
    
    interface SettingsListener {
        fun onChanged(needsRefresh: Boolean)
    }
    
    init {
        // Example: on a 1000-pixel-tall board, rowHeight is 82, topMargin is 150 and inset is -82
        // / 4 = -20, so each row grows 20 pixels above and below its text.
        val rowHeight = (BoardMetrics.getHeight() * 0.082f).toInt()
        val topMargin = (BoardMetrics.getHeight() * 0.15f).toInt()
        // Integer division, negative so the touch rows grow vertically
        val inset = (-rowHeight / 4).toFloat()
        
        labelPaint = Paint().apply {
            isAntiAlias = GameController.getInstance().antiAlias
            color = GameColors.scoreColor
            textSize = BoardMetrics.getLineHeight()
            typeface = GameController.getInstance().typeface
            textAlign = Paint.Align.RIGHT
        }
        
        valuePaint = Paint().apply {
            isAntiAlias = GameController.getInstance().antiAlias
            color = GameColors.backgroundColor
            textSize = BoardMetrics.getLineHeight()
            typeface = GameController.getInstance().typeface
            textAlign = Paint.Align.LEFT
        }
        
        centerPaint = Paint(labelPaint).apply {
            textAlign = Paint.Align.CENTER
        }
        
        accentPaint = Paint().apply {
            isAntiAlias = GameController.getInstance().antiAlias
        }
        
        heightLabel = res.getString(R.string.pref_height)
        heightValue = GameController.getInstance().height.toString()
        widthLabel = res.getString(R.string.pref_width)
        widthValue = GameController.getInstance().width.toString()
        modeLabel = res.getString(R.string.pref_mode)
        modeNames = res.getStringArray(R.array.game_modes)
        blindfoldLabel = res.getString(R.string.pref_bf)
        difficultyNames = res.getStringArray(R.array.difficulty_modes)
        animationLabel = res.getString(R.string.pref_animation)
        toggleNames = res.getStringArray(R.array.toggle)
        colorModeLabel = res.getString(R.string.pref_color_mode)
        colorModeNames = res.getStringArray(R.array.color_mode)
        colorLabel = res.getString(R.string.pref_color)
        backLabel = res.getString(R.string.back)
        
        val bounds = Rect()
        labelPaint.getTextBounds(widthLabel, 0, widthLabel.length, bounds)
        // Rows start one rowHeight below the top margin and are spaced rowHeight apart, in the
        // order mode, difficulty, width, height, animation, color mode, color. Each row is as tall
        // as the measured width label until inset widens it.
        var currentTop = topMargin + rowHeight
        
        modeRow = RectF(0f, currentTop.toFloat(), BoardMetrics.getWidth(), (currentTop + bounds.height()).toFloat())
        modeRow.inset(0f, inset)
        currentTop += rowHeight
        
        difficultyRow = RectF(0f, currentTop.toFloat(), BoardMetrics.getWidth(), (currentTop + bounds.height()).toFloat())
        difficultyRow.inset(0f, inset)
        currentTop += rowHeight
        
        widthRow = RectF(0f, currentTop.toFloat(), BoardMetrics.getWidth(), (currentTop + bounds.height()).toFloat())
        widthRow.inset(0f, inset)
        currentTop += rowHeight
        
        heightRow = RectF(0f, currentTop.toFloat(), BoardMetrics.getWidth(), (currentTop + bounds.height()).toFloat())
        heightRow.inset(0f, inset)
        currentTop += rowHeight
        
        animationRow = RectF(0f, currentTop.toFloat(), BoardMetrics.getWidth(), (currentTop + bounds.height()).toFloat())
        animationRow.inset(0f, inset)
        currentTop += rowHeight
        
        colorModeRow = RectF(0f, currentTop.toFloat(), BoardMetrics.getWidth(), (currentTop + bounds.height()).toFloat())
        colorModeRow.inset(0f, inset)
        currentTop += rowHeight
        
        colorRow = RectF(0f, currentTop.toFloat(), BoardMetrics.getWidth(), (currentTop + bounds.height()).toFloat())
        colorRow.inset(0f, inset)
        
        // Subtracting the negative inset from top and adding it to bottom undoes the row's growth,
        // so the swatch starts as a square as tall as the text, placed two gaps right of center.
        swatchRect = RectF(
            BoardMetrics.getWidth() / 2f + BoardMetrics.getGap() * 2f,
            colorRow.top - inset,
            BoardMetrics.getWidth() / 2f + BoardMetrics.getGap() * 2f + bounds.height(),
            colorRow.bottom + inset
        )
        // Growing each side by a quarter of its width turns a square of side h into one of side
        // 1.5h.
        swatchRect.inset(-swatchRect.width() / 4f, -swatchRect.width() / 4f)
        
        // The back row sits one rowHeight above the bottom edge and is widened by the same inset.
        backRect = RectF(0f, BoardMetrics.getHeight() - rowHeight, BoardMetrics.getWidth(), BoardMetrics.getHeight() - rowHeight + bounds.height())
        backRect.inset(0f, inset)
    }
    
    fun handleTouch(x: Int, y: Int, velocity: Int) {
        // Small swipes count as plain taps
        val v = if (Math.abs(velocity) < 15) 0 else velocity
        val fx = x.toFloat()
        val fy = y.toFloat()
        
        // Each row is tested in its own if, one after another, so the order of these blocks is the
        // order in which matching changes are applied.
        if (widthRow.contains(fx, fy)) {
            val gc = GameController.getInstance()
            // A tap adds 1, and a swipe adds the sign of the velocity, so a swipe with negative
            // velocity lowers the value.
            val delta = if (v == 0) 1 else Math.signum(v.toFloat()).toInt()
            gc.width = gc.width + delta
            // Values wrap within 3..8: 8 + 1 = 9 becomes 3, and 3 - 1 = 2 becomes 8.
            if (gc.width < 3) gc.width = 8
            if (gc.width > 8) gc.width = 3
            gc.save()
            callbacks?.onChanged(true)
        }
        
        if (heightRow.contains(fx, fy)) {
            val gc = GameController.getInstance()
            val delta = if (v == 0) 1 else Math.signum(v.toFloat()).toInt()
            gc.height = gc.height + delta
            if (gc.height < 3) gc.height = 8
            if (gc.height > 8) gc.height = 3
            gc.save()
            callbacks?.onChanged(true)
        }
        
        if (animationRow.contains(fx, fy)) {
            val gc = GameController.getInstance()
            // Toggled and saved without notifying the listener.
            gc.animation = !gc.animation
            gc.save()
        }
        
        if (colorRow.contains(fx, fy)) {
            // Only a negative-velocity swipe steps backward; taps and positive swipes step
            // forward. Example with 6 colors: stepping back from 0 gives -1 + 6 = 5, and stepping
            // forward from 5 gives 6 % 6 = 0.
            if (v < 0) {
                val gc = GameController.getInstance()
                gc.colorIndex = gc.colorIndex - 1
                if (gc.colorIndex < 0) {
                    gc.colorIndex = gc.colorIndex + GameColors.numberColors.size
                }
            } else {
                val gc = GameController.getInstance()
                gc.colorIndex = gc.colorIndex + 1
                gc.colorIndex = gc.colorIndex % GameColors.numberColors.size
            }
            GameController.getInstance().save()
            callbacks?.onChanged(false)
        }
        
        if (colorModeRow.contains(fx, fy)) {
            val gc = GameController.getInstance()
            gc.colorMode = gc.colorMode + 1
            // Cycles between 0 and 1, which keeps the index draw uses for colorModeNames inside
            // that range.
            gc.colorMode = gc.colorMode % 2
            gc.save()
            callbacks?.onChanged(false)
        }
        
        if (modeRow.contains(fx, fy)) {
            val gc = GameController.getInstance()
            gc.mode = gc.mode + 1
            // Same two-value cycle, which bounds the index draw uses for modeNames.
            gc.mode = gc.mode % 2
            gc.save()
            callbacks?.onChanged(true)
        }
        
        if (difficultyRow.contains(fx, fy)) {
            val gc = GameController.getInstance()
            gc.hard = !gc.hard
            gc.save()
            callbacks?.onChanged(true)
        }
        
        if (backRect.contains(fx, fy)) {
            // back() runs after any setting changes matched above have already been saved.
            back()
        }
    }
    
    override fun draw(canvas: Canvas, elapsedTime: Long) {
        if (!isVisible) return
        
        // Labels are right-aligned to end one gap left of center, and values are left-aligned to
        // start one gap right of center, so the two columns meet in the middle.
        val valueX = BoardMetrics.getWidth() / 2f + BoardMetrics.getGap()
        val labelX = BoardMetrics.getWidth() / 2f - BoardMetrics.getGap()
        // On a 1000-pixel board this is 20, which cancels the 20 pixels the inset added below each
        // row, so baselines land at the row's measured text bottom.
        val yOffset = (BoardMetrics.getHeight() * 0.02f).toInt().toFloat()
        
        canvas.drawColor(GameColors.textColor)
        
        // Refreshed every frame so the numbers shown follow the values in GameController.
        widthValue = GameController.getInstance().width.toString()
        heightValue = GameController.getInstance().height.toString()
        
        canvas.drawText(widthLabel, labelX, widthRow.bottom - yOffset, labelPaint)
        canvas.drawText(widthValue, valueX, widthRow.bottom - yOffset, valuePaint)
        
        canvas.drawText(heightLabel, labelX, heightRow.bottom - yOffset, labelPaint)
        canvas.drawText(heightValue, valueX, heightRow.bottom - yOffset, valuePaint)
        
        canvas.drawText(animationLabel, labelX, animationRow.bottom - yOffset, labelPaint)
        // Shows index 1 of toggleNames when animation is on and index 0 when it is off.
        canvas.drawText(toggleNames[if (GameController.getInstance().animation) 1 else 0], valueX, animationRow.bottom - yOffset, valuePaint)
        
        canvas.drawText(colorLabel, labelX, colorRow.bottom - yOffset, labelPaint)
        // The swatch color is set on every frame from GameColors.numberColor, so updateColors only
        // sets this paint's anti-aliasing.
        accentPaint.color = GameColors.numberColor
        canvas.drawRect(swatchRect, accentPaint)
        
        canvas.drawText(colorModeLabel, labelX, colorModeRow.bottom - yOffset, labelPaint)
        canvas.drawText(colorModeNames[GameController.getInstance().colorMode], valueX, colorModeRow.bottom - yOffset, valuePaint)
        
        canvas.drawText(modeLabel, labelX, modeRow.bottom - yOffset, labelPaint)
        canvas.drawText(modeNames[GameController.getInstance().mode], valueX, modeRow.bottom - yOffset, valuePaint)
        
        canvas.drawText(blindfoldLabel, labelX, difficultyRow.bottom - yOffset, labelPaint)
        canvas.drawText(difficultyNames[if (GameController.getInstance().hard) 1 else 0], valueX, difficultyRow.bottom - yOffset, valuePaint)
        
        canvas.drawText(backLabel, backRect.centerX(), backRect.bottom - yOffset, centerPaint)
    }
    
    override fun updateColors() {
        // Paint colors are copied from GameColors once here rather than on every frame, so they
        // change only when this is called.
        labelPaint.color = GameColors.scoreColor
        centerPaint.color = GameColors.scoreColor
        valuePaint.color = GameColors.backgroundColor
        
        labelPaint.isAntiAlias = GameController.getInstance().antiAlias
        centerPaint.isAntiAlias = GameController.getInstance().antiAlias
        valuePaint.isAntiAlias = GameController.getInstance().antiAlias
        accentPaint.isAntiAlias = GameController.getInstance().antiAlias
    }
    
    fun setCallbacks(callbacks: SettingsListener) {
        this.callbacks = callbacks
    }
}
