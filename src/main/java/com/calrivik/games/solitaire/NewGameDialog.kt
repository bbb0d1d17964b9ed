/*
 * Builds the New Game dialog: a segmented row picks the game mode, and the remembered option
 * states go to ModeSelectionContent, whose start callback forwards the current mode and the chosen
 * settings to onStart. The dialog has no confirm button, so a game starts only through that
 * callback. Cancel or dismissal calls onCancel. The option lists and CountRow supply the choices
 * for those settings.
 */
package com.calrivik.games.solitaire

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import com.calrivik.games.solitaire.data.GameMode
import com.calrivik.games.solitaire.data.GameSettings

object KlondikeSettings {
    val DRAW_COUNT_OPTIONS = listOf(1, 3)
    val REDEAL_OPTIONS = listOf(0, 1, 2, 3)
}

object SpiderSettings {
    val SUIT_COUNT_OPTIONS = listOf(1, 2, 3, 4)
}

/** A labelled single choice among [options]. */
@Composable
fun SingleChoiceSegmentedButtonRowScope.CountRow(label: String, value: Int, options: List<Int>, onChange: (Int) -> Unit) {
    Text(label)
    // A button is selected only when value equals its option, so a value outside the list leaves
    // none selected; itemShape gives the first and last positions their rounded outer ends.
    options.forEachIndexed { index, option ->
        SegmentedButton(value == option, { onChange(option) }, SegmentedButtonDefaults.itemShape(index, options.size)) { Text("$option") }
    }
}

/** Home's New Game: pick a mode, set it up in [ModeSelectionContent], and start it. */
@Composable
fun NewGameDialog(onStart: (GameMode, GameSettings) -> Unit, onCancel: () -> Unit) {
    // The five states live in remember, so choices survive switching mode inside the dialog. They
    // start over at Klondike, draw 1, two redeals, one suit and regular each time the dialog
    // enters composition.
    var mode by remember { mutableStateOf(GameMode.KLONDIKE) }
    val drawCount = remember { mutableStateOf(1) }
    val redeals = remember { mutableStateOf(2) }
    val suitCount = remember { mutableStateOf(1) }
    val isRegular = remember { mutableStateOf(true) }
    AlertDialog(onCancel, confirmButton = {}, dismissButton = { TextButton(onCancel) { Text(stringResource(R.string.cancel)) } },
        title = { Text(stringResource(R.string.new_game)) },
        text = { Column {
            SingleChoiceSegmentedButtonRow {
                GameMode.entries.forEach {
                    SegmentedButton(mode == it, { mode = it }, SegmentedButtonDefaults.itemShape(it.ordinal, GameMode.entries.size)) { Text(displayName(it), softWrap = false) }
                }
            }
            // The trailing () invokes the built content; the start lambda reads mode when called,
            // so onStart gets the mode selected at that moment.
            ModeSelectionContent(mode, { onStart(mode, it) }, drawCount, redeals, suitCount, isRegular)()
        } }
    )
}
