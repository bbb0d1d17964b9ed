/*
 * Builds the pre-game settings panel for one solitaire mode, showing only the controls that mode
 * uses. Each control is bound to a caller-owned MutableState, and a start button packs all four
 * values into GameSettings for onStart. Because the states live outside this class, choices
 * survive recomposition and can carry over between modes.
 */
package com.calrivik.games.solitaire

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.calrivik.games.solitaire.data.GameMode
import com.calrivik.games.solitaire.data.GameSettings
import com.calrivik.library.ui.Button
import com.calrivik.library.ui.SingleChoiceSegmentedButtonRow

/**
 * The four states are read and written here but owned by the caller; each control writes its
 * choice back, which recomposes the panel with the new selection.
 */
class ModeSelectionContent(
    val mode: GameMode,
    val onStart: (GameSettings) -> Unit,
    val drawCountState: MutableState<Int>,
    val redealsState: MutableState<Int>,
    val suitCountState: MutableState<Int>,
    val difficultyState: MutableState<Boolean>,
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            when (mode) {
                GameMode.KLONDIKE -> {
                    SingleChoiceSegmentedButtonRow {
                        // Draw count and redeal choices are limited to the KlondikeSettings option
                        // lists, with the current value shown among them.
                        CountRow(
                            stringResource(R.string.setting_draw_count),
                            drawCountState.value,
                            KlondikeSettings.DRAW_COUNT_OPTIONS,
                        ) { drawCountState.value = it }
                    }
                    SingleChoiceSegmentedButtonRow {
                        CountRow(
                            stringResource(R.string.setting_redeals),
                            redealsState.value,
                            KlondikeSettings.REDEAL_OPTIONS,
                        ) { redealsState.value = it }
                    }
                }

                GameMode.SPIDER -> {
                    SingleChoiceSegmentedButtonRow {
                        // Suit count choices come from SpiderSettings.
                        CountRow(
                            stringResource(R.string.setting_suit_count),
                            suitCountState.value,
                            SpiderSettings.SUIT_COUNT_OPTIONS,
                        ) { suitCountState.value = it }
                    }
                }

                // FreeCell has no settings here, so only the start button is shown.
                GameMode.FREECELL -> Unit

                GameMode.PYRAMID -> {
                    // Difficulty is a Boolean state written by the row's callback.
                    DifficultyRow(
                        difficultyState.value,
                        { difficultyState.value = it },
                    )
                }
            }
            // All four values are sent whatever the mode, so settings a mode hides keep their last
            // values; GameSettings takes them positionally as draw count, redeals, difficulty,
            // suit count.
            Button(
                onClick = {
                    onStart(
                        GameSettings(
                            drawCountState.value,
                            redealsState.value,
                            difficultyState.value,
                            suitCountState.value,
                        )
                    )
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text(stringResource(R.string.setting_start), fontSize = 18.sp) }
        }
    }
}
