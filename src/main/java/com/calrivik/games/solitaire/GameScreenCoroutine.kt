package com.calrivik.games.solitaire

import androidx.compose.foundation.text.`CoreTextFieldKt$TextFieldCursorHandle$2$1$1$1`
import androidx.compose.foundation.text.TextDragObserver
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope
import com.calrivik.games.solitaire.data.GameConfig
import com.calrivik.games.solitaire.data.GameMode
import com.calrivik.games.solitaire.data.SolitaireUiState
import com.calrivik.games.solitaire.util.SolitaireViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// classId selects which of the merged coroutine bodies runs.
class GamesUtils private constructor(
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

    /**
     * Id 1 has no mode, and its scope and observer sit in the viewModel and uiState slots.
     */
    constructor(scope: PointerInputScope, observer: TextDragObserver) : this(1, null, scope, observer)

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
            else -> {
                val pointerScope = viewModel as PointerInputScope
                val observer = uiState as TextDragObserver
                // Bodies 1 and 2 run as concurrent children of the same scope, but only the second
                // Job is returned.
                coroutineScope.launch(
                    block = `CoreTextFieldKt$TextFieldCursorHandle$2$1$1$1`(pointerScope, observer, null, 1)
                        as suspend CoroutineScope.() -> Unit
                )
                return coroutineScope.launch(
                    block = `CoreTextFieldKt$TextFieldCursorHandle$2$1$1$1`(pointerScope, observer, null, 2)
                        as suspend CoroutineScope.() -> Unit
                )
            }
        }
    }
}
