/*
 * Wraps a call to DifficultyRow as a two-argument composable function value holding a variant
 * byte, a target and a flag. When invoked, it casts its arguments and the target, then draws
 * DifficultyRow with the stored flag and the target as the Boolean change callback.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package com.calrivik.games.solitaire

import androidx.compose.runtime.Composable
import androidx.compose.runtime.GapComposer

// Restarts the difficulty row with its captured arguments.
@Suppress("UNCHECKED_CAST")
class DifficultyRowRestart private constructor(
    val variant: Byte,
    val target: Any?,
    val flag: Boolean,
) : @Composable (Any?, Any?) -> Unit {

    @Composable
    override fun invoke(p1: Any?, p2: Any?) {
        // Only variant 0 does anything; any other variant draws nothing.
        when (variant.toInt()) {
            0 -> {
                // A target that is not a Boolean callback makes this cast throw ClassCastException
                // before anything is drawn.
                val onChange = target as (Boolean) -> Unit
                val composer = p1 as GapComposer
                p2 as Int
                // Bit 0 is set in the flags passed on, so the restarted row is always recomposed
                // rather than skipped.
                DifficultyRow(flag, onChange)
            }
        }
    }

    /**
     * Fixes variant 0 with the change callback as target, for restarting the difficulty row.
     */
    constructor(flag: Boolean, onChange: (Boolean) -> Unit, changed: Int) : this(0, onChange, flag)
}
