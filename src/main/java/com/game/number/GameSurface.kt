package com.game.number

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.game.number.menu.ButtonBar
import com.game.number.menu.SettingsPanel
import com.hk.game.number.R

/**
 * The game screen: score panel, board and button bar, with the settings panel over them when it
 * is open. A GameRenderThread draws it while the surface lives; touches and drawing share the
 * holder's lock.
 */
class GameSurface(context: Context, attrs: AttributeSet?) : SurfaceView(context, attrs), SurfaceHolder.Callback,
    ButtonBar.ButtonListener, SettingsPanel.SettingsListener {

    interface Callback {
        fun onTap()
    }

    private var callback: Callback? = null
    private var renderThread: GameRenderThread? = null
    private var tiles = ArrayList<NumberTile>()
    private lateinit var buttonBar: ButtonBar
    private lateinit var settingsPanel: SettingsPanel
    private val scorePaint = Paint()
    private var downX = 0f
    /**
     * Set when a touch starts on the open settings panel, so the whole touch goes to it.
     */
    private var panelTouch = false

    init {
        holder.addCallback(this)
        scorePaint.textAlign = Paint.Align.CENTER
        scorePaint.typeface = GameController.getInstance().typeface
        NumberPuzzle.setListener {
            // NumberPuzzle marks the game solved: the tiles drop their numbers, time stops and
            // taps move nothing until a new game.
        }
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Held under the holder's lock, as touches are, so a touch never meets a half-rebuilt bar
        // or panel.
        synchronized(holder) {
            BoardMetrics.layout(w, h, 1f)
            scorePaint.textSize = BoardMetrics.getLineHeight()
            // A size change builds a new bar and panel and deals the tiles again, so an open
            // settings panel closes.
            buttonBar = ButtonBar()
            buttonBar.addButton(0, context.getString(R.string.new_game))
            buttonBar.addButton(1, context.getString(R.string.pause))
            buttonBar.addButton(2, context.getString(R.string.settings))
            buttonBar.setListener(this)
            settingsPanel = SettingsPanel(resources)
            settingsPanel.setCallbacks(this)
            dealTiles()
        }
    }

    /**
     * One tile per numbered cell of the board; with animation on they grow in one after another.
     */
    private fun dealTiles() {
        tiles.forEach { it.release() }
        tiles = ArrayList()
        for (index in 0 until NumberPuzzle.tileCount) {
            val number = NumberPuzzle.getTileAt(index)
            // 0 is the blank and gets no tile.
            if (number == 0) continue
            val tile = NumberTile(number, index)
            if (GameController.getInstance().animation) {
                // Each tile starts a quarter of a duration after the one before: with 150 ms, the
                // fifth tile waits 4 * 150 / 4 = 150 ms.
                tile.animateIn(tiles.size * GameController.getInstance().animationDuration / 4)
            }
            tiles.add(tile)
        }
    }

    private fun newGame() {
        NumberPuzzle.newGame(GameController.getInstance().width, GameController.getInstance().height)
        dealTiles()
    }

    /**
     * Slides the tapped tile, and every tile between it and the blank, into the blank, nearest
     * first.
     */
    private fun tapTile(x: Float, y: Float) {
        if (NumberPuzzle.isPaused() || NumberPuzzle.isSolved()) return
        // A tap on no tile, the blank included, does nothing.
        val index = tiles.firstOrNull { it.contains(x, y) }?.index ?: return
        // Every direction is asked; one that doesn't lead from the tile to the blank gives an
        // empty list.
        for (direction in 0..3) {
            for (cell in NumberPuzzle.getMovableIndices(direction, index)) {
                // A move counts only when the tile's position really changed, so each tile slid
                // adds one.
                if (tiles.first { it.index == cell }.refreshPosition()) {
                    NumberPuzzle.addMove()
                }
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        synchronized(holder) {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.x
                    // The panel's visibility at touch-down decides where the rest of this touch
                    // goes.
                    panelTouch = settingsPanel.isVisible
                    // The bar comes first; only a touch it doesn't take reaches the tiles.
                    if (!panelTouch && !buttonBar.dispatchTouch(event.x, event.y)) {
                        tapTile(event.x, event.y)
                    }
                }
                // The horizontal distance of the touch is its swipe velocity: a small one is a tap.
                MotionEvent.ACTION_UP -> if (panelTouch) {
                    settingsPanel.handleTouch(event.x.toInt(), event.y.toInt(), (event.x - downX).toInt())
                }
            }
        }
        // Every touch is consumed, so the up event follows its down here.
        return true
    }

    override fun onSelected(index: Int) {
        when (index) {
            0 -> newGame()
            1 -> NumberPuzzle.togglePaused()
            2 -> settingsPanel.setVisible(true)
        }
        callback?.onTap()
    }

    /**
     * A new size, mode or blindfold lays the board out again with a new game; a new colour only
     * refreshes the paints.
     */
    override fun onChanged(needsRefresh: Boolean) {
        if (needsRefresh) {
            // width and height here are the view's size in pixels, not the board's cells.
            BoardMetrics.layout(width, height, 1f)
            newGame()
        } else {
            buttonBar.updateColors()
            settingsPanel.updateColors()
            NumberTile.initPaints()
        }
    }

    /**
     * Draws one frame; frameTime is the time since the last one, which the game's time grows by
     * while it is neither paused nor solved.
     */
    fun draw(canvas: Canvas, frameTime: Long, paint: Paint?) {
        if (!NumberPuzzle.isPaused() && !NumberPuzzle.isSolved()) {
            NumberPuzzle.addTime(frameTime)
        }
        canvas.drawColor(GameColors.tileColor)
        scorePaint.color = GameColors.scoreColor
        // Elapsed time is in milliseconds: 125000 ms shows as 2 minutes 5 seconds.
        val seconds = NumberPuzzle.getElapsed() / 1000
        canvas.drawText(
            context.getString(R.string.score, NumberPuzzle.getMoves(), seconds / 60, seconds % 60),
            BoardMetrics.getWidth() / 2f,
            (BoardMetrics.getButtonBarHeight() + BoardMetrics.getPanelHeight()) / 2f,
            paint ?: scorePaint
        )
        // Drawn back to front, so the open settings panel covers the tiles and the bar.
        tiles.forEach { it.draw(canvas, frameTime) }
        buttonBar.draw(canvas, frameTime)
        settingsPanel.draw(canvas, frameTime)
    }

    /**
     * Closes an open settings panel and returns true; false when there is none to close.
     */
    fun handleBackPress(): Boolean {
        if (!settingsPanel.isVisible) return false
        settingsPanel.back()
        return true
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        renderThread = GameRenderThread(this, holder)
        // A new thread for each surface, since a Thread can't be started twice.
        renderThread!!.setRunning(true)
        renderThread!!.start()
    }

    /**
     * Size changes are handled by onSizeChanged.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        pauseSurface()
    }

    /**
     * Stops the render thread and waits for it to end; the next surface starts a new one.
     */
    fun pauseSurface() {
        renderThread?.setRunning(false)
        // join blocks until the render thread has ended its last frame.
        renderThread?.join()
        renderThread = null
    }
}
