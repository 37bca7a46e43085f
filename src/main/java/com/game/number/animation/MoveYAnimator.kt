/*
 * Tile animator that feeds each interpolated value to the tile's setPosY.
 */
package com.game.number.animation

import com.game.number.NumberTile

class MoveYAnimator(target: NumberTile) : TileAnimator(
    target
) {
    override fun applyValue(target: NumberTile, value: Float) {
        target.setPosY(value)
    }
}
