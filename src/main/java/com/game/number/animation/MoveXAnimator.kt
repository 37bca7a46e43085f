/*
 * Tile animator that feeds each interpolated value to the tile's setPosX.
 */
package com.game.number.animation

import com.game.number.NumberTile

class MoveXAnimator(target: NumberTile) : TileAnimator(
    target
) {
    override fun applyValue(target: NumberTile, value: Float) {
        target.setPosX(value)
    }
}
