/*
 * Declares the drag record and the calls a board makes, which SolitaireViewModel implements. A
 * drag runs startDrag, any number of updateDrag, then one endDrag, and targets must be registered
 * with their bounds before the drop for it to land anywhere.
 */
package com.calrivik.games.solitaire.util

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntSize
import com.calrivik.games.solitaire.data.Card
import kotlinx.coroutines.flow.StateFlow

/** The stack being dragged from [pileId]; [offset] is the pointer in root coordinates. */
data class DragInfo(val pileId: String, val cards: List<Card>, val offset: Offset, val size: IntSize)

/** Everything the boards ask of the game. */
interface SolitaireActions {
    val dragInfo: StateFlow<DragInfo?>
    fun undo()
    fun restart()
    fun klondikeAutoComplete()
    fun drawFromStock()
    fun dealSpiderStock()
    fun pyramidDealStock()
    fun pyramidTapCard(id: String)
    fun onTapCard(pileId: String)
    fun startDrag(pileId: String, offset: Offset, size: IntSize)
    fun updateDrag(offset: Offset)
    fun endDrag()
    /**
     * Drops at the given point itself; the no-argument form works out the card's middle and calls
     * this one.
     */
    fun endDrag(position: Offset)
    fun registerDropTarget(targetId: String, bounds: Rect)
}
