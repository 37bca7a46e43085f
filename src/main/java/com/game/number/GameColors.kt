/*
 * Supplies the game's drawing colors as ARGB ints. Themed colors come from two-entry tables picked
 * by the controller's current colorMode, and the number color is picked by colorIndex. Each getter
 * reads the controller on every access, so the result always matches the controller's state at
 * that moment.
 */
package com.game.number

object GameColors {
    /**
     * Each two-entry table is indexed by GameController.colorMode, which must be 0 or 1.
     */
    private val tileColors = intArrayOf(-3487030, -15198184)
    private val textColors = intArrayOf(-627007328, -633915593)
    private val scoreColors = intArrayOf(-13158601, -8882056)
    private val buttonColors = intArrayOf(-460552, -15198184)
    private val highlightColors = intArrayOf(-3487030, -8882056)
    /**
     * The hex literal is a Long because it exceeds Int range, so toInt() keeps the same 32-bit
     * ARGB bits.
     */
    val backgroundColor: Int = 0xfffefefe.toInt()
    val boardColor: Int = -13158601
    /**
     * GameController.colorIndex must stay within 0 to 6 for these seven colors.
     */
    val numberColors = intArrayOf(-10588034, -6803408, -2975924, -13006758, -10400407, -10972235, -8158333)

    /**
     * Not cached, so a colorMode change shows on the next read.
     */
    val tileColor: Int
        get() = tileColors[GameController.getInstance().colorMode]

    val numberColor: Int
        get() = numberColors[GameController.getInstance().colorIndex]

    val buttonColor: Int
        get() = buttonColors[GameController.getInstance().colorMode]

    val highlightColor: Int
        get() = highlightColors[GameController.getInstance().colorMode]

    val textColor: Int
        get() = textColors[GameController.getInstance().colorMode]

    val scoreColor: Int
        get() = scoreColors[GameController.getInstance().colorMode]
}
