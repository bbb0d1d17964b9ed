/*
 * Row content that shows the label and then the move count as two titleMedium texts, each padded
 * 16dp at its end. It casts its three untyped arguments to the row scope, the composer and the
 * change flags.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package com.calrivik.games.solitaire

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.calrivik.library.ui.Text

// Row content showing [label] followed by the move count [gen].
class MovesRow(
    val label: String,
    val gen: Int,
) : @Composable (Any?, Any?, Any?) -> Unit {
    @Composable
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        p1 as RowScope
        val c = p2 as GapComposer
        val flags = p3 as Int
        // False is passed to shouldExecute only when flags has 0x10 set and 0x1 clear, so flags 16
        // may skip and 17 runs. A skipped group keeps what was composed before.
        if (!c.shouldExecute(flags and 17 != 16, flags and 1)) c.skipToGroupEnd()
        else {
        Text(label, modifier = Modifier.padding(end = 16.dp), style = MaterialTheme.typography.titleMedium)
        Text(
            stringResource(R.string.moves) + ": " + gen,
            modifier = Modifier.padding(end = 16.dp),
            style = MaterialTheme.typography.titleMedium,
        )
        }
    }
}
