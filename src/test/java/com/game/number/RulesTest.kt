/*
 * Checks NumberPuzzle, TileAnimator, SettingsPanel and ButtonBar directly, with no activity: each
 * test calls their methods and reads back the board, the applied values or the drawn pixels. setUp
 * resets the shared GameController fields and lays out a 480 x 800 screen, so each test starts on
 * a 3x3 board in normal order with colour 0 and the light theme, and the panel and bar coordinates
 * follow from those metrics. A breadth-first search over the blank's moves is the reference for
 * whether a dealt board can be solved.
 */
package com.game.number

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.game.number.animation.TileAnimator
import com.game.number.menu.ButtonBar
import com.game.number.menu.SettingsPanel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * The rules the game rests on: the board, the tile animator and the two panels.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RulesTest {

    @Before
    fun setUp() {
        // The controller is shared across tests, so fields a test changes are set back here.
        GameController.getInstance().apply { width = 3; height = 3; mode = 0; colorIndex = 0; colorMode = 0 }
        BoardMetrics.layout(480, 800, 1f)
    }

    private fun board() = (0 until NumberPuzzle.tileCount).map { NumberPuzzle.getTileAt(it) }

    /**
     * Breadth-first search over the blank's moves: whether the board can reach the goal.
     */
    private fun reaches(board: List<Int>, columns: Int, goal: List<Int>): Boolean {
        // seen keeps each board once, so the search ends when every reachable board has left the
        // queue; six cells give at most 720 boards.
        val seen = hashSetOf(board)
        val queue = ArrayDeque(listOf(board))
        while (queue.isNotEmpty()) {
            val current = queue.removeFirst()
            if (current == goal) return true
            val blank = current.indexOf(0)
            // Left and right stay inside the blank's row, -1 at an edge; up and down may fall off
            // the board, and the index filter drops those and the -1s. With 3 columns and the
            // blank at 3, the cells tried are 0, 6 and 4.
            val left = if (blank % columns > 0) blank - 1 else -1
            val right = if (blank % columns < columns - 1) blank + 1 else -1
            for (next in listOf(blank - columns, blank + columns, left, right).filter { it in current.indices }) {
                // The neighbour's number goes into the blank's cell and the neighbour's cell
                // becomes the blank.
                val moved = current.toMutableList().apply { this[blank] = this[next]; this[next] = 0 }
                if (seen.add(moved)) queue.add(moved)
            }
        }
        return false
    }

    @Test
    fun newGameDealsASolvableBoardNotInOrderInBothModes() {
        for (mode in 0..1) {
            GameController.getInstance().mode = mode
            // A 3x2 and a 2x3 board keep the search small while covering rows both longer and
            // shorter than columns.
            for ((columns, rows) in listOf(3 to 2, 2 to 3)) {
                // The goal numbers the cells along each row, odd rows backwards in snake mode, and
                // leaves the last cell blank.
                val cells = (0 until rows).flatMap { row ->
                    (0 until columns).map { col -> row * columns + if (mode == 1 && row % 2 == 1) columns - 1 - col else col }
                }
                val goal = MutableList(cells.size) { 0 }
                // With mode 1 on 3x2, cells run 0, 1, 2, 5, 4, 3, so numbers 1 to 5 go to cells 0,
                // 1, 2, 5, 4 and the goal is [1, 2, 3, 0, 5, 4].
                cells.dropLast(1).forEachIndexed { number, cell -> goal[cell] = number + 1 }
                // Twenty deals per shape and mode; each must be out of order yet reachable, and a
                // failure message names the mode, the shape and the board.
                repeat(20) {
                    NumberPuzzle.newGame(columns, rows)
                    assertNotEquals(goal, board())
                    assertTrue("$mode $columns x $rows: ${board()}", reaches(board(), columns, goal))
                }
            }
        }
    }

    @Test
    fun onlyATileBesideTheBlankMoves() {
        NumberPuzzle.newGame(3, 3)
        NumberPuzzle.restore(mutableListOf(1, 2, 3, 4, 0, 5, 6, 7, 8), 0, 0)
        // moveTile takes a column and a row and returns the cell the tile ends on: with the blank
        // at 4, cell 0 is diagonal and stays at 0, the blank itself reports 4, and cell 1 above it
        // moves down to 4.
        assertEquals(0, NumberPuzzle.moveTile(0, 0))
        assertEquals(4, NumberPuzzle.moveTile(1, 1))
        assertEquals(4, NumberPuzzle.moveTile(1, 0))
        assertEquals(listOf(1, 0, 3, 4, 2, 5, 6, 7, 8), board())
        // Cell 7 is not beside the new blank at 1, so it reports 7 and the board is unchanged.
        assertEquals(7, NumberPuzzle.moveTile(1, 2))
        assertEquals(listOf(1, 0, 3, 4, 2, 5, 6, 7, 8), board())
    }

    @Test
    fun movableIndicesListARowOrColumnSlideNearestTheBlankFirst() {
        NumberPuzzle.newGame(3, 3)
        NumberPuzzle.restore(mutableListOf(0, 1, 2, 3, 4, 5, 6, 7, 8), 0, 0)
        // With the blank at 0, direction 3 pairs with a blank to the left and 0 with one above,
        // each list running from the cell next to the blank out to the tapped one; direction 1
        // from cell 2 and direction 3 from cell 4 find no blank and give empty lists.
        assertEquals(listOf(1, 2), NumberPuzzle.getMovableIndices(3, 2))
        assertEquals(listOf(3, 6), NumberPuzzle.getMovableIndices(0, 6))
        assertEquals(listOf<Int>(), NumberPuzzle.getMovableIndices(1, 2))
        assertEquals(listOf<Int>(), NumberPuzzle.getMovableIndices(3, 4))
        NumberPuzzle.restore(mutableListOf(1, 2, 3, 4, 5, 6, 7, 8, 0), 0, 0)
        // With the blank at 8, direction 1 from cell 6 gives 7 then 6, and direction 2 from cell 2
        // gives 5 then 2.
        assertEquals(listOf(7, 6), NumberPuzzle.getMovableIndices(1, 6))
        assertEquals(listOf(5, 2), NumberPuzzle.getMovableIndices(2, 2))
    }

    @Test
    fun theSolvedListenerIsCalledWhenTheLastTileGoesInPlace() {
        var solved = 0
        NumberPuzzle.setListener { solved++ }
        NumberPuzzle.newGame(3, 3)
        NumberPuzzle.restore(mutableListOf(1, 2, 3, 4, 5, 6, 0, 7, 8), 0, 0)
        // Blank at 6: moving cell 7 left leaves 8 out of place, so no call; moving cell 8 puts the
        // blank last and the listener runs once.
        NumberPuzzle.moveTile(1, 2)
        assertEquals(0, solved)
        NumberPuzzle.moveTile(2, 2)
        assertEquals(1, solved)
        assertTrue(NumberPuzzle.isSolved())
    }

    @Test
    fun tileAnimatorWaitsOutItsDelayAndEndsOnItsEndValue() {
        val values = ArrayList<Float>()
        val animator = object : TileAnimator(NumberTile(1, 0)) {
            // Records each value rather than changing the tile.
            override fun applyValue(target: NumberTile, value: Float) {
                values.add(value)
            }
        }
        animator.setValues(10f, 20f)
        animator.setDuration(100)
        animator.setDelay(50)
        animator.start()
        // 40 ms is inside the 50 ms delay, so the start value 10 is applied.
        animator.update(40)
        assertEquals(listOf(10f), values)
        // 60 ms in, 10 past the delay: 10 + (20 - 10) * 10 / 100 = 11.
        animator.update(20)
        assertEquals(11f, values.last(), 0.001f)
        // Far past the duration it lands on the end value and stops running.
        animator.update(200)
        assertEquals(20f, values.last())
        assertFalse(animator.isRunning)
    }

    @Test
    fun settingsPanelWrapsTheWidthStepsTheColourBackAndCloses() {
        val panel = SettingsPanel(RuntimeEnvironment.getApplication().resources)
        panel.setVisible(true)
        // At 800 high rowHeight is 65, so row 2 is at 120 + 195 + 1 = 316 and row 6 at 576.
        val rowHeight = (BoardMetrics.getHeight() * 0.082f).toInt()
        val x = BoardMetrics.getWidth().toInt() / 2
        // Rows from the top: mode, blindfold, width, height, animation, theme, colour.
        fun rowY(row: Int) = (BoardMetrics.getHeight() * 0.15f).toInt() + rowHeight * (row + 1) + 1
        val controller = GameController.getInstance()
        controller.width = 8
        // A tap, distance 0, on the width row at 8 wraps it to 3.
        panel.handleTouch(x, rowY(2), 0)
        assertEquals(3, controller.width)
        // A swipe of -100 on the colour row steps the index down, wrapping from 0 to the last
        // colour; a distance of 5 then steps it back up.
        panel.handleTouch(x, rowY(6), -100)
        assertEquals(GameColors.numberColors.size - 1, controller.colorIndex)
        panel.handleTouch(x, rowY(6), -100)
        assertEquals(GameColors.numberColors.size - 2, controller.colorIndex)
        panel.handleTouch(x, rowY(6), 5)
        assertEquals(GameColors.numberColors.size - 1, controller.colorIndex)
        assertTrue(panel.isVisible)
        // A touch just inside the bottom band of one row height closes the panel.
        panel.handleTouch(x, BoardMetrics.getHeight().toInt() - rowHeight + 1, 0)
        assertFalse(panel.isVisible)
    }

    @Test
    fun buttonBarPressSelectsItsIndexAndItsHighlightFades() {
        val bar = ButtonBar()
        bar.addButton(0, "A")
        bar.addButton(1, "B")
        var selected = -1
        bar.setListener(object : ButtonBar.ButtonListener {
            override fun onSelected(index: Int) {
                selected = index
            }
        })
        // Two buttons split the width, so three quarters across is button 1; one pixel below the
        // bar is not taken and returns false.
        assertFalse(bar.dispatchTouch(BoardMetrics.getWidth() * 0.75f, BoardMetrics.getButtonBarHeight() + 1))
        assertTrue(bar.dispatchTouch(BoardMetrics.getWidth() * 0.75f, 1f))
        assertEquals(1, selected)

        // The bar is drawn into a bitmap of its own size so a pixel can be read back.
        val bitmap = Bitmap.createBitmap(BoardMetrics.getWidth().toInt(), BoardMetrics.getButtonBarHeight().toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // A corner of the pressed button, away from its label.
        fun corner() = bitmap.getPixel(BoardMetrics.getWidth().toInt() / 2 + 2, 2)
        val duration = GameController.getInstance().animationDuration.toLong()
        // Frame times add up to 0, half and then the full duration: pressed, the corner shows
        // tileColor; halfway its red lies strictly between numberColor's and tileColor's; at the
        // end it is numberColor.
        bar.draw(canvas, 0)
        assertEquals(GameColors.tileColor, corner())
        bar.draw(canvas, duration / 2)
        assertTrue(Color.red(corner()) in (Color.red(GameColors.numberColor) + 1) until Color.red(GameColors.tileColor))
        bar.draw(canvas, duration / 2)
        assertEquals(GameColors.numberColor, corner())
    }
}
