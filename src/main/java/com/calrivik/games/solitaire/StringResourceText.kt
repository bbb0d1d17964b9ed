@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package com.calrivik.games.solitaire

import androidx.compose.runtime.Composable
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.res.stringResource

import com.calrivik.library.ui.Text

// Label content: the string resource [res] shown as plain text. Every [variant] renders the same.
class StringResourceText(val res: Int, val variant: Byte) : @Composable (Any?, Any?) -> Unit {
    @Composable
    override fun invoke(p1: Any?, p2: Any?) {
        val composer = p1 as GapComposer
        val flags = p2 as Int
        // Text is skipped only when bit 0 is clear and bit 1 is set (masked value 2).
        if (composer.shouldExecute(flags and 3 != 2, flags and 1)) Text(stringResource(res))
        else composer.skipToGroupEnd()
    }
}
