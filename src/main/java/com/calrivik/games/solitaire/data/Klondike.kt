/*
 * Holds a Klondike game as an immutable state; move, draw and autoComplete each return a new state
 * with the move count raised, or null when refused. A move lifts cards with cardsAt and removes
 * them with take, which turns up any face-down card left uncovered. It then places them on a
 * foundation or a column. newKlondike deals column i with i face-down cards and one face-up card,
 * 28 in all, leaving 24 in the stock.
 */
package com.calrivik.games.solitaire.data

data class KlondikeState(
    val tableauPiles: List<TableauPile>,
    val stock: List<Card>,
    val waste: List<Card> = emptyList(),
    val foundations: List<List<Card>> = List(4) { emptyList() },
    val drawCount: Int = 1,
    val redealsLeft: Int = 0,
    override val moveCount: Int = 0,
    override val elapsedSeconds: Int = 0,
) : GameState {
    override fun timed(seconds: Int) = copy(elapsedSeconds = seconds)

    override val isWon get() = foundations.sumOf { it.size } == 52

    /** The cards that a pile id picks up, or null when it names nothing that can move. */
    fun cardsAt(id: String): List<Card>? = PileRef(id).run {
        when (kind) {
            "waste" -> waste.takeLast(1)
            "foundation" -> foundations.getOrNull(index)?.takeLast(1)
            "tableau" -> tableauPiles.getOrNull(index)?.faceUp?.let { pickFrom(it) }
            else -> null
        }?.takeIf { it.isNotEmpty() }
    }

    /** Moves the cards that [from] picks up onto [to]; null when the rules refuse. */
    fun move(from: String, to: String): KlondikeState? {
        val cards = cardsAt(from)?.takeIf { differentPiles(from, to) } ?: return null
        val target = PileRef(to)
        val rest = take(PileRef(from), cards.size)
        // A column target must continue an alternating run from its face-up top, and an empty
        // column takes only a king as the run's first card; waste and stock are never targets.
        return when (target.kind) {
            "foundation" -> playOntoFoundation(rest.foundations, target.index, cards)?.let { rest.copy(foundations = it) }
            "tableau" -> rest.tableauPiles.getOrNull(target.index)?.takeIf { fitsAlternating(cards, it.faceUp) { card -> card.rank == 13 } }
                ?.let { rest.copy(tableauPiles = rest.tableauPiles.replace(target.index, TableauPile(it.faceDown, it.faceUp + cards))) }
            else -> null
        }?.copy(moveCount = moveCount + 1)
    }

    private fun take(ref: PileRef, n: Int) = when (ref.kind) {
        "waste" -> copy(waste = waste.dropLast(n))
        "foundation" -> copy(foundations = foundations.replace(ref.index, foundations[ref.index].dropLast(n)))
        else -> tableauPiles[ref.index].let { copy(tableauPiles = tableauPiles.replace(ref.index, TableauPile(it.faceDown, it.faceUp.dropLast(n)).flipped())) }
    }

    /** Turns up the draw count onto the waste; an empty stock takes the waste back while redeals are left. */
    fun draw(): KlondikeState? = when {
        // The stock's last card is its top. With draw three and a stock ending A, B, C, the waste
        // gains C, B, A, so A shows. A stock with fewer cards left turns what remains.
        stock.isNotEmpty() -> copy(stock = stock.dropLast(drawCount), waste = waste + stock.takeLast(drawCount).reversed())
        // Reversing the waste puts its first-turned card back on top of the stock, so the next
        // pass turns cards in the same order.
        waste.isNotEmpty() && redealsLeft > 0 -> copy(stock = waste.reversed(), waste = emptyList(), redealsLeft = redealsLeft - 1)
        else -> null
    }?.copy(moveCount = moveCount + 1)

    /** Plays every card home once none is face down, taking stock and waste cards in any order. */
    fun autoComplete(): KlondikeState? {
        if (isWon || tableauPiles.any { it.faceDown.isNotEmpty() }) return null
        // Stock cards join the waste because playHome searches the whole waste, not just its top.
        var state = copy(stock = emptyList(), waste = waste + stock)
        while (!state.isWon) state = state.playHome() ?: return null
        // The count comes from the state before autoComplete, so the whole run home counts as one
        // move, whatever playHome added.
        return state.copy(moveCount = moveCount + 1)
    }

    private fun playHome(): KlondikeState? {
        for (f in foundations.indices) {
            // Each foundation in turn checks the face-up tops of the columns first, then any waste
            // card. Null from playHome means no card fits anywhere, which ends autoComplete with
            // null.
            val pile = tableauPiles.indexOfFirst { it.faceUp.lastOrNull()?.let { card -> fitsFoundation(card, foundations[f]) } == true }
            if (pile >= 0) return move("tableau_$pile", "foundation_$f")
            val card = waste.firstOrNull { fitsFoundation(it, foundations[f]) } ?: continue
            return copy(waste = waste - card, foundations = foundations.replace(f, foundations[f] + card))
        }
        return null
    }
}

fun newKlondike(config: GameConfig, cards: List<Card> = deck().shuffled()): KlondikeState {
    var rest = cards
    val piles = List(7) { i -> TableauPile(rest.take(i), listOf(rest[i])).also { rest = rest.drop(i + 1) } }
    return KlondikeState(piles, rest, drawCount = config.drawMode.count, redealsLeft = config.redeals ?: config.difficulty.redeals)
}
