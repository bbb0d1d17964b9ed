/*
 * Holds a Pyramid game: 28 slots in seven rows over a stock and a waste, with at most one card
 * picked at a time. tap removes a free king alone or pairs two free cards that total 13. deal
 * turns stock cards or redeals. Both clear the pick and count a move. newPyramid puts the first 28
 * cards in the pyramid and the other 24 in the stock.
 */
package com.calrivik.games.solitaire.data

/** [pyramid] holds 28 slots, row by row (row r starts at r * (r + 1) / 2); a removed card leaves null. */
data class PyramidState(
    val pyramid: List<Card?>,
    val stock: List<Card>,
    val waste: List<Card> = emptyList(),
    val redealsLeft: Int = 0,
    val selected: String? = null,
    override val moveCount: Int = 0,
    override val elapsedSeconds: Int = 0,
) : GameState {
    override fun timed(seconds: Int) = copy(elapsedSeconds = seconds)

    override val isWon get() = pyramid.all { it == null }

    /** A card is free when both cards of the row below that overlap it are gone. */
    fun isExposed(slot: Int): Boolean {
        val row = rowOf(slot)
        // Slot s in row r is covered by slots s + r + 1 and s + r + 2. For example, rowOf(4) is 2
        // because row 2 starts at 3, so slot 4 is covered by 7 and 8.
        return row == 6 || (pyramid[slot + row + 1] == null && pyramid[slot + row + 2] == null)
    }

    private fun cardOf(id: String): Card? =
        if (id == "waste") waste.lastOrNull()
        else id.removePrefix("pyramid_").toIntOrNull()?.takeIf { it in pyramid.indices && isExposed(it) }?.let { pyramid[it] }

    /** A king goes alone; another card is picked, then goes with a second free card when the two total 13. */
    fun tap(id: String): PyramidState? {
        val card = cardOf(id) ?: return null
        if (card.rank == 13) return remove(id)
        // Tapping the picked card again clears the pick; with no pick, or a pick that is no longer
        // free, the tapped card becomes the pick.
        val picked = selected?.takeIf { it != id }?.let(::cardOf) ?: return copy(selected = id.takeIf { it != selected })
        // A picked 6 and a tapped 7 remove both; a tapped 8 becomes the new pick instead.
        return if (picked.rank + card.rank == 13) remove(id, selected!!) else copy(selected = id)
    }

    private fun remove(vararg ids: String) = copy(
        pyramid = pyramid.mapIndexed { slot, card -> card.takeIf { "pyramid_$slot" !in ids } },
        waste = if ("waste" in ids) waste.dropLast(1) else waste,
        selected = null, moveCount = moveCount + 1,
    )

    /** Turns a stock card onto the waste; an empty stock takes the waste back while passes are left. */
    fun deal(): PyramidState? = when {
        stock.isNotEmpty() -> copy(stock = stock.dropLast(1), waste = waste + stock.last())
        waste.isNotEmpty() && redealsLeft > 0 -> copy(stock = waste.reversed(), waste = emptyList(), redealsLeft = redealsLeft - 1)
        else -> null
    }?.copy(selected = null, moveCount = moveCount + 1)
}

/** The pyramid row, 0 to 6, that holds [slot]. */
fun rowOf(slot: Int) = (0..6).last { it * (it + 1) / 2 <= slot }

/** Regular goes through the stock three times (two redeals), challenge once. */
fun newPyramid(config: GameConfig, cards: List<Card> = deck().shuffled()) =
    PyramidState(cards.take(28), cards.drop(28), redealsLeft = if (config.isRegular) 2 else 0)
