/*
 * Keeps one shared sliding-puzzle game whose tiles are stored row by row in a single list, with 0
 * marking the empty cell. newGame shuffles the list, fixes parity when the shuffle can't be solved
 * under the GameController mode (0 for plain row order, 1 for rows alternating direction), and
 * reshuffles a start that is already solved. Every companion function works on INSTANCE. Callers
 * move tiles through moveTile, which fires the listener once the order is reached, and track
 * progress through addMove and addTime.
 */
package com.game.number

import java.util.Collections
import java.util.Random
import kotlin.math.max
import kotlin.math.min

class NumberPuzzle private constructor() {

    private var tiles: MutableList<Int> = ArrayList()
    private var columns = 0
    private var rows = 0
    /**
     * This is the index in tiles of the 0 entry. moveTile, getMovableIndices and
     * getDistanceToEmpty all read it, so every change to tiles must update it.
     */
    private var emptyIndex = 0
    private var moves = 0
    private var elapsed = 0L
    private var solved = false
    private var paused = false
    private var listener: OnSolvedListener? = null

    fun interface OnSolvedListener {
        fun onSolved()
    }

    fun newGame(newColumns: Int, newRows: Int) {
        rows = newRows
        columns = newColumns
        val cellCount = rows * columns
        tiles.clear()
        for (i in 0 until cellCount) {
            tiles.add(i)
        }
        Collections.shuffle(tiles, Random())
        emptyIndex = tiles.indexOf(0)
        moves = 0
        elapsed = 0L
        solved = false
        paused = false

        // Swapping two tiles flips the permutation parity, making the board solvable
        if (!isSolvable()) {
            // emptyIndex was taken before this swap. The swap exchanges the values cellCount - 1
            // and cellCount - 2, which are both nonzero on boards of three or more cells, so the
            // blank stays where it is and emptyIndex remains correct.
            Collections.swap(
                tiles,
                tiles.indexOf(cellCount - 1),
                tiles.indexOf(cellCount - 2),
            )
        }

        // A start that already counts as solved is discarded by recursing into newGame, except on
        // boards of three cells or fewer.
        if (isInOrder() && cellCount > 3) {
            newGame(columns, rows)
        }
    }

    // Counts inversions of the shuffled tiles to decide whether the board can be solved
    private fun isSolvable(): Boolean {
        val cellCount = rows * columns
        when (GameController.getInstance().mode) {
            0 -> {
                // Counts pairs where a later nonzero tile is smaller than an earlier one. The
                // blank never adds to the count, because for it value - 1 is -1.
                var inversions = 0
                for (i in 0 until cellCount) {
                    val value = tiles[i]
                    var others = 0
                    for (j in i + 1 until cellCount) {
                        val otherValue = tiles[j]
                        if (1 <= otherValue && value - 1 >= otherValue) {
                            others++
                        }
                    }
                    inversions += others
                }
                // With an even column count the blank's row matters: rows - emptyIndex / columns
                // is that row counted from the bottom, starting at 1. Example: on a 4x4 board with
                // the blank at index 5, that row is 3, so the inversion count must be even.
                if (columns % 2 == 0) {
                    return ((rows - emptyIndex / columns) % 2 == 0) == (inversions % 2 == 1)
                } else {
                    return inversions % 2 == 0
                }
            }

            1 -> {
                // Odd rows are read right to left (snake order)
                var inversions = 0
                for (i in 0 until cellCount) {
                    val value =
                        if ((i / columns) % 2 == 0) {
                            tiles[i]
                        } else {
                            // Mirrors the position within an odd row so the tiles are read in
                            // snake order; with 4 columns, i = 5 (row 1, column 1) reads tiles[6].
                            tiles[((i / columns) + 1) * columns - i % columns - 1]
                        }
                    var n = 0
                    for (j in i + 1 until cellCount) {
                        val v =
                            if ((j / columns) % 2 == 0) {
                                tiles[j]
                            } else {
                                tiles[((j / columns) + 1) * columns - j % columns - 1]
                            }
                        if (1 <= v && value - 1 >= v) {
                            n++
                        }
                    }
                    inversions += n
                }
                return inversions % 2 == 0
            }
            else -> return false
        }
    }

    /**
     * Only the first cellCount - 1 cells are checked, which in mode 0 leaves the blank in the last
     * cell. Any mode other than 0 or 1 passes with no checks.
     */
    private fun isInOrder(): Boolean {
        val cellCount = rows * columns
        when (GameController.getInstance().mode) {
            0 -> {
                for (i in 0 until cellCount - 1) {
                    if (tiles[i] != i + 1) {
                        return false
                    }
                }
            }

            1 -> {
                for (i in 0 until cellCount - 1) {
                    val row = i / columns
                    if (row % 2 == 0) {
                        if (tiles[i] != i + 1) {
                            return false
                        }
                    } else {
                        var expected =
                            (i / columns + 1) * columns - i % columns
                        if (expected == cellCount) {
                            expected = 0
                        }
                        if (tiles[i] != expected) {
                            return false
                        }
                    }
                }
            }
        }
        return true
    }

    companion object {
        private val INSTANCE = NumberPuzzle()
        val instance: NumberPuzzle
            get() = INSTANCE

        fun newGame(columns: Int, rows: Int) {
            INSTANCE.newGame(columns, rows)
        }

        /**
         * Columns and rows are left unchanged, so a game of the saved grid's size must already
         * have been started. solved and paused are not reset, and savedGrid itself becomes the
         * live tiles list.
         */
        fun restore(savedGrid: MutableList<Int>, savedMoves: Int, savedElapsed: Long) {
            INSTANCE.tiles = savedGrid
            INSTANCE.moves = savedMoves
            INSTANCE.elapsed = savedElapsed
            INSTANCE.emptyIndex = savedGrid.indexOf(0)
        }

        /**
         * Returns the cell the tile moved into, which is the previous empty index. It returns
         * target itself when the tap was on the blank or too far from it. moves is not counted
         * here, so callers use addMove.
         */
        fun moveTile(x: Int, y: Int): Int {
            val target = INSTANCE.columns * y + x
            if (INSTANCE.tiles[target] == 0) {
                return target
            }
            val dist =
                GridMath.distance(
                    INSTANCE.emptyIndex % INSTANCE.columns,
                    INSTANCE.emptyIndex / INSTANCE.columns,
                    x, y,
                )
            if (dist > 1) {
                return target
            }
            Collections.swap(INSTANCE.tiles, target, INSTANCE.emptyIndex)
            val oldEmptyIndex = INSTANCE.emptyIndex
            INSTANCE.emptyIndex = target
            // Solving is only detected while a listener is registered; without one, solved stays
            // false.
            if (INSTANCE.listener != null && INSTANCE.isInOrder()) {
                INSTANCE.solved = true
                INSTANCE.listener!!.onSolved()
            }
            return oldEmptyIndex
        }

        /**
         * Lists, nearest to the blank first, the cells from beside the blank up to index, when
         * index shares a line with the blank on the side given by direction: 0 below, 1 left, 2
         * above, 3 right. Otherwise, or for a negative index, the list is empty.
         */
        fun getMovableIndices(direction: Int, index: Int): ArrayList<Int> {
            val indices = ArrayList<Int>()
            if (index < 0) {
                return indices
            }
            val tx = index % INSTANCE.columns
            val ty = index / INSTANCE.columns
            var ex = INSTANCE.emptyIndex % INSTANCE.columns
            var ey = INSTANCE.emptyIndex / INSTANCE.columns
            when (direction) {
                0 -> {
                    if (tx == ex) {
                        ey++
                        while (ey < min(
                                INSTANCE.rows,
                                ty + 1,
                            )
                        ) {
                            // Example: with 4 columns, the blank at 1 and index 9 (column 1, row
                            // 2), this adds 5 and then 9.
                            indices.add(INSTANCE.columns * ey + ex)
                            ey++
                        }
                    }
                }

                1 -> {
                    if (ty == ey) {
                        ex--
                        while (ex >= max(0, tx)) {
                            indices.add(INSTANCE.columns * ey + ex)
                            ex--
                        }
                    }
                }

                2 -> {
                    if (tx == ex) {
                        ey--
                        while (ey >= max(0, ty)) {
                            indices.add(INSTANCE.columns * ey + ex)
                            ey--
                        }
                    }
                }

                3 -> {
                    if (ty == ey) {
                        ex++
                        while (ex < min(
                                INSTANCE.columns,
                                tx + 1,
                            )
                        ) {
                            indices.add(INSTANCE.columns * ey + ex)
                            ex++
                        }
                    }
                }
            }
            return indices
        }

        fun getTileAt(index: Int): Int {
            return INSTANCE.tiles[index]
        }

        fun getDistanceToEmpty(index: Int): Int {
            return GridMath.distance(
                INSTANCE.emptyIndex % INSTANCE.columns -
                        index % INSTANCE.columns,
                INSTANCE.emptyIndex / INSTANCE.columns -
                        index / INSTANCE.columns,
            )
        }

        fun addMove() {
            INSTANCE.moves++
        }

        fun getMoves(): Int {
            return INSTANCE.moves
        }

        /**
         * Time only builds up after the first move, so the clock starts with play; paused is not
         * checked here.
         */
        fun addTime(frameTime: Long) {
            if (INSTANCE.moves > 0) {
                INSTANCE.elapsed += frameTime
            }
        }

        fun getElapsed(): Long {
            return INSTANCE.elapsed
        }

        fun isSolved(): Boolean {
            return INSTANCE.solved
        }

        fun togglePaused() {
            INSTANCE.paused = !INSTANCE.paused
        }

        fun isPaused(): Boolean {
            return INSTANCE.paused
        }

        fun setPaused(value: Boolean) {
            INSTANCE.paused = value
        }

        fun setListener(callback: OnSolvedListener) {
            INSTANCE.listener = callback
        }

        val tilesAsString: String
            get() {
                val text = INSTANCE.tiles.toString()
                // Removes the surrounding brackets from the list's text, giving for example 1, 2,
                // 0.
                return text.substring(1, text.length - 1)
            }

        val tileCount: Int
            get() = INSTANCE.tiles.size
    }
}
