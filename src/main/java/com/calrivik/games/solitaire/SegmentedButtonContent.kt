/*
 * The variant picks one of four composable bodies that share a single MutableState. Variants 0 and
 * 2 and the fallback each build a single-choice segmented row, of two draw modes, three Klondike
 * difficulties or suit counts 1, 2 and 4. Each row marks the option equal to the state and writes
 * that option back on click. Variant 1 instead reads the state as a back stack, caps a navigation
 * entry's lifecycle by whether its content key is still listed, and renders the entry under that
 * owner. Every body first settles its change flags and then either runs or skips its group.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package com.calrivik.games.solitaire

import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.rememberLifecycleOwner
import androidx.navigation3.runtime.NavEntry

import com.calrivik.games.solitaire.data.DrawMode
import com.calrivik.games.solitaire.data.KlondikeDifficulty
import com.calrivik.library.ui.SegmentedButton

// Content of a segmented-button row (draw mode, Klondike difficulty, suit count) or of a
// navigation entry's lifecycle scope; [variant] selects which one.
@Suppress("UNCHECKED_CAST")
class SegmentedButtonContent(
    val state: MutableState<Any?>,
    val variant: Byte,
) : @Composable (Any?, Any?, Any?) -> Unit {
    @Composable
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        when (variant.toInt()) {
            0 -> {
                val wrapper = p1 as SingleChoiceSegmentedButtonRowScope
                val composer = p2 as GapComposer
                var flags = p3 as Int
                // When the caller left bits 0x6 unset, they are filled in from the composer: 4 if
                // the row scope changed, 2 if it did not.
                if (flags and 6 == 0) {
                    flags = flags or if (composer.changed(wrapper)) 4 else 2
                }
                // Mask 0x13 keeps bits 0x10, 0x2 and 0x1, and only the value 18 (scope unchanged,
                // 0x10 set, 0x1 clear) passes false so the group may skip. For example, flags 2
                // gives 2, so the body runs.
                if (composer.shouldExecute((flags and 0x13) != 18, flags and 1)) {
                    listOf(DrawMode.DRAW_ONE to R.string.draw_one, DrawMode.DRAW_THREE to R.string.draw_three)
                        .forEachIndexed { index, (mode, label) ->
                            val shape = SegmentedButtonDefaults.itemShape(index, 2)
                            // The state must hold a DrawMode here; any other type throws
                            // ClassCastException.
                            val selected = state.value as DrawMode == mode
                            val changed = composer.changed(mode.ordinal)
                            // Each button reads the next remembered slot in turn, so the list
                            // order fixes which slot holds which click lambda. The lambda is
                            // rebuilt when the mode's ordinal reports a change or the slot is
                            // empty.
                            var onClick = composer.rememberedValue()
                            if (changed || onClick === Composer.Empty) {
                                onClick = { state.value = mode }
                                composer.updateRememberedValue(onClick)
                            }
                            SegmentedButton(
                                wrapper, selected, onClick as () -> Unit, shape, null, false, null,
                                { StringResourceText(label, 1)(currentComposer, 0) },
                            )
                        }
                } else {
                    composer.skipToGroupEnd()
                }
            }
            1 -> {
                val entry = p1 as NavEntry<*>
                val composer = p2 as GapComposer
                var flags = p3 as Int
                if (flags and 6 == 0) {
                    flags = flags or if (composer.changed(entry)) 4 else 2
                }
                if (composer.shouldExecute((flags and 0x13) != 18, flags and 1)) {
                    // The state must hold a List in this variant, with any element type.
                    val backStack = state.value as List<Any?>
                    // Masking bits 0x2, 0x4 and 0x8 and comparing the result to 4 tells whether
                    // the entry was reported changed, which forces a fresh predicate bound to the
                    // new entry.
                    val entryChanged = (flags and 0xe) == 4
                    var predicate = composer.rememberedValue()
                    if (entryChanged || predicate === Composer.Empty) {
                        predicate = { key: Any? -> key == entry.contentKey }
                        composer.updateRememberedValue(predicate)
                    }
                    predicate as (Any?) -> Boolean
                    // Entries still on the back stack may resume; others are held at CREATED.
                    val maxLifecycle =
                        if (backStack.any(predicate)) Lifecycle.State.RESUMED else Lifecycle.State.CREATED
                    // The owner is kept across recompositions and capped at maxLifecycle, which
                    // changes when the entry's key leaves or rejoins the back stack.
                    val owner = rememberLifecycleOwner(maxLifecycle)
                    // The inner body uses mask 3: the value 2 lets it skip, and anything else runs
                    // entry.Content.
                    val content: @Composable (Any?, Any?) -> Unit = { innerComposer, innerFlags ->
                        val inner = innerComposer as GapComposer
                        val innerChanged = innerFlags as Int
                        if (inner.shouldExecute((innerChanged and 3) != 2, innerChanged and 1)) {
                            entry.Content()
                        } else {
                            inner.skipToGroupEnd()
                        }
                    }
                    // Providing the owner as LocalLifecycleOwner makes lifecycle-aware code inside
                    // entry.Content see the capped owner instead of the outer one.
                    CompositionLocalProvider(
                        LocalLifecycleOwner provides owner,
                        { content(currentComposer, 0) },
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            2 -> {
                val wrapper = p1 as SingleChoiceSegmentedButtonRowScope
                val composer = p2 as GapComposer
                var flags = p3 as Int
                if (flags and 6 == 0) {
                    flags = flags or if (composer.changed(wrapper)) 4 else 2
                }
                if (composer.shouldExecute((flags and 0x13) != 18, flags and 1)) {
                    listOf(
                        KlondikeDifficulty.RELAXED to R.string.mode_relaxed,
                        KlondikeDifficulty.REGULAR to R.string.difficulty_regular,
                        KlondikeDifficulty.HARD to R.string.difficulty_hard,
                    ).forEachIndexed { index, (difficulty, label) ->
                        val shape = SegmentedButtonDefaults.itemShape(index, 3)
                        // This follows the same pattern as variant 0 with three options; the state
                        // must hold a KlondikeDifficulty, and the click lambda is keyed on the
                        // difficulty's ordinal.
                        val selected = state.value as KlondikeDifficulty == difficulty
                        val changed = composer.changed(difficulty.ordinal)
                        var onClick = composer.rememberedValue()
                        if (changed || onClick === Composer.Empty) {
                            onClick = { state.value = difficulty }
                            composer.updateRememberedValue(onClick)
                        }
                        SegmentedButton(
                            wrapper, selected, onClick as () -> Unit, shape, null, false, null,
                            { StringResourceText(label, 0)(currentComposer, 0) },
                        )
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                val wrapper = p1 as SingleChoiceSegmentedButtonRowScope
                val composer = p2 as GapComposer
                val flags = p3 as Int
                // The flags are completed the same way as in the other rows, written here as one
                // expression.
                val changedFlags = if (flags and 6 == 0) flags or (if (composer.changed(wrapper)) 4 else 2) else flags
                if (composer.shouldExecute((changedFlags and 0x13) != 18, changedFlags and 1)) {
                    listOf(
                        1 to R.string.difficulty_easy,
                        2 to R.string.difficulty_medium,
                        4 to R.string.difficulty_hard,
                    ).forEachIndexed { index, (suits, label) ->
                        val shape = SegmentedButtonDefaults.itemShape(index, 3)
                        // The state is read as any Number and narrowed, so a stored Int 4 or Long
                        // 4 both select the option with value 4.
                        val selected = (state.value as Number).toInt() == suits
                        val changed = composer.changed(suits)
                        var onClick = composer.rememberedValue()
                        if (changed || onClick === Composer.Empty) {
                            // A click stores the plain Int 1, 2 or 4, and the remembered lambda is
                            // keyed on that value.
                            onClick = { state.value = suits }
                            composer.updateRememberedValue(onClick)
                        }
                        SegmentedButton(
                            wrapper, selected, onClick as () -> Unit, shape, null, false, null,
                            { StringResourceText(label, 2)(currentComposer, 0) },
                        )
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
