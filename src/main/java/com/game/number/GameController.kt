package com.game.number

import android.graphics.Typeface
import com.game.number.preferences.GameSettings

/**
 * Single app-wide holder of the settings, read from GameSettings when it is created, and the
 * keeper of the game in progress across restarts.
 */
class GameController private constructor() {

    private val settings = GameSettings.getInstance()

    /**
     * Board size in cells, each 3 to 8.
     */
    var width = settings.getPuzzleWidth()
    var height = settings.getPuzzleHeight()
    /**
     * 0 counts the tiles in normal order, 1 in snake order.
     */
    var mode = settings.getMode()
    /**
     * Blindfold: the numbers are hidden while a game is played.
     */
    var hard = settings.getBlind()
    var animation = settings.getAnimation()
    var antiAlias = settings.getAntialias()
    /**
     * Index into GameColors.numberColors.
     */
    var colorIndex = settings.getTileColor()
    /**
     * The theme, 0 light or 1 dark.
     */
    var colorMode = settings.getBgColor()
    val typeface: Typeface = Typeface.DEFAULT_BOLD
    /**
     * Milliseconds for one move, grow or highlight animation.
     */
    val animationDuration = 150

    /**
     * Copies every setting back into GameSettings, so a controller made later reads the same
     * values.
     */
    fun save() {
        settings.setPuzzleWidth(width)
        settings.setPuzzleHeight(height)
        settings.setMode(mode)
        settings.setBlind(hard)
        settings.setAnimation(animation)
        settings.setAntialias(antiAlias)
        settings.setTileColor(colorIndex)
        settings.setBgColor(colorMode)
    }

    /**
     * On a start with no board, brings back the game stored by pause, or else deals a new one.
     */
    fun resume() {
        // A board already in play, as after a plain pause of the app, is kept as it is and nothing
        // is read back.
        if (NumberPuzzle.tileCount > 0) return
        // newGame also sets the board's size, which restore keeps.
        NumberPuzzle.newGame(width, height)
        if (settings.getSavegame()) {
            // The stored board is the tiles as comma-separated numbers; an entry that isn't a
            // number throws NumberFormatException here.
            val tiles = settings.getPuzzlePrev().split(",").map { it.trim().toInt() }
            NumberPuzzle.restore(tiles.toMutableList(), settings.getPuzzlePrevMoves(), settings.getPuzzlePrevTime())
        }
    }

    /**
     * Stores the game in progress; a solved game is not kept.
     */
    fun pause() {
        settings.setPuzzlePrev(NumberPuzzle.tilesAsString)
        settings.setPuzzlePrevMoves(NumberPuzzle.getMoves())
        settings.setPuzzlePrevTime(NumberPuzzle.getElapsed())
        // With savegame false, the next resume deals a fresh game instead of restoring this one.
        settings.setSavegame(!NumberPuzzle.isSolved())
    }

    companion object {

        /**
         * Made once with the companion, so the settings are read from GameSettings only at first
         * use.
         */
        private val instance = GameController()

        fun getInstance(): GameController {
            return instance
        }
    }
}
