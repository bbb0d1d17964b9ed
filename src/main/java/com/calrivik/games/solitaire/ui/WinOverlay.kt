/*
 * Provides the Compose building blocks for the solitaire boards: drag-and-drop plumbing, pile and
 * slot views, the undo/hint bar and the win screen. DraggableCard reports each drag to
 * SolitaireActions in root coordinates, calling startDrag, then updateDrag for each move, then
 * endDrag. DropTarget registers its root bounds with SolitaireActions under string ids such as
 * "foundation_N", "freecell_N" and "tableau_N". DragOverlay reads actions.dragInfo and draws the
 * dragged cards above everything else. SolitaireActions therefore holds the state shared between
 * the card being dragged, the drop targets and the overlay.
 */
package com.calrivik.games.solitaire.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.calrivik.games.solitaire.R
import com.calrivik.games.solitaire.data.Card
import com.calrivik.games.solitaire.data.FreeCellState
import com.calrivik.games.solitaire.data.KlondikeState
import com.calrivik.games.solitaire.data.SpiderState
import com.calrivik.games.solitaire.data.TableauPile
import com.calrivik.games.solitaire.util.SolitaireActions

/**
 * Draws nothing unless a drag is in progress. It sits at zIndex 100 so the dragged stack appears
 * above every pile, and it has no pointer handlers of its own.
 */
@Composable
fun DragOverlay(
    actions: SolitaireActions,
    cardWidth: Dp,
    cardHeight: Dp,
    modifier: Modifier = Modifier
) {
    val dragInfo by actions.dragInfo.collectAsState()
    // Updated after each layout; until the first layout it stays zero, so root coordinates would
    // be used unchanged.
    var containerOffset by remember { mutableStateOf(Offset.Zero) }
    // Same 22dp step as the face-up spacing in the tableau columns, so a dragged run keeps its
    // on-board spacing.
    val offsetY = 22.dp

    Box(
        modifier = modifier
            .fillMaxSize()
            .zIndex(100f)
            .onGloballyPositioned { coords ->
                containerOffset = coords.positionInRoot()
            },
        contentAlignment = Alignment.TopStart
    ) {
        // Returning from the Box lambda leaves the overlay empty while dragInfo is null.
        val info = dragInfo ?: return@Box
        // Drag position is in root coordinates; convert it to this overlay's space
        val localX = (info.offset.x - containerOffset.x).toInt()
        // Example: drag offset (300, 500) in root with the overlay at root (0, 80) gives local
        // (300, 420); toInt truncates any fraction.
        val localY = (info.offset.y - containerOffset.y).toInt()

        Box(
            modifier = Modifier
                .offset { IntOffset(localX, localY) }
                .graphicsLayer { shadowElevation = 8.dp.toPx() },
            contentAlignment = Alignment.TopStart
        ) {
            // Later cards are composed after earlier ones, so each overlaps the previous one;
            // three cards land at 0, 22 and 44dp.
            info.cards.forEachIndexed { index, card ->
                CardFace(
                    card = card,
                    modifier = Modifier.offset(y = offsetY * index),
                    cardWidth = cardWidth, cardHeight = cardHeight
                )
            }
        }
    }
}

@Composable
fun DraggableCard(
    card: Card,
    pileId: String,
    actions: SolitaireActions,
    modifier: Modifier = Modifier,
    cardWidth: Dp,
    cardHeight: Dp,
    content: @Composable () -> Unit
) {
    // Root position of this card's box, refreshed on every layout and used as the base when a drag
    // starts.
    var containerOffset by remember { mutableStateOf(Offset.Zero) }
    // Running pointer position in root coordinates, accumulated from drag deltas rather than
    // re-read from layout.
    var elementOffset by remember { mutableStateOf(Offset.Zero) }
    var elementSize by remember { mutableStateOf(IntSize.Zero) }
    // Local flag only; it hides this card while the overlay draws its copy.
    var isDragging by remember { mutableStateOf(false) }

    Box(
        modifier = modifier
            .onGloballyPositioned { coords ->
                containerOffset = coords.positionInRoot()
                // The measured size is passed to startDrag, so it reflects the most recent layout.
                elementSize = coords.size
            }
            .pointerInput(card, pileId) {
                // A tap reports only the pile id, not the card. Keying on card and pileId restarts
                // detection when either changes, so stale values are not captured.
                detectTapGestures(onTap = { actions.onTapCard(pileId) })
            }
            .pointerInput(card, pileId) {
                // Example: box at root (40, 200), touch at (10, 15) calls startDrag with (50,
                // 215); a move of (5, -3) then calls updateDrag with (55, 212). Ending and
                // cancelling both call endDrag, so any dropping logic runs the same way for a
                // cancelled drag.
                detectDragGestures(
                    onDragStart = { start ->
                        isDragging = true
                        elementOffset = containerOffset + start
                        actions.startDrag(pileId, elementOffset, elementSize)
                    },
                    onDrag = { change, dragAmount ->
                        change.consume()
                        elementOffset += dragAmount
                        actions.updateDrag(elementOffset)
                    },
                    onDragEnd = {
                        isDragging = false
                        actions.endDrag()
                    },
                    onDragCancel = {
                        isDragging = false
                        actions.endDrag()
                    }
                )
            }
            // The dragged copy is drawn by DragOverlay, so the original is hidden meanwhile
            .graphicsLayer { alpha = if (isDragging) 0f else 1f },
        contentAlignment = Alignment.TopStart
    ) {
        content()
    }
}

/**
 * Re-registers its bounds on every global positioning change, so the registry follows moves and
 * resizes of the slot.
 */
@Composable
fun DropTarget(
    targetId: String,
    actions: SolitaireActions,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    Box(
        modifier = modifier.onGloballyPositioned { coords ->
            actions.registerDropTarget(targetId, coords.boundsInRoot())
        },
        contentAlignment = Alignment.TopStart
    ) {
        content()
    }
}

/**
 * The target id is built from foundationIndex, so the indexes must match the ones SolitaireActions
 * expects.
 */
@Composable
fun FoundationSlot(
    suit: List<Card>, foundationIndex: Int,
    actions: SolitaireActions, modifier: Modifier = Modifier,
    cardWidth: Dp, cardHeight: Dp
) {
    DropTarget(
        targetId = "foundation_$foundationIndex",
        actions = actions,
        modifier = modifier
    ) {
        FoundationView(suit, cardWidth = cardWidth, cardHeight = cardHeight, foundationIndex = foundationIndex)
    }
}

@Composable
fun FreeCellBoard(
    state: FreeCellState,
    actions: SolitaireActions,
    modifier: Modifier
) {
    // Only actions and state are passed down; the content is laid out inside the
    // BoxWithConstraints scope.
    BoxWithConstraints(modifier) {
        FreeCellBoardContent(actions, state)
    }
}

/**
 * card is null for an empty cell. The Int index doubles as the pileId given to CardView and as the
 * suffix of the target id.
 */
@Composable
fun FreeCellSlot(
    card: Card?, index: Int, actions: SolitaireActions,
    modifier: Modifier = Modifier, cardWidth: Dp, cardHeight: Dp
) {
    DropTarget(
        targetId = "freecell_$index",
        actions = actions,
        modifier = modifier
    ) {
        CardView(card = card, pileId = index, actions = actions, cardWidth = cardWidth, cardHeight = cardHeight)
    }
}

@Composable
fun FreeCellTableauColumn(
    pile: List<Card>, pileIndex: Int, actions: SolitaireActions,
    modifier: Modifier = Modifier, cardWidth: Dp, cardHeight: Dp
) {
    val cardOffset = 22.dp
    // An empty pile still reserves one card height so it stays a usable drop area. Example: 5
    // cards at 80dp tall gives 80 + 22 × 4 = 168dp.
    val pileHeight = if (pile.isEmpty()) cardHeight else cardHeight + cardOffset * maxOf(0, pile.size - 1)

    DropTarget(
        targetId = "tableau_$pileIndex",
        actions = actions,
        modifier = modifier
    ) {
        TableauContent(pileHeight, pile, cardWidth, cardHeight, pileIndex, actions)
    }
}

/**
 * Undo is disabled when canUndo is false, while hint is always enabled. middleContent defaults to
 * a 24dp divider between the two buttons.
 */
@Composable
fun GameActionBar(
    onUndo: () -> Unit,
    onHint: () -> Unit,
    canUndo: Boolean,
    modifier: Modifier = Modifier,
    middleContent: @Composable () -> Unit = { HorizontalDivider(Modifier.width(24.dp)) }
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Button(
            onClick = onUndo,
            enabled = canUndo
        ) {
            Icon(Icons.AutoMirrored.Filled.Undo, contentDescription = null)
        }
        middleContent()
        Button(
            onClick = onHint
        ) {
            Icon(Icons.Default.Lightbulb, contentDescription = null)
        }
    }
}

@Composable
fun KlondikeBoard(
    state: KlondikeState,
    actions: SolitaireActions,
    modifier: Modifier
) {
    BoxWithConstraints(modifier) {
        KlondikeBoardContent(actions, state)
    }
}

@Composable
fun SpiderBoard(
    state: SpiderState,
    actions: SolitaireActions,
    modifier: Modifier
) {
    BoxWithConstraints(modifier) {
        SpiderBoardContent(actions, state)
    }
}

@Composable
fun TableauColumn(
    pile: TableauPile, pileIndex: Int, actions: SolitaireActions,
    modifier: Modifier = Modifier, cardWidth: Dp, cardHeight: Dp
) {
    val cardFaceUpOffset = 22.dp
    val cardFaceDownOffset = 8.dp
    // Face-down cards step 8dp and face-up cards 22dp after the first. Example: 3 down and 4 up at
    // 80dp gives 24 + 66 + 80 = 170dp. With face-down cards only, maxOf keeps the face-up term at
    // zero instead of −22dp.
    val pileHeight = if (pile.faceDown.isEmpty() && pile.faceUp.isEmpty()) cardHeight
        else cardFaceDownOffset * pile.faceDown.size + cardFaceUpOffset * maxOf(0, pile.faceUp.size - 1) + cardHeight

    DropTarget(
        targetId = "tableau_$pileIndex",
        actions = actions,
        modifier = modifier
    ) {
        TableauContent(pileHeight, pile, cardWidth, cardHeight, pileIndex, actions)
    }
}

/**
 * Covers the whole screen with a 60% black scrim and centres a card-like panel showing time, moves
 * and two actions.
 */
@Composable
fun WinOverlay(seconds: Int, moves: Int, onNewGame: () -> Unit, onStats: () -> Unit) {
    // Example: 125 seconds gives 02:05. Minutes are not capped at 59, so 3725 seconds shows 62:05;
    // %02d pads to at least two digits.
    val m = seconds / 60; val s = seconds % 60
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f), RectangleShape), contentAlignment = Alignment.Center) {
        Surface(shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surface) {
            Column(Modifier.padding(32.dp), verticalArrangement = Arrangement.spacedBy(16.dp), Alignment.CenterHorizontally) {
                Text(stringResource(R.string.congratulations), color = MaterialTheme.colorScheme.primary, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                Text("${stringResource(R.string.time)}: %02d:%02d".format(m, s), style = MaterialTheme.typography.titleMedium)
                Text("${stringResource(R.string.moves)}: $moves", style = MaterialTheme.typography.titleMedium)
                // The first button starts a new game and the second opens statistics, both only
                // through the callbacks passed in.
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                    Button(onClick = onNewGame) {
                        Icon(Icons.Default.RestartAlt, contentDescription = null)
                    }
                    Button(onClick = onStats) {
                        Icon(Icons.Default.BarChart, contentDescription = null)
                    }
                }
            }
        }
    }
}
