/*
 * Draws a strip of equal-width text buttons across the top of the board and turns taps into
 * selection callbacks. addButton stores a button and recomputes every button's bounds.
 * dispatchTouch finds the first button under the point, starts its highlight timer and reports the
 * button's order value to the listener. draw fills the strip, fades each active highlight and
 * centers each label. Colors and anti-aliasing are read from GameColors and GameController at
 * construction and again in updateColors.
 */
package com.game.number.menu

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import com.game.number.BoardMetrics
import com.game.number.GameColors
import com.game.number.GameController
import com.game.number.GridMath

class ButtonBar : Panel() {
    
    /**
     * The timer counts down the highlight left after a press.
     */
    private class MenuButton(
        private val index: Int,
        private val text: String
    ) {
        private val bounds = RectF()
        private var timer: Long = 0
        
        fun getBounds(): RectF = bounds
        
        fun containsPoint(x: Float, y: Float): Boolean = bounds.contains(x, y)
        
        fun setTimer(value: Long) { timer = value }
        
        fun getTimer(): Long = timer
        
        /**
         * Returns the order value passed to addButton, which is what the listener receives, not
         * the button's position in the list.
         */
        fun getIndex(): Int = index
        
        fun getText(): String = text
    }
    
    private val buttons = ArrayList<MenuButton>()
    private val labelPaint = Paint()
    private val backgroundPaint: Paint
    private val flashPaint: Paint
    /**
     * Vertical center of a capital A relative to its baseline. getTextBounds measures from the
     * baseline, so this is negative, and subtracting it in draw pushes the baseline below the
     * button's center so the glyph sits centered.
     */
    private val textCenterY: Int
    
    private var listener: ButtonListener? = null
    
    interface ButtonListener {
        fun onSelected(index: Int)
    }
    
    init {
        labelPaint.isAntiAlias = GameController.getInstance().antiAlias
        labelPaint.color = GameColors.buttonColor
        labelPaint.typeface = GameController.getInstance().typeface
        labelPaint.textAlign = Paint.Align.CENTER
        labelPaint.textSize = BoardMetrics.getSmallTextSize()
        
        backgroundPaint = Paint()
        backgroundPaint.isAntiAlias = GameController.getInstance().antiAlias
        backgroundPaint.color = GameColors.numberColor
        
        flashPaint = Paint()
        flashPaint.color = GameColors.tileColor
        
        val bounds = Rect()
        labelPaint.getTextBounds("A", 0, 1, bounds)
        textCenterY = bounds.centerY()
        
        setVisible(true)
    }
    
    fun addButton(order: Int, text: String) {
        buttons.add(MenuButton(order, text))
        // Every add splits the bar again, so the bounds stay valid for any count, and
        // layoutButtons never divides by zero.
        layoutButtons()
    }
    
    private fun layoutButtons() {
        val count = buttons.size
        // Example: a 1080-wide board with 4 buttons gives 270 per button, so the third button (i =
        // 2) spans 540 to 810.
        val buttonWidth = BoardMetrics.getWidth() / count
        
        for (i in 0 until count) {
            buttons[i].getBounds().set(
                i * buttonWidth,
                0f,
                (i + 1) * buttonWidth,
                BoardMetrics.getButtonBarHeight()
            )
        }
    }
    
    fun dispatchTouch(x: Float, y: Float): Boolean {
        for (button in buttons) {
            if (button.containsPoint(x, y)) {
                // The highlight lasts one animation duration. Only the first matching button
                // reacts, because the loop returns at once.
                button.setTimer(GameController.getInstance().animationDuration.toLong())
                listener?.onSelected(button.getIndex())
                return true
            }
        }
        return false
    }
    
    override fun draw(canvas: Canvas, elapsedTime: Long) {
        if (!isVisible) return
        
        canvas.drawRect(0f, 0f, BoardMetrics.getWidth(), BoardMetrics.getButtonBarHeight(), backgroundPaint)
        
        for (button in buttons) {
            // Fade out the highlight of a recently pressed button
            if (button.getTimer() > 0) {
                // A long frame can push the timer below zero; the check on the next frame then
                // skips the highlight entirely.
                button.setTimer(button.getTimer() - elapsedTime)
                val progress = GridMath.getInstance().progress(
                    button.getTimer(),
                    0f,
                    1f,
                    GameController.getInstance().animationDuration
                ).toFloat()
                // Alpha is (1 - progress) * 255, with progress taken from GridMath for the
                // remaining timer against the animation duration.
                flashPaint.alpha = ((1f - progress) * 255).toInt()
                canvas.drawRect(button.getBounds(), flashPaint)
            }
            
            canvas.drawText(
                button.getText(),
                button.getBounds().centerX(),
                button.getBounds().centerY() - textCenterY,
                labelPaint
            )
        }
    }
    
    override fun updateColors() {
        labelPaint.color = GameColors.buttonColor
        labelPaint.isAntiAlias = GameController.getInstance().antiAlias
        flashPaint.color = GameColors.tileColor
        backgroundPaint.isAntiAlias = GameController.getInstance().antiAlias
        backgroundPaint.color = GameColors.numberColor
    }
    
    fun setListener(listener: ButtonListener) {
        this.listener = listener
    }
}
