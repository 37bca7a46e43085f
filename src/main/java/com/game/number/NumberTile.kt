/*
 * Draws one numbered puzzle tile as a rounded square placed by its grid index, and moves or scales
 * it with three frame-driven animators. The companion holds text and shape paints shared by every
 * tile. draw advances any running animator by the frame time, then paints the scaled path and the
 * centred number. refreshPosition asks NumberPuzzle for the tile's new index and either animates
 * or jumps there; after release, draw and the setters do nothing.
 */
package com.game.number

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.view.animation.DecelerateInterpolator
import com.game.number.animation.MoveXAnimator
import com.game.number.animation.MoveYAnimator
import com.game.number.animation.ScaleAnimator

class NumberTile(number: Int, index: Int) {
    companion object {
        private var textPaint: Paint? = null
        private var shapePaint: Paint? = null

        fun setTextPaint(paint: Paint?) {
            textPaint = paint
        }

        fun setShapePaint(paint: Paint?) {
            shapePaint = paint
        }

        fun getTextPaint(): Paint? {
            return textPaint
        }

        fun getShapePaint(): Paint? {
            return shapePaint
        }

        /**
         * Scratch rectangle reused by every tile to measure its text before drawing.
         */
        private val textBounds = Rect()

        /**
         * Typeface, alignment and size are set only when the text paint is first created, while
         * colours and anti-aliasing are reapplied on every call, so each new tile picks up the
         * current settings.
         */
        fun initPaints() {
            if (getTextPaint() == null) {
                setTextPaint(Paint())
                getTextPaint()!!.typeface = GameController.getInstance().typeface
                getTextPaint()!!.setTextAlign(Paint.Align.CENTER)
                getTextPaint()!!.textSize = BoardMetrics.getTextSize()
            }

            if (getShapePaint() == null) {
                setShapePaint(Paint())
            }

            getShapePaint()!!.color = GameColors.numberColor
            getShapePaint()!!.isAntiAlias = GameController.getInstance().antiAlias

            getTextPaint()!!.color = GameColors.buttonColor
            getTextPaint()!!.isAntiAlias = GameController.getInstance().antiAlias
        }
    }


    private val bounds = RectF()
    private val text: String
    private val basePath: Path = Path()
    private val scaledPath: Path = Path()
    private val moveXAnimator: MoveXAnimator
    private val moveYAnimator: MoveYAnimator
    private val scaleAnimator: ScaleAnimator
    private val scaleMatrix: Matrix = Matrix()
    var index: Int = index
        private set
    private var posX: Float
    private var posY: Float
    private var scale: Float = 1f
    private var released: Boolean = false

    init {
        text = number.toString()
        initPaints()
        // Column is index % width and row is index / width. With width 4, index 6 gives column 2
        // and row 1, so posX = gridLeft + 2 × (cell + gap) and posY = panelHeight + 1 × (cell +
        // gap).
        posX = BoardMetrics.getGridLeft() + (BoardMetrics.getCellSize() + BoardMetrics.getGap()) * (this.index % GameController.getInstance().width)
        posY =
            BoardMetrics.getPanelHeight() + (BoardMetrics.getCellSize() + BoardMetrics.getGap()) * (this.index / GameController.getInstance().width)

        basePath.addRoundRect(
            RectF(
                posX,
                posY,
                posX + BoardMetrics.getCellSize(),
                posY + BoardMetrics.getCellSize()
            ), BoardMetrics.getCornerRadius(), BoardMetrics.getCornerRadius(), Path.Direction.CW
        )

        // bounds is used for hit testing in contains and as the centre for scaling and text.
        basePath.computeBounds(bounds, false)
        // Starts as an unscaled copy so draw has a shape before setScale runs.
        scaledPath.set(basePath)

        val interpolator = DecelerateInterpolator(1.5f)

        moveXAnimator = MoveXAnimator(this)
        moveXAnimator.setInterpolator(interpolator)

        moveYAnimator = MoveYAnimator(this)
        moveYAnimator.setInterpolator(interpolator)

        scaleAnimator = ScaleAnimator(this)
        scaleAnimator.setInterpolator(interpolator)
    }

    /**
     * time is added to each animator's elapsed total, so it is the time since the previous frame
     * rather than a clock value.
     */
    fun draw(canvas: Canvas, time: Long) {
        if (released) return

        if (moveXAnimator.isRunning) {
            moveXAnimator.update(time)
        }

        if (moveYAnimator.isRunning) {
            moveYAnimator.update(time)
        }

        if (scaleAnimator.isRunning) {
            scaleAnimator.update(time)
        }

        canvas.drawPath(scaledPath, shapePaint!!)

        // Text is skipped once the puzzle is solved or while the tile is scaled to zero.
        if (!NumberPuzzle.isSolved() && scale > 0) {
            // The paint is shared, so its size is reset on every draw to follow this tile's scale.
            textPaint!!.textSize = scale * BoardMetrics.getTextSize()

            textPaint!!.getTextBounds(text, 0, text.length, textBounds)
            // Numbers stay hidden while a game is in progress when the option is set
            if (GameController.getInstance().hard &&
                NumberPuzzle.getMoves() != 0 &&
                !NumberPuzzle.isPaused()
            ) {
                return
            }

            canvas.drawText(
                text,
                bounds.centerX(),
                bounds.centerY() - textBounds.centerY(),
                textPaint!!
            )
        }
    }

    /**
     * Tests against the unscaled bounds, so hits count over the full cell even while the tile is
     * drawn shrunk.
     */
    fun contains(x: Float, y: Float): Boolean {
        return bounds.contains(x, y)
    }

    fun setPosX(x: Float) {
        if (released) return

        val dx = x - posX
        basePath.offset(dx, 0f)
        posX = x
        // updateBounds copies the unscaled path, so any scaling is dropped until setScale runs
        // again.
        updateBounds()
    }

    fun setPosY(y: Float) {
        if (released) return

        val dy = y - posY
        basePath.offset(0f, dy)
        posY = y
        updateBounds()
    }

    fun setScale(scale: Float) {
        if (released) return

        this.scale = scale
        // Resetting scaledPath from basePath first makes the scale absolute: calling
        // setScale(0.5f) twice still gives half size, not a quarter.
        updateBounds()

        scaleMatrix.reset()

        scaleMatrix.setScale(scale, scale, bounds.centerX(), bounds.centerY())
        scaledPath.transform(scaleMatrix)
    }

    private fun updateBounds() {
        basePath.computeBounds(bounds, false)
        scaledPath.set(basePath)
    }

    fun refreshPosition(): Boolean {
        if (released) return false

        val col = index % GameController.getInstance().width
        val row = index / GameController.getInstance().width

        // The current column and row go to NumberPuzzle.moveTile, and the returned index is where
        // the tile now belongs. An unchanged index means no move, and false is returned.
        val newIndex = NumberPuzzle.moveTile(
            col,
            row
        )

        if (index != newIndex) {
            index = newIndex

            val newPosX =
                BoardMetrics.getGridLeft() + (BoardMetrics.getCellSize() + BoardMetrics.getGap()) * (index % GameController.getInstance().width)
            val newPosY =
                BoardMetrics.getPanelHeight() + (BoardMetrics.getCellSize() + BoardMetrics.getGap()) * (index / GameController.getInstance().width)

            if (GameController.getInstance().animation) {
                // finish only marks an animator stopped and leaves the tile at its current
                // in-between position, which the new animation then starts from.
                if (moveXAnimator.isRunning) {
                    moveXAnimator.finish()
                }

                if (moveYAnimator.isRunning) {
                    moveYAnimator.finish()
                }

                moveXAnimator.setValues(posX, newPosX)
                moveYAnimator.setValues(posY, newPosY)

                moveXAnimator.setDuration(GameController.getInstance().animationDuration.toLong())
                moveYAnimator.setDuration(GameController.getInstance().animationDuration.toLong())

                // start applies the start value, which equals the current position, so the tile
                // does not jump.
                moveXAnimator.start()
                moveYAnimator.start()
            } else {
                setPosX(newPosX)
                setPosY(newPosY)
            }
            return true
        }
        return false
    }

    fun animateIn(delay: Int) {
        if (released) return

        // Hides the tile at once so it stays invisible during the delay.
        setScale(0f)

        if (scaleAnimator.isRunning) {
            scaleAnimator.finish()
        }

        scaleAnimator.setDuration(GameController.getInstance().animationDuration.toLong())

        scaleAnimator.setValues(0f, 1f)
        scaleAnimator.setDelay(delay.toLong())

        scaleAnimator.start()
    }

    fun release() {
        // Set before the animators stop so that later draw, setter, refreshPosition and animateIn
        // calls return at once.
        released = true

        moveXAnimator.finish()
        moveYAnimator.finish()
        scaleAnimator.finish()
    }
}
