/*
 * Drives the whole app under Robolectric from MainActivity, finding nodes by text, content
 * description or clickable order and checking both the screen and the view model's state. Helpers
 * pick a game through Home's dialog and press system back on the UI thread. Another helper forces
 * a win by writing a solved Klondike layout straight into the model's state. Each test gets a
 * fresh activity and, through the first rule, a fresh view model factory.
 */
package com.calrivik.games.solitaire

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.calrivik.games.solitaire.data.Card
import com.calrivik.games.solitaire.data.SolitaireUiState
import com.calrivik.games.solitaire.data.TableauPile
import com.calrivik.games.solitaire.util.SolitaireViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app as a user runs it, from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    /** Lifecycle's factory keeps the first Application in a static field, which Robolectric does not reset between tests. */
    @get:Rule(order = 0)
    val freshFactory = object : ExternalResource() {
        // The field is static, so set takes null as its receiver; once it is null, the factory is
        // built again with this test's Application.
        override fun before() = ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").run {
            isAccessible = true
            set(null, null)
        }
    }

    /**
     * Ordered after freshFactory so the factory is cleared before the activity starts.
     */
    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Returns the instance held in the activity's ViewModelStore, creating it if absent, so
     * repeated reads reach one model.
     */
    private val model get() = ViewModelProvider(rule.activity)[SolitaireViewModel::class.java]
    private val state get() = model.uiState.value

    /**
     * Matches the whole text on a clickable node; onNode fails if none or several match.
     */
    private fun click(text: String) = rule.onNode(hasText(text) and hasClickAction()).performClick()

    private fun back() {
        // Lets pending recomposition settle first; the dispatcher is then called on the UI thread.
        rule.waitForIdle()
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
    }

    /**
     * Matched as a substring, so a longer status line that contains it passes.
     */
    private fun moves(count: Int) = rule.onNodeWithText("$count moves", substring = true).assertIsDisplayed()

    /** The game screen's first button: the action bar's undo. */
    private val undo get() = rule.onAllNodes(hasClickAction())[0]

    /** The win overlay's two buttons: replay the deal, then go home. */
    private fun overlayButton(index: Int) = rule.onAllNodes(hasClickAction() and hasParent(hasAnyChild(hasText("Congratulations!"))))[index]

    /** Home's New Game: picks [mode], then the [options] its settings show (the first of each label), then Start. */
    private fun newGame(mode: String, vararg options: String): SolitaireUiState {
        click("New Game")
        click(mode)
        // Index 0 takes the first clickable node with that exact label when several share it.
        options.forEach { rule.onAllNodes(hasText(it) and hasClickAction())[0].performClick() }
        click("Start")
        return state
    }

    /** Lays the Klondike in play out with every card face up, then auto-completes it. */
    private fun winKlondike() {
        // Columns 0 to 3 each hold king down to ace of one suit, all face up, and columns 4 to 6
        // are empty. With stock and waste emptied next, auto-complete has only foundation moves
        // left.
        val suits = List(7) { i -> TableauPile(emptyList(), if (i < 4) (13 downTo 1).map { Card(it, i) } else emptyList()) }
        // Written to the model's state directly, so the solved layout adds no history entry and
        // counts no move.
        model.state.value = state.with(state.klondike!!.copy(tableauPiles = suits, stock = emptyList(), waste = emptyList()))
        click("Auto Complete")
    }

    @Test
    fun homeShowsHeadingAndNewGame() {
        rule.onNodeWithText("Select a Game").assertIsDisplayed()
        rule.onNodeWithText("New Game").assertIsDisplayed()
    }

    @Test
    fun newGameStartsEachModeWithTheChosenSettings() {
        val klondike = newGame("Klondike", "3").klondike!!
        assertEquals(3, klondike.drawCount)
        rule.onNodeWithText(klondike.tableauPiles[6].faceUp[0].toString()).assertIsDisplayed()
        back()
        val spider = newGame("Spider", "2").spider!!
        // Counts the distinct suits across every card dealt, stock and tableau alike.
        assertEquals(2, (spider.stock + spider.tableauPiles.flatMap { it.faceDown + it.faceUp }).map { it.suit }.distinct().size)
        back()
        assertEquals(4, newGame("FreeCell").freeCell!!.freeCells.size)
        back()
        assertEquals(0, newGame("Pyramid", "Challenge").pyramid!!.redealsLeft)
        rule.onNodeWithText("Pyramid").assertIsDisplayed()
    }

    @Test
    fun eachBoardShowsItsCardsAndChangesOnAStockTapOrMove() {
        // The stock's last card is the one the tap turns over.
        val top = newGame("Klondike").klondike!!.stock.last()
        rule.onNodeWithContentDescription("Stock").performClick()
        rule.onNodeWithText(top.toString()).assertIsDisplayed()
        back()
        newGame("Spider")
        rule.onNodeWithText("5 deals left", substring = true).assertIsDisplayed()
        rule.onNodeWithContentDescription("Stock").performClick()
        rule.onNodeWithText("4 deals left", substring = true).assertIsDisplayed()
        back()
        val card = newGame("FreeCell").freeCell!!.tableau[0].last()
        rule.onNodeWithText(card.toString()).performClick()
        rule.onAllNodes(hasClickAction())[2].performClick() // the first free cell, after undo and restart
        assertEquals(card, state.freeCell!!.freeCells[0])
        moves(1)
        back()
        val waste = newGame("Pyramid").pyramid!!.stock.last()
        rule.onNodeWithContentDescription("Stock").performClick()
        rule.onNodeWithText(waste.toString()).assertIsDisplayed()
    }

    @Test
    fun resumeGameReturnsToTheSameGame() {
        newGame("Klondike")
        rule.onNodeWithContentDescription("Stock").performClick()
        val played = state.klondike
        back()
        click("Resume Game")
        // Resume shows the same game without dealing again, so the drawn card and the one move
        // remain.
        assertEquals(played, state.klondike)
        moves(1)
    }

    @Test
    fun undoIsEnabledAfterAMoveAndTakesItBack() {
        val dealt = newGame("Klondike").klondike!!
        undo.assertIsNotEnabled()
        rule.onNodeWithContentDescription("Stock").performClick()
        undo.assertIsEnabled().performClick()
        assertEquals(dealt.stock, state.klondike!!.stock)
        moves(0)
    }

    @Test
    fun aWonGameShowsTheOverlayWhoseButtonsReplayTheDealAndGoHome() {
        val dealt = newGame("Klondike").klondike!!
        winKlondike()
        rule.onNodeWithText("Congratulations!").assertIsDisplayed()
        overlayButton(0).performClick()
        assertEquals(dealt.tableauPiles, state.klondike!!.tableauPiles)
        rule.onNodeWithText("Congratulations!").assertDoesNotExist()
        winKlondike()
        overlayButton(1).performClick()
        rule.onNodeWithText("Select a Game").assertIsDisplayed()
        // Two wins. The first game counts as played at Start and the replay counts again through
        // restart, so played is 2.
        rule.onNodeWithText("Won 2 of 2").assertIsDisplayed()
    }

    @Test
    fun gameCenterOpensAndItsBackReturns() {
        click("Achievements & Leaderboards")
        rule.onNodeWithText("Klondike: Locked").assertIsDisplayed()
        click("Back")
        rule.onNodeWithText("Select a Game").assertIsDisplayed()
    }

    @Test
    fun aWinShowsTheGameButtonWhoseDialogStartsThatGame() {
        // Before any win, Home has no clickable Klondike button.
        rule.onNode(hasText("Klondike") and hasClickAction()).assertDoesNotExist()
        newGame("Klondike")
        winKlondike()
        back()
        click("Klondike")
        rule.onAllNodes(hasText("Challenge") and hasClickAction())[1].performClick()
        click("Start")
        assertEquals(3, state.klondike!!.drawCount)
        moves(0)
    }

    @Test
    fun backupResetRestoreBringsTheStatsBack() {
        newGame("Spider")
        back()
        rule.onNodeWithText("Won 0 of 1").assertIsDisplayed()
        // Every node with text contains the empty string, so the negation keeps only clickable
        // nodes without text.
        rule.onNode(hasClickAction() and !hasText("", substring = true)).performClick() // the settings icon, home's one button without text
        click("Back up")
        click("Reset")
        click("Reset all")
        rule.onNodeWithText("Won 0 of 1").assertDoesNotExist()
        rule.onNodeWithText("Resume Game").assertDoesNotExist()
        click("Restore")
        rule.onNodeWithText("Won 0 of 1").assertIsDisplayed()
    }

    @Test
    fun anUnlockedAchievementSurvivesANewViewModelAndNotifiesOnce() {
        newGame("Klondike")
        winKlondike()
        rule.onNodeWithText("Achievement unlocked: Klondike").performClick()
        rule.onNodeWithText("Achievement unlocked: Klondike").assertDoesNotExist()
        // A separately built view model still reports the unlock, so it is not held only in the
        // first model.
        assertTrue(SolitaireViewModel(rule.activity.application).achievementsManager.getIsAchievementUnlocked("Klondike"))
        overlayButton(0).performClick()
        winKlondike()
        rule.onNodeWithText("Congratulations!").assertIsDisplayed()
        // A second win of the same mode shows the overlay but no new unlock notice.
        rule.onNodeWithText("Achievement unlocked: Klondike").assertDoesNotExist()
    }

    @Test
    fun systemBackOnHomeFinishesTheActivity() {
        back()
        // Back on Home has nothing to return to, so the activity finishes.
        assertTrue(rule.activity.isFinishing)
    }
}
