/*
 * Tile animator that feeds each interpolated value to the tile's setScale.
 */
package com.game.number.animation

import com.game.number.NumberTile

class ScaleAnimator(target: NumberTile) : TileAnimator(
    target
) {
    override fun applyValue(target: NumberTile, value: Float) {
        target.setScale(value)
    }
}
