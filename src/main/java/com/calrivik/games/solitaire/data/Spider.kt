/*
 * Holds a Spider game of ten columns and a double deck, where moves lift one-suit runs. move and
 * deal return a new state or null, and both finish in clearRuns. clearRuns removes each full
 * king-to-ace suit run, turns up uncovered cards and counts the runs toward the eight needed to
 * win.
 */
package com.calrivik.games.solitaire.data

data class SpiderState(
    val tableauPiles: List<TableauPile>,
    val stock: List<Card>,
    val completed: Int = 0,
    override val moveCount: Int = 0,
    override val elapsedSeconds: Int = 0,
) : GameState {
    override fun timed(seconds: Int) = copy(elapsedSeconds = seconds)

    override val isWon get() = completed == 8

    /** A run picked up from a column: one suit, each card one lower than the one under it. */
    fun cardsAt(id: String): List<Card>? = PileRef(id).takeIf { it.kind == "tableau" }
        ?.let { ref -> tableauPiles.getOrNull(ref.index)?.faceUp?.let { ref.pickFrom(it) } }
        ?.takeIf { it.isNotEmpty() && isSuitRun(it) }

    /** Moves a run onto a card one higher of any suit, or onto an empty column; null when refused. */
    fun move(from: String, to: String): SpiderState? {
        val run = cardsAt(from)?.takeIf { differentPiles(from, to) } ?: return null
        val source = PileRef(from).index
        val target = PileRef(to).takeIf { it.kind == "tableau" }?.index ?: return null
        val onto = tableauPiles.getOrNull(target)?.faceUp?.lastOrNull()
        // A null onto means an empty column, which takes any run; otherwise the target's top card
        // must be one rank higher, in any suit.
        if (onto != null && onto.rank != run.first().rank + 1) return null
        val piles = tableauPiles.replace(source, tableauPiles[source].let { TableauPile(it.faceDown, it.faceUp.dropLast(run.size)).flipped() })
        return copy(tableauPiles = piles.replace(target, piles[target].let { TableauPile(it.faceDown, it.faceUp + run) }), moveCount = moveCount + 1)
            .clearRuns()
    }

    /** Deals one card to each column; refused while the stock is out or a column is empty. */
    fun deal(): SpiderState? {
        if (stock.isEmpty() || tableauPiles.any { it.faceUp.isEmpty() }) return null
        // Card i of the last ten goes to column i.
        val cards = stock.takeLast(tableauPiles.size)
        return copy(
            tableauPiles = tableauPiles.mapIndexed { i, pile -> TableauPile(pile.faceDown, pile.faceUp + cards[i]) },
            stock = stock.dropLast(tableauPiles.size), moveCount = moveCount + 1,
        ).clearRuns()
    }

    /** Takes every full king-to-ace run of one suit off the table. */
    private fun clearRuns(): SpiderState {
        // Only the top 13 face-up cards of each column are checked, and they must start with a
        // king.
        val full = tableauPiles.map { pile -> pile.faceUp.takeLast(13).let { it.size == 13 && it[0].rank == 13 && isSuitRun(it) } }
        if (full.none { it }) return this
        return copy(
            tableauPiles = tableauPiles.mapIndexed { i, pile -> if (full[i]) TableauPile(pile.faceDown, pile.faceUp.dropLast(13)).flipped() else pile },
            completed = completed + full.count { it },
        )
    }
}

/**
 * Suits outside 1 to 4 are clamped. With 3 suits the deck's blocks go to suits 0, 1, 2, 0, so suit
 * 0 is twice as common.
 */
fun newSpider(config: GameConfig, cards: List<Card> = deck(config.suits.coerceIn(1, 4), 2).shuffled()): SpiderState {
    var rest = cards
    // Columns 0 to 3 get six cards and the rest get five, with one face up each. That deals 54 and
    // leaves 50 in the stock, enough for five deals of ten.
    val piles = List(10) { i -> (if (i < 4) 6 else 5).let { n -> TableauPile(rest.take(n - 1), listOf(rest[n - 1])).also { rest = rest.drop(n) } } }
    return SpiderState(piles, rest)
}
