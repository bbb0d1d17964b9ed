/*
 * Invoking the callback casts the five stored values back to the types the variant expects.
 * Variant 0 reads four states and passes a GameConfig to the new-game callback. Any other variant
 * hands a drop point to SolitaireActions.endDrag and then clears the drag state. The stored values
 * must match the variant, or the casts throw ClassCastException.
 */
package com.calrivik.games.solitaire

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize

import com.calrivik.games.solitaire.data.DrawMode
import com.calrivik.games.solitaire.data.GameConfig
import com.calrivik.games.solitaire.data.KlondikeDifficulty
import com.calrivik.games.solitaire.util.SolitaireActions

// Callback holding five captured values; [variant] selects starting a new game, building a
// node's style, or ending a card drag.
@Suppress("UNCHECKED_CAST")
class GameActions(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    val variant: Byte,
) : () -> Unit {
    override fun invoke() {
        when (variant.toInt()) {
            0 -> {
                val onNewGame = first as (GameConfig) -> Unit
                val drawModeState = second as MutableState<DrawMode>
                val difficultyState = third as MutableState<KlondikeDifficulty>
                val toggleState = fourth as MutableState<Boolean>
                // The suit count is held as a Number and narrowed with toInt, so any numeric value
                // stored there works.
                val suitsState = fifth as MutableState<Number>
                onNewGame(
                    GameConfig(drawModeState.value, difficultyState.value, toggleState.value, suitsState.value.toInt())
                )
            }
            else -> {
                val actions = first as SolitaireActions
                val boardSize = second as MutableState<IntSize>
                val dragStart = third as MutableState<Offset>
                val dragOffset = fourth as MutableState<Offset>
                val dragging = fifth as MutableState<Boolean>
                // Drop point is the drag position shifted by half the dragged size.
                val center = Offset(boardSize.value.width / 2.0f, boardSize.value.height / 2.0f)
                // With a 1000x600 board, endDrag receives dragStart plus dragOffset plus (500,
                // 300).
                actions.endDrag(dragStart.value + dragOffset.value + center)
                // The reset comes after endDrag because the drop point is built from dragOffset;
                // clearing it first would leave the offset out of that point.
                dragging.value = false
                dragOffset.value = Offset.Zero
            }
        }
    }
}
