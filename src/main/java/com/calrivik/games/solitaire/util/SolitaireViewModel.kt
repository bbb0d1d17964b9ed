/*
 * Holds the game for the screens as a StateFlow of SolitaireUiState, and every rule goes through
 * play, which ignores null results, keeps undo snapshots and records wins. selectMode builds a
 * deal and restart copies it into the state, so restart always replays the first layout and counts
 * a game played. Taps and drags both end in move, which hands the pile ids to the current game's
 * own move. A pending tap lives in picked and a drag in drag, and starting either clears the pick.
 * A coroutine ticks the clock once a second until the game is won.
 */
package com.calrivik.games.solitaire.util

import android.app.Application
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntSize
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.calrivik.games.solitaire.data.FreeCellState
import com.calrivik.games.solitaire.data.GameConfig
import com.calrivik.games.solitaire.data.GameMode
import com.calrivik.games.solitaire.data.GameState
import com.calrivik.games.solitaire.data.KlondikeState
import com.calrivik.games.solitaire.data.SolitaireUiState
import com.calrivik.games.solitaire.data.SpiderState
import com.calrivik.games.solitaire.data.differentPiles
import com.calrivik.games.solitaire.data.newFreeCell
import com.calrivik.games.solitaire.data.newKlondike
import com.calrivik.games.solitaire.data.newPyramid
import com.calrivik.games.solitaire.data.newSpider
import com.calrivik.library.util.AchievementsManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SolitaireViewModel(application: Application) : AndroidViewModel(application), SolitaireActions {
    /**
     * Internal so tests can load a position directly; such writes skip play, so they add no
     * history and record no stats.
     */
    internal val state = MutableStateFlow(SolitaireUiState())
    val uiState: StateFlow<SolitaireUiState> = state
    val statsRepository = StatsRepository(application)
    val achievementsManager = AchievementsManager(application, GameMode.entries.map { it.achievement })

    /** The deal as it was first laid out, which restart replays. */
    private var deal = SolitaireUiState()
    /**
     * Kept so startNewGame can deal another game with the last chosen settings.
     */
    private var config = GameConfig()
    /** The pile picked by a first tap, waiting for the second. */
    private var picked: String? = null
    /**
     * A second registration of an id replaces its bounds but keeps its place in the map's
     * insertion order, the order endDrag searches.
     */
    private val dropTargets = mutableMapOf<String, Rect>()
    private val drag = MutableStateFlow<DragInfo?>(null)
    override val dragInfo: StateFlow<DragInfo?> = drag

    init {
        viewModelScope.launch {
            while (true) {
                delay(1000)
                // Each tick adds one second to the current game unless it is won or there is none,
                // in which case the state is returned unchanged. The loop ends when viewModelScope
                // is cancelled.
                state.update { s -> s.current?.takeIf { !it.isWon }?.let { s.with(it.timed(it.elapsedSeconds + 1)) } ?: s }
            }
        }
    }

    fun startNewGame(mode: GameMode) = selectMode(mode, config)

    /** Deals a new game of [mode] with [config]. */
    fun selectMode(mode: GameMode, config: GameConfig) {
        this.config = config
        deal = SolitaireUiState(mode).with(
            when (mode) {
                GameMode.KLONDIKE -> newKlondike(config)
                GameMode.SPIDER -> newSpider(config)
                GameMode.FREECELL -> newFreeCell(config)
                GameMode.PYRAMID -> newPyramid(config)
            }
        )
        restart()
    }

    override fun restart() {
        clearMove()
        state.value = deal
        // Every restart counts a new game played: a deal followed by one restart makes played 2.
        statsRepository.recordPlayed(deal.gameMode)
    }

    fun hasActiveGame() = state.value.current?.isWon == false

    fun clearMove() {
        picked = null
        drag.value = null
    }

    /** Clears the game in progress and the stats. */
    fun reset() {
        clearMove()
        deal = SolitaireUiState()
        state.value = deal
        statsRepository.clear()
    }

    /** Applies a rule to the game in play; a counted move goes into the history, a win into stats and achievements. */
    private fun play(rule: (SolitaireUiState) -> GameState?): Boolean {
        val s = state.value
        val before = s.current ?: return false
        val after = rule(s) ?: return false
        // Only a rule that changes moveCount pushes an undo snapshot, and the snapshot's own
        // history is emptied so snapshots never nest. A rule that returns null leaves the state as
        // it was.
        val history = if (after.moveCount != before.moveCount) s.history + s.copy(history = emptyList()) else s.history
        state.value = s.with(after).copy(history = history)
        // Stats and the achievement are recorded only on the move that turns the game won, not
        // again while it stays won.
        if (after.isWon && !before.isWon) {
            statsRepository.recordWon(s.gameMode)
            achievementsManager.unlock(s.gameMode.achievement)
        }
        return true
    }

    override fun undo() {
        val s = state.value
        val previous = s.history.lastOrNull() ?: return
        // The snapshot comes back but the current elapsed time is carried over, so undo never
        // winds the clock back. Snapshots are pushed only by play after it found a current game,
        // so current is present here.
        state.value = previous.with(previous.current!!.timed(s.current?.elapsedSeconds ?: 0)).copy(history = s.history.dropLast(1))
    }

    override fun klondikeAutoComplete() { play { it.klondike?.autoComplete() } }

    override fun drawFromStock() { play { it.klondike?.draw() } }

    override fun dealSpiderStock() { play { it.spider?.deal() } }

    override fun pyramidDealStock() { play { it.pyramid?.deal() } }

    override fun pyramidTapCard(id: String) { play { it.pyramid?.tap(id) } }

    /**
     * Null for Pyramid or no game, so such piles can be neither picked nor dragged.
     */
    private fun cardsAt(id: String) = when (val game = state.value.current) {
        is KlondikeState -> game.cardsAt(id)
        is SpiderState -> game.cardsAt(id)
        is FreeCellState -> game.cardsAt(id)
        else -> null
    }

    private fun move(from: String, to: String) = play { s ->
        when (val game = s.current) {
            is KlondikeState -> game.move(from, to)
            is SpiderState -> game.move(from, to)
            is FreeCellState -> game.move(from, to)
            else -> null
        }
    }

    /** The first tap picks a pile, the second moves there; a second tap on the same pile sends its card home. */
    override fun onTapCard(pileId: String) {
        val from = picked
        picked = null
        when {
            // The pile is kept as picked only when the game gives a stack for it.
            from == null -> picked = pileId.takeIf { cardsAt(it) != null }
            // A second tap on a different pile moves there. A second tap on the same pile tries
            // foundations 0 to 3 in turn and stops at the first that accepts the card. picked is
            // already cleared, so a refused move leaves nothing picked.
            differentPiles(from, pileId) -> move(from, pileId)
            else -> (0..3).firstOrNull { move(from, "foundation_$it") }
        }
    }

    override fun startDrag(pileId: String, offset: Offset, size: IntSize) {
        picked = null
        // Null when the pile gives no stack, so no drag starts.
        drag.value = cardsAt(pileId)?.let { DragInfo(pileId, it, offset, size) }
    }

    override fun updateDrag(offset: Offset) = drag.update { it?.copy(offset = offset) }

    /** Drops where the middle of the dragged card is. */
    override fun endDrag() {
        // Example: a card at offset (2, 2) with size 4 by 4 drops at (4, 4).
        drag.value?.let { endDrag(it.offset + Offset(it.size.width / 2f, it.size.height / 2f)) }
    }

    override fun endDrag(position: Offset) {
        val info = drag.value ?: return
        // Cleared before the move, so the drag ends even when no target takes it.
        drag.value = null
        // The first registered target that contains the point and is a different pile gets the
        // move; a refused move changes nothing.
        dropTargets.entries.firstOrNull { it.value.contains(position) && differentPiles(info.pileId, it.key) }?.let { move(info.pileId, it.key) }
    }

    override fun registerDropTarget(targetId: String, bounds: Rect) {
        dropTargets[targetId] = bounds
    }
}
