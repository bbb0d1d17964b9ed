/*
 * Defines the shared game model: modes, the GameState contract, the config and its builders, cards
 * and piles, a UI state that keeps one state per game, and the string pile ids that PileRef
 * parses. The rule helpers compare cards and piles for the four games' move checks, and replace
 * returns an edited copy rather than changing the list. differentPiles compares kind and index
 * only, so tableau_3 and tableau_3_5 count as one pile.
 */
package com.calrivik.games.solitaire.data

/** [achievement] is the achievement that a win of the mode unlocks. */
enum class GameMode(val achievement: String) { KLONDIKE("Klondike"), SPIDER("Spider"), FREECELL("FreeCell"), PYRAMID("Pyramid") }

/** What the four games' states share. */
sealed interface GameState {
    val isWon: Boolean
    val moveCount: Int
    val elapsedSeconds: Int
    /**
     * Each state returns a copy of itself with elapsedSeconds set, so the timer never touches the
     * move count.
     */
    fun timed(seconds: Int): GameState
}

enum class DrawMode(val count: Int) { DRAW_ONE(1), DRAW_THREE(3) }

/** Klondike's redeals (waste back into stock) for each level; CHALLENGE and HARD are one level. */
enum class KlondikeDifficulty(val redeals: Int) { RELAXED(Int.MAX_VALUE), REGULAR(2), CHALLENGE(0), HARD(0) }

/** The one config the view model reads; [redeals], when set, overrides the difficulty's. */
data class GameConfig(
    val drawMode: DrawMode = DrawMode.DRAW_ONE,
    val difficulty: KlondikeDifficulty = KlondikeDifficulty.REGULAR,
    val isRegular: Boolean = true,
    val suits: Int = 4,
    val redeals: Int? = null,
)

typealias GameSettings = GameConfig

fun KlondikeConfig(drawMode: DrawMode, difficulty: KlondikeDifficulty) = GameConfig(drawMode, difficulty)
fun FreeCellConfig(isRegular: Boolean) = GameConfig(isRegular = isRegular)
fun SpiderConfig(suits: Int) = GameConfig(suits = suits)
fun PyramidConfig() = GameConfig()
/**
 * Any drawCount other than 3 maps to DRAW_ONE, and the given redeals override the REGULAR
 * difficulty left at its default.
 */
fun GameSettings(drawCount: Int, redeals: Int, isRegular: Boolean, suits: Int) = GameConfig(
    if (drawCount == DrawMode.DRAW_THREE.count) DrawMode.DRAW_THREE else DrawMode.DRAW_ONE, isRegular = isRegular, suits = suits, redeals = redeals,
)

/** rank 1 (ace) to 13 (king); suit 0 spades, 1 hearts, 2 diamonds, 3 clubs. */
data class Card(val rank: Int, val suit: Int) {
    val isRed get() = suit == 1 || suit == 2
    // Rank indexes the label list and suit indexes the symbol string, so Card(12, 1) prints Q♥; a
    // rank outside 1..13 or a suit outside 0..3 throws.
    override fun toString() = listOf("A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K")[rank - 1] + "♠♥♦♣"[suit]
}

/**
 * The last element of each list is the topmost card.
 */
data class TableauPile(val faceDown: List<Card>, val faceUp: List<Card>) {
    /** Turns the top face-down card up once no face-up card covers it. */
    fun flipped() = if (faceUp.isEmpty() && faceDown.isNotEmpty()) TableauPile(faceDown.dropLast(1), faceDown.takeLast(1)) else this
}

/**
 * Each game keeps its own slot, so switching gameMode keeps the other games' progress; history
 * holds earlier UI states.
 */
data class SolitaireUiState(
    val gameMode: GameMode = GameMode.KLONDIKE,
    val klondike: KlondikeState? = null,
    val spider: SpiderState? = null,
    val freeCell: FreeCellState? = null,
    val pyramid: PyramidState? = null,
    val history: List<SolitaireUiState> = emptyList(),
) {
    val current: GameState? get() = when (gameMode) {
        GameMode.KLONDIKE -> klondike
        GameMode.SPIDER -> spider
        GameMode.FREECELL -> freeCell
        GameMode.PYRAMID -> pyramid
    }

    /**
     * with replaces only the slot that matches the state's type and leaves gameMode unchanged.
     */
    fun with(game: GameState) = when (game) {
        is KlondikeState -> copy(klondike = game)
        is SpiderState -> copy(spider = game)
        is FreeCellState -> copy(freeCell = game)
        is PyramidState -> copy(pyramid = game)
    }
}

/** A pile id as the boards name it: "tableau_3", "tableau_3_5" (from its sixth face-up card), "foundation_0", "freecell_1", "waste". */
class PileRef(id: String) {
    /**
     * "tableau_3_5" gives kind tableau, index 3 and from 5; "waste" gives index 0 and from null,
     * and a missing or non-numeric index also becomes 0.
     */
    private val parts = id.split("_")
    val kind = parts[0]
    val index = parts.getOrNull(1)?.toIntOrNull() ?: 0
    val from = parts.getOrNull(2)?.toIntOrNull()

    /** The cards of [column] that this id picks up: from its face-up card [from], else the top one. */
    fun pickFrom(column: List<Card>) = column.drop(from ?: (column.size - 1))
}

/**
 * Card i has rank i % 13 + 1 and suit i / 13 % suits. With suits 2 the four blocks go to suits 0,
 * 1, 0, 1, and copies 2 makes 104 cards.
 */
fun deck(suits: Int = 4, copies: Int = 1) = List(copies) { (0 until 52).map { Card(it % 13 + 1, it / 13 % suits) } }.flatten()

/**
 * An empty foundation takes only an ace; otherwise it takes the next rank of the top card's suit.
 */
fun fitsFoundation(card: Card, pile: List<Card>) =
    if (pile.isEmpty()) card.rank == 1 else pile.last().suit == card.suit && pile.last().rank + 1 == card.rank

/** Each card one lower than the one under it, in the other colour. */
fun isAlternatingRun(cards: List<Card>) = cards.zipWithNext().all { (a, b) -> a.rank == b.rank + 1 && a.isRed != b.isRed }

/** Each card one lower than the one under it, of the same suit. */
fun isSuitRun(cards: List<Card>) = cards.zipWithNext().all { (a, b) -> a.rank == b.rank + 1 && a.suit == b.suit }

/** [foundations] with [cards] played onto the one at [index], or null unless that takes them: one card, the next of its suit. */
fun playOntoFoundation(foundations: List<List<Card>>, index: Int, cards: List<Card>) = foundations.getOrNull(index)
    ?.takeIf { cards.size == 1 && fitsFoundation(cards[0], it) }?.let { foundations.replace(index, it + cards) }

/** Places [run] onto [pile] by the alternating-colour rule: an empty pile takes what [emptyTakes] allows. */
fun fitsAlternating(run: List<Card>, pile: List<Card>, emptyTakes: (Card) -> Boolean) =
    isAlternatingRun(run) && pile.lastOrNull().let { if (it == null) emptyTakes(run.first()) else isAlternatingRun(listOf(it, run.first())) }

/**
 * Edits a mutable copy, so the receiver is unchanged; an index out of range throws.
 */
fun <T> List<T>.replace(index: Int, value: T) = toMutableList().also { it[index] = value }

/** True when [from] and [to] name two different piles. */
fun differentPiles(from: String, to: String) = PileRef(from).let { s -> PileRef(to).let { s.kind != it.kind || s.index != it.index } }
