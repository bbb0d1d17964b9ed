/*
 * Checks each game's deal and rules by loading hand-built positions into a view model built
 * directly on the Robolectric application. Each test then taps, drags or deals through the model's
 * public calls. Card takes rank then suit, with the suit numbering in the class comment. Tests
 * assert the resulting state, move count and history. The clock is advanced by idling the main
 * looper, where viewModelScope's ticking coroutine runs.
 */
package com.calrivik.games.solitaire

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntSize
import androidx.test.core.app.ApplicationProvider
import com.calrivik.games.solitaire.data.Card
import com.calrivik.games.solitaire.data.DrawMode
import com.calrivik.games.solitaire.data.FreeCellConfig
import com.calrivik.games.solitaire.data.FreeCellState
import com.calrivik.games.solitaire.data.GameConfig
import com.calrivik.games.solitaire.data.GameMode
import com.calrivik.games.solitaire.data.GameSettings
import com.calrivik.games.solitaire.data.GameState
import com.calrivik.games.solitaire.data.KlondikeConfig
import com.calrivik.games.solitaire.data.KlondikeDifficulty
import com.calrivik.games.solitaire.data.KlondikeState
import com.calrivik.games.solitaire.data.PyramidConfig
import com.calrivik.games.solitaire.data.PyramidState
import com.calrivik.games.solitaire.data.SolitaireUiState
import com.calrivik.games.solitaire.data.SpiderConfig
import com.calrivik.games.solitaire.data.SpiderState
import com.calrivik.games.solitaire.data.TableauPile
import com.calrivik.games.solitaire.data.newFreeCell
import com.calrivik.games.solitaire.data.newKlondike
import com.calrivik.games.solitaire.data.newPyramid
import com.calrivik.games.solitaire.data.newSpider
import com.calrivik.games.solitaire.util.SolitaireViewModel
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The four games' rules, played through the view model. Suits: 0 ♠, 1 ♥, 2 ♦, 3 ♣. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val model = SolitaireViewModel(ApplicationProvider.getApplicationContext())
    private val state get() = model.uiState.value

    private fun load(mode: GameMode, game: GameState) {
        // Skips selectMode, so the position starts with no history and counts no game played, and
        // restart would not return to it.
        model.state.value = SolitaireUiState(mode).with(game)
    }

    private fun up(vararg cards: Card) = TableauPile(emptyList(), cards.toList())

    private fun taps(vararg piles: String) = piles.forEach(model::onTapCard)

    @Test
    fun dealsFollowTheConfig() {
        val klondike = newKlondike(KlondikeConfig(DrawMode.DRAW_THREE, KlondikeDifficulty.RELAXED))
        // Column i holds i+1 cards, 28 in all, leaving 24 of 52 in the stock.
        assertEquals((1..7).toList(), klondike.tableauPiles.map { it.faceDown.size + it.faceUp.size })
        assertTrue(klondike.tableauPiles.all { it.faceUp.size == 1 })
        // Relaxed play stands for unlimited redeals with Int.MAX_VALUE.
        assertEquals(listOf(24, 3, Int.MAX_VALUE), listOf(klondike.stock.size, klondike.drawCount, klondike.redealsLeft))
        assertEquals(listOf(2, 0, 0, 3), listOf(KlondikeDifficulty.REGULAR, KlondikeDifficulty.CHALLENGE, KlondikeDifficulty.HARD).map {
            newKlondike(KlondikeConfig(DrawMode.DRAW_ONE, it)).redealsLeft
        } + newKlondike(GameSettings(1, 3, true, 4)).redealsLeft)
        val spider = newSpider(SpiderConfig(3))
        // 54 on the table and 50 in the stock make 104 cards, two full packs.
        assertEquals(listOf(54, 50), listOf(spider.tableauPiles.sumOf { it.faceDown.size + it.faceUp.size }, spider.stock.size))
        assertEquals(3, (spider.stock + spider.tableauPiles.flatMap { it.faceDown + it.faceUp }).map { it.suit }.distinct().size)
        assertEquals(listOf(4, 2), listOf(true, false).map { newFreeCell(FreeCellConfig(it)).freeCells.size })
        assertEquals(52, newFreeCell(GameConfig()).tableau.flatten().toSet().size)
        assertEquals(listOf(2, 0), listOf(PyramidConfig(), GameSettings(1, 0, false, 4)).map { newPyramid(it).redealsLeft })
    }

    @Test
    fun klondikeTapAndDragMovesBuildDownInAlternatingColours() {
        // Column 0 holds 8♣ over a face-down 2♠, column 1 holds 9♥, and the waste holds 7♥. Taps
        // put 7♥ on 8♣. A drag whose middle lands at (4, 4) inside the 10 by 10 target then
        // carries both onto 9♥. That turns 2♠ up: two moves, two undo entries.
        load(GameMode.KLONDIKE, KlondikeState(listOf(TableauPile(listOf(Card(2, 0)), listOf(Card(8, 3))), up(Card(9, 1))), emptyList(), listOf(Card(7, 1))))
        taps("waste", "tableau_0")
        model.registerDropTarget("tableau_1", Rect(0f, 0f, 10f, 10f))
        model.startDrag("tableau_0_0", Offset(2f, 2f), IntSize(4, 4))
        model.endDrag()
        val klondike = state.klondike!!
        assertEquals(listOf(Card(9, 1), Card(8, 3), Card(7, 1)), klondike.tableauPiles[1].faceUp)
        assertEquals(listOf(Card(2, 0)), klondike.tableauPiles[0].faceUp)
        assertEquals(listOf(2, 2), listOf(klondike.moveCount, state.history.size))
    }

    @Test
    fun spiderTakesAFullRunOfOneSuitOffTheTable() {
        // Column 0 holds K♠ down to 2♠ over a face-down 5♥. Adding A♠ from column 1 completes the
        // run, which leaves the table, counts one completed and turns 5♥ up.
        val piles = listOf(TableauPile(listOf(Card(5, 1)), (13 downTo 2).map { Card(it, 0) }), up(Card(1, 0))) + List(8) { up(Card(3, 1)) }
        load(GameMode.SPIDER, SpiderState(piles, emptyList()))
        taps("tableau_1", "tableau_0")
        val spider = state.spider!!
        assertEquals(1, spider.completed)
        assertEquals(listOf(Card(5, 1)), spider.tableauPiles[0].faceUp)
        assertTrue(spider.tableauPiles[1].faceUp.isEmpty())
    }

    @Test
    fun freeCellMovesAsManyCardsAsTheFreeCellsAllowAndSendsCardsHome() {
        val columns = listOf(listOf(Card(9, 3), Card(8, 1), Card(7, 0)), listOf(Card(10, 2))) + List(6) { listOf(Card(2, 1)) }
        // With two of four free cells empty and no empty column, three cards may move, so 9♣ 8♥ 7♠
        // goes onto 10♦. Two taps on free cell 0 then send its A♦ to the first foundation.
        load(GameMode.FREECELL, FreeCellState(columns, listOf(Card(1, 2), Card(13, 1), null, null)))
        taps("tableau_0_0", "tableau_1", "freecell_0", "freecell_0")
        val freeCell = state.freeCell!!
        assertEquals(listOf(Card(10, 2), Card(9, 3), Card(8, 1), Card(7, 0)), freeCell.tableau[1])
        assertEquals(listOf(Card(1, 2)), freeCell.foundations[0])
        assertEquals(null, freeCell.freeCells[0])
    }

    @Test
    fun pyramidPairsThirteensWithTheWasteAndWins() {
        // Only slots 0 to 2 hold cards: K♠, Q♥ and 7♣. The stock deals 6♥ first, then A♦.
        val pyramid = MutableList<Card?>(28) { null }.apply { this[0] = Card(13, 0); this[1] = Card(12, 1); this[2] = Card(7, 3) }
        load(GameMode.PYRAMID, PyramidState(pyramid, listOf(Card(1, 2), Card(6, 1))))
        model.pyramidTapCard("pyramid_0")
        // The tap on the king is refused, so no move is counted.
        assertEquals(0, state.pyramid!!.moveCount)
        model.pyramidDealStock()
        listOf("waste", "pyramid_2").forEach(model::pyramidTapCard)
        model.pyramidDealStock()
        // 6♥ with 7♣ and Q♥ with A♦ each make 13, and K♠ goes alone. Two deals, two pairs and the
        // king make five moves, and the win records the stat and the achievement.
        listOf("pyramid_1", "waste", "pyramid_0").forEach(model::pyramidTapCard)
        assertTrue(state.pyramid!!.isWon)
        assertEquals(5, state.pyramid!!.moveCount)
        assertEquals(1, model.statsRepository.getModeStats(GameMode.PYRAMID).won)
        assertEquals("Pyramid", model.achievementsManager.newAchievement.value)
    }

    @Test
    fun refusedMovesChangeNothing() {
        // Klondike: red on red, a non-king into an empty column, then one redeal and no more
        load(GameMode.KLONDIKE, KlondikeState(listOf(up(Card(8, 2)), up()), emptyList(), listOf(Card(7, 1)), redealsLeft = 1))
        val klondike = state
        // Both tap pairs are refused and undo finds no history, so the state equals the one
        // loaded.
        taps("waste", "tableau_0", "waste", "tableau_1")
        model.undo()
        assertEquals(klondike, state)
        repeat(3) { model.drawFromStock() }
        // With the stock empty, the first draw spends the one redeal, the second turns 7♥ over,
        // and the third is refused, leaving two moves.
        assertEquals(listOf(2, 0), listOf(state.klondike!!.moveCount, state.klondike!!.redealsLeft))
        assertEquals(listOf(Card(7, 1)), state.klondike!!.waste)
        // Spider: no deal while a column is empty, and a run of two suits does not move
        load(GameMode.SPIDER, SpiderState(listOf(up(Card(9, 0), Card(8, 1)), up(), up(Card(10, 0))) + List(7) { up(Card(4, 0)) }, List(10) { Card(1, 0) }))
        val spider = state
        // Column 1 is the empty one; the taps then offer the mixed run 9♠ 8♥ to 10♠.
        model.dealSpiderStock()
        taps("tableau_0_0", "tableau_2")
        assertEquals(spider, state)
        // FreeCell: one free cell and no empty column carry two cards, not three; a held free cell takes none
        val columns = listOf(listOf(Card(9, 3), Card(8, 1), Card(7, 0)), listOf(Card(10, 2))) + List(6) { listOf(Card(2, 1)) }
        load(GameMode.FREECELL, FreeCellState(columns, listOf(Card(13, 0), Card(13, 1), Card(13, 2), null)))
        val freeCell = state
        // Column 0's three cards need two free cells but only one is empty, and free cell 0
        // already holds K♠.
        taps("tableau_0_0", "tableau_1", "tableau_2", "freecell_0")
        assertEquals(freeCell, state)
    }

    @Test
    fun theClockTicksWhileAGameIsOnAndRestartReplaysTheDeal() {
        model.selectMode(GameMode.KLONDIKE, GameConfig())
        val dealt = state
        model.drawFromStock()
        // Three idle seconds give three ticks of the clock.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(3, state.klondike!!.elapsedSeconds)
        model.undo()
        // Undo restores the deal but keeps the three seconds.
        assertEquals(dealt.klondike!!.copy(elapsedSeconds = 3), state.klondike)
        model.restart()
        assertEquals(dealt, state)
        // selectMode and restart each count a game played.
        assertEquals(2, model.statsRepository.getModeStats(GameMode.KLONDIKE).played)
        model.reset()
        assertFalse(model.hasActiveGame())
        // reset empties the game and the stats, so played reads 0 again.
        assertEquals(0, model.statsRepository.getModeStats(GameMode.KLONDIKE).played)
    }
}
