/*
 * Holds a FreeCell game as an immutable state: an accepted move returns a new copy, and a refused
 * one returns null. move lifts cards through cardsAt and rebuilds the source. It then places them
 * on a foundation, an empty free cell or a column, limited by maxRun. newFreeCell deals card n to
 * column n % 8, so the first four columns get seven cards and the rest six.
 */
package com.calrivik.games.solitaire.data

data class FreeCellState(
    val tableau: List<List<Card>>,
    val freeCells: List<Card?>,
    val foundations: List<List<Card>> = List(4) { emptyList() },
    override val moveCount: Int = 0,
    override val elapsedSeconds: Int = 0,
) : GameState {
    override fun timed(seconds: Int) = copy(elapsedSeconds = seconds)

    override val isWon get() = foundations.sumOf { it.size } == 52

    fun cardsAt(id: String): List<Card>? = PileRef(id).run {
        when (kind) {
            "freecell" -> listOfNotNull(freeCells.getOrNull(index))
            "tableau" -> tableau.getOrNull(index)?.let { pickFrom(it) }?.takeIf { isAlternatingRun(it) }
            else -> null
        }?.takeIf { it.isNotEmpty() }
    }

    /** How many cards may move at once onto a column: (empty free cells + 1) doubled for each other empty column. */
    private fun maxRun(toEmptyColumn: Boolean) =
        (freeCells.count { it == null } + 1) shl (tableau.count { it.isEmpty() } - if (toEmptyColumn) 1 else 0)

    // maxRun counts empty cells and columns in this state, before the lift. With four empty cells
    // and two empty columns, it allows 5 shl 2 = 20 cards onto a filled column and 5 shl 1 = 10
    // onto an empty one.
    fun move(from: String, to: String): FreeCellState? {
        val cards = cardsAt(from)?.takeIf { differentPiles(from, to) } ?: return null
        val source = PileRef(from)
        val target = PileRef(to)
        // cardsAt only lifts from free cells or columns, so the else branch always edits a column,
        // dropping the lifted run from its end.
        val rest = if (source.kind == "freecell") copy(freeCells = freeCells.replace(source.index, null))
            else copy(tableau = tableau.replace(source.index, tableau[source.index].dropLast(cards.size)))
        // An empty column takes any run within maxRun, and a free cell takes a single card only
        // when it is empty.
        return when (target.kind) {
            "foundation" -> playOntoFoundation(rest.foundations, target.index, cards)?.let { rest.copy(foundations = it) }
            "freecell" -> rest.takeIf { cards.size == 1 && target.index in freeCells.indices && rest.freeCells[target.index] == null }?.copy(freeCells = rest.freeCells.replace(target.index, cards[0]))
            "tableau" -> rest.tableau.getOrNull(target.index)
                ?.takeIf { cards.size <= maxRun(it.isEmpty()) && fitsAlternating(cards, it) { true } }
                ?.let { rest.copy(tableau = rest.tableau.replace(target.index, it + cards)) }
            else -> null
        }?.copy(moveCount = moveCount + 1)
    }
}

/** All 52 face up over eight columns; four free cells, or two for a challenge. */
fun newFreeCell(config: GameConfig, cards: List<Card> = deck().shuffled()) =
    FreeCellState(List(8) { i -> cards.filterIndexed { n, _ -> n % 8 == i } }, List(if (config.isRegular) 4 else 2) { null })
