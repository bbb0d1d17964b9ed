package com.calrivik.games.solitaire

import androidx.compose.foundation.text.SelectionToolbarAndHandles
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.updateChangedFlags

// Restarts either the difficulty row or the text selection toolbar with its captured arguments.
@Suppress("UNCHECKED_CAST")
class DifficultyOrToolbar private constructor(
    val variant: Byte,
    val target: Any?,
    val flag: Boolean,
) : (Any?, Any?) -> Unit {

    /**
     * Fixes variant 1 with the manager as target, for restarting the selection toolbar.
     */
    constructor(manager: TextFieldSelectionManager, flag: Boolean, changed: Int) : this(1, manager, flag)

    override fun invoke(p1: Any?, p2: Any?) {
        when (variant.toInt()) {
            0 -> {
                val onChange = target as (Boolean) -> Unit
                val composer = p1 as GapComposer
                p2 as Int
                // Bit 0 is set in the flags passed on, so the restarted row is always recomposed
                // rather than skipped.
                DifficultyRow(flag, onChange, composer, updateChangedFlags(49))
            }
            else -> {
                val manager = target as TextFieldSelectionManager
                val composer = p1 as GapComposer
                p2 as Int
                // Bit 0 is set here as well, so the toolbar and handles always recompose on
                // restart.
                SelectionToolbarAndHandles(manager, flag, composer, updateChangedFlags(1))
            }
        }
    }

    /**
     * Fixes variant 0 with the change callback as target, for restarting the difficulty row.
     */
    constructor(flag: Boolean, onChange: (Boolean) -> Unit, changed: Int) : this(0, onChange, flag)
}
