package com.calrivik.games.solitaire

import androidx.compose.runtime.State
import com.calrivik.games.solitaire.data.GameConfig
import com.calrivik.games.solitaire.data.GameMode
import com.calrivik.games.solitaire.data.SolitaireUiState
import com.calrivik.games.solitaire.util.SolitaireViewModel
import kotlinx.coroutines.CoroutineScope

// classId selects which of the merged coroutine bodies runs.
class GameScreenCoroutine private constructor(
    private val classId: Byte,
    private val mode: Any?,
    private val viewModel: Any,
    private val uiState: Any
) {
    /**
     * Id 0 switches the game mode; mode must be a GameMode.
     */
    constructor(mode: GameMode, viewModel: SolitaireViewModel, uiState: State<SolitaireUiState>) :
        this(0, mode, viewModel, uiState)

    @Suppress("UNCHECKED_CAST")
    fun run(coroutineScope: CoroutineScope): Any {
        when (classId.toInt()) {
            0 -> {
                // Switch the view model to the requested mode if it shows a different one.
                val gameMode = ((uiState as State<*>).value as SolitaireUiState).gameMode
                // A mode that is already shown is left alone, so its game in progress survives;
                // switching starts from a default GameConfig.
                if (gameMode != mode) {
                    (viewModel as SolitaireViewModel).selectMode(mode as GameMode, GameConfig())
                }
                // Returning Unit gives both branches a common Any result.
                return Unit
            }
        }
        return Unit
    }
}
