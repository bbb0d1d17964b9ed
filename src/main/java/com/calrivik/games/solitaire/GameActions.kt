package com.calrivik.games.solitaire

import android.os.Trace

import androidx.compose.foundation.style.EmptyStyleProperties
import androidx.compose.foundation.style.ResolvedStyle
import androidx.compose.foundation.style.Style
import androidx.compose.foundation.style.StyleOuterNode
import androidx.compose.foundation.style.StyleProperties
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize

import com.calrivik.games.solitaire.data.DrawMode
import com.calrivik.games.solitaire.data.GameConfig
import com.calrivik.games.solitaire.data.KlondikeDifficulty
import com.calrivik.games.solitaire.util.SolitaireActions

import kotlin.jvm.internal.Ref

// Callback holding five captured values; [variant] selects starting a new game, building a
// node's style, or ending a card drag.
@Suppress("UNCHECKED_CAST")
class GameActions(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    val variant: Byte,
) : () -> Unit {
    override fun invoke() {
        when (variant.toInt()) {
            0 -> {
                val onNewGame = first as (GameConfig) -> Unit
                val drawModeState = second as MutableState<DrawMode>
                val difficultyState = third as MutableState<KlondikeDifficulty>
                val toggleState = fourth as MutableState<Boolean>
                val suitsState = fifth as MutableState<Number>
                // Suits are narrowed with toInt, so a stored Long or Double still gives a whole
                // count.
                onNewGame(
                    GameConfig(drawModeState.value, difficultyState.value, toggleState.value, suitsState.value.toInt())
                )
            }
            1 -> {
                val node = first as StyleOuterNode
                val density = second as Density
                val properties = third as StyleProperties
                val buffer = fourth as StyleProperties
                val ref = fifth as Ref.IntRef
                val builder: ResolvedStyle = node.builder
                val style: Style = node.style
                // endSection runs in finally, so the trace stays balanced if applyStyle throws.
                Trace.beginSection("Compose:Styles:build")
                try {
                    builder.node = node
                    builder._density = density.density
                    val current = builder.properties
                    var previous = builder.previous
                    // Reuse the previous buffer after clearing it, or start from a fresh one.
                    if (previous != null) {
                        EmptyStyleProperties.copyInto(previous)
                    } else {
                        previous = StyleProperties()
                    }
                    // The buffers are swapped, so the last build's result stays in previous and
                    // can be compared.
                    builder.properties = previous
                    builder.previous = current
                    builder.previousFromSpecs = null
                    style.applyStyle(builder)
                    builder.doneBuild()
                } finally {
                    Trace.endSection()
                }
                // Resolving happens outside the traced section, after the build is finished.
                builder.resolveInto(0, properties)
                node._resolved = properties
                node._bufferOrNull = buffer
                // The animating flags go back through the ref for the caller to read.
                ref.element = builder.animatingFlags
            }
            else -> {
                val actions = first as SolitaireActions
                val boardSize = second as MutableState<IntSize>
                val dragStart = third as MutableState<Offset>
                val dragOffset = fourth as MutableState<Offset>
                val dragging = fifth as MutableState<Boolean>
                // Drop point is the drag position shifted by half the dragged size.
                val center = Offset(boardSize.value.width / 2.0f, boardSize.value.height / 2.0f)
                // Example: a 200×300 board gives a center of (100,150). A start of (10,20) plus an
                // offset of (5,5) drops at (115,175).
                actions.endDrag(dragStart.value + dragOffset.value + center)
                // Dragging is cleared and the offset is zeroed after the drop, so the next drag
                // starts from its own start point.
                dragging.value = false
                dragOffset.value = Offset.Zero
            }
        }
    }
}
