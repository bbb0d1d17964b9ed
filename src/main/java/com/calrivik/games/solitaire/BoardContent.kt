/*
 * Renders the in-game screen for one mode as a Compose content lambda that takes scaffold padding.
 * A scrolling column shows the shared action bar and then the board that mode selects from the
 * state's per-mode field. A win overlay is layered over the column in the enclosing box. Buttons
 * only forward to actions or onNewGame and never change game state here.
 */
package com.calrivik.games.solitaire

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.calrivik.games.solitaire.data.GameMode
import com.calrivik.games.solitaire.data.SolitaireUiState
import com.calrivik.games.solitaire.ui.FreeCellBoard
import com.calrivik.games.solitaire.ui.GameActionBar
import com.calrivik.games.solitaire.ui.KlondikeBoard
import com.calrivik.games.solitaire.ui.PyramidBoard
import com.calrivik.games.solitaire.ui.SpiderBoard
import com.calrivik.games.solitaire.ui.WinOverlay
import com.calrivik.games.solitaire.util.SolitaireActions
import com.calrivik.library.ui.Button

/**
 * isWon, moves and time arrive separately from state; they drive the undo flag and the overlay,
 * while mode alone picks the board.
 */
class BoardContent(
    val isWon: Boolean,
    val moves: Int,
    val time: Int,
    val actions: SolitaireActions,
    val onNewGame: () -> Unit,
    val state: SolitaireUiState,
    val mode: GameMode,
) : @Composable ((PaddingValues) -> Unit) {
    @Composable
    override fun invoke(innerPadding: PaddingValues) {
        // The box lets the win overlay draw on top of the column instead of after it inside the
        // scroll.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Inner padding comes before the 8 dp margin and before scrolling, so the scaffold's
            // bars never cover the content and a tall board scrolls as one piece.
            Column(
                modifier = Modifier.fillMaxSize().padding(innerPadding)
                    .padding(horizontal = 8.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Cap the width of the playing area; the action bar stays full-width.
                val boardModifier = Modifier.align(Alignment.CenterHorizontally)
                    .widthIn(max = 640.dp).fillMaxWidth()
                // Undo is enabled only when history is non-empty and the game is not won, so after
                // a win it stays off even though moves remain recorded; restart runs
                // actions.restart before onNewGame.
                GameActionBar(
                    actions::undo,
                    { actions.restart(); onNewGame() },
                    canUndo = state.history.isNotEmpty() && !isWon,
                )
                when (mode) {
                    GameMode.KLONDIKE -> {
                        // A missing per-mode state makes return@Column leave the column lambda, so
                        // no board is drawn, but the box and win overlay still render.
                        val klondike = state.klondike ?: return@Column
                        KlondikeBoard(klondike, actions, boardModifier)
                        // For example, with every pile's faceDown list empty and isWon false, the
                        // button appears; all is also true when there are no piles.
                        val canAutoFinish = !klondike.isWon && klondike.tableauPiles.all { it.faceDown.isEmpty() }
                        if (canAutoFinish) {
                            Button(actions::klondikeAutoComplete, modifier = Modifier.align(Alignment.CenterHorizontally)) { Text(stringResource(R.string.solitaire_auto_complete)) }
                        }
                    }

                    GameMode.SPIDER -> {
                        val spider = state.spider ?: return@Column
                        SpiderBoard(spider, actions, boardModifier)
                    }

                    GameMode.FREECELL -> {
                        val freeCell = state.freeCell ?: return@Column
                        FreeCellBoard(freeCell, actions, boardModifier)
                    }

                    GameMode.PYRAMID -> {
                        val pyramid = state.pyramid ?: return@Column
                        PyramidBoard(pyramid, actions, boardModifier)
                    }
                }
            }

            // onNewGame replays the current deal through actions, while onStats hands control to
            // the caller.
            if (isWon) WinOverlay(time, moves, onNewGame = actions::restart, onStats = onNewGame)
        }
    }
}
