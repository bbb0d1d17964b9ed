/*
 * Draws the four solitaire boards with Compose from their immutable states, sizing cards from the
 * available width and naming every pile with the string ids that PileRef parses. Taps and drags go
 * to SolitaireActions, either directly by pile id or through SolitaireActionCallback values.
 * Klondike, Spider and FreeCell also draw a DragOverlay after their columns. Pyramid lays out its
 * own card positions and uses pyramidTapCard with picked outlines instead of dragging.
 */
package com.calrivik.games.solitaire.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.calrivik.games.solitaire.SolitaireActionCallback
import com.calrivik.games.solitaire.data.Card
import com.calrivik.games.solitaire.data.FreeCellState
import com.calrivik.games.solitaire.data.KlondikeState
import com.calrivik.games.solitaire.data.PyramidState
import com.calrivik.games.solitaire.data.SpiderState
import com.calrivik.games.solitaire.data.TableauPile
import com.calrivik.games.solitaire.data.rowOf
import com.calrivik.games.solitaire.util.SolitaireActions

/**
 * Gap is both the spacing between cards in a row and the amount cardSize subtracts for each gap,
 * so the columns fill the width exactly.
 */
private val Gap = 4.dp
private val CardShape = RoundedCornerShape(4.dp)

/** Outlines the card that a first tap picked. */
private fun Modifier.picked(on: Boolean) = if (on) border(3.dp, Color(0xFFFFA000), CardShape) else this

/** Card width for [columns] side by side across the board; the height keeps a card's proportions. */
private fun BoxWithConstraintsScope.cardSize(columns: Int) = ((maxWidth - Gap * (columns - 1)) / columns).let { it to it * 1.4f }

@Composable
fun CardFace(card: Card, modifier: Modifier = Modifier, cardWidth: Dp, cardHeight: Dp, faceUp: Boolean = true) {
    // A face-down card shows only its back colour, and clip and border share CardShape so their
    // corners match.
    Box(
        modifier.size(cardWidth, cardHeight).clip(CardShape)
            .background(if (faceUp) Color.White else Color(0xFF1565C0)).border(1.dp, Color.DarkGray, CardShape).padding(3.dp)
    ) {
        // The font size is the width divided by 3.5, capped at 16sp: 48.dp wide gives about
        // 13.7sp, and 70.dp gives 20, which is capped to 16sp.
        if (faceUp) Text(card.toString(), color = if (card.isRed) Color(0xFFC62828) else Color.Black, fontSize = (cardWidth.value / 3.5f).coerceAtMost(16f).sp, softWrap = false)
    }
}

/** An empty pile: a plain outline, tappable where [onTap] is given. */
@Composable
private fun EmptySlot(cardWidth: Dp, cardHeight: Dp, onTap: (() -> Unit)? = null, label: String = "") {
    // The outline is clickable only when onTap is given, and the label is drawn centred in gray.
    Box(
        Modifier.size(cardWidth, cardHeight).border(1.dp, Color.Gray, CardShape).then(onTap?.let { Modifier.clickable(onClick = it) } ?: Modifier),
        contentAlignment = Alignment.Center,
    ) { Text(label, color = Color.Gray) }
}

/** The stock: a card back while it holds cards, an outline after; both take [onTap]. */
@Composable
private fun StockView(stock: List<Card>, onTap: () -> Unit, cardWidth: Dp, cardHeight: Dp) {
    // The click sits on the wrapper, so the stock takes taps both while it shows a card back and
    // while it is empty and shows the ↺ outline.
    Box(Modifier.semantics { contentDescription = "Stock" }.clickable(onClick = onTap)) {
        if (stock.isEmpty()) EmptySlot(cardWidth, cardHeight, label = "↺")
        else CardFace(stock.last(), cardWidth = cardWidth, cardHeight = cardHeight, faceUp = false)
    }
}

/** The top card of a pile, draggable and tappable under [pileId]. */
@Composable
private fun TopCard(card: Card?, pileId: String, actions: SolitaireActions, cardWidth: Dp, cardHeight: Dp) {
    // A null card gives a tappable outline under the same pile id, so taps on an empty pile still
    // reach onTapCard with its id.
    if (card == null) EmptySlot(cardWidth, cardHeight, { actions.onTapCard(pileId) })
    else DraggableCard(card, pileId, actions, cardWidth = cardWidth, cardHeight = cardHeight) { CardFace(card, cardWidth = cardWidth, cardHeight = cardHeight) }
}

/** A free cell's card, or its outline. */
@Composable
fun CardView(card: Card?, pileId: Int, actions: SolitaireActions, cardWidth: Dp, cardHeight: Dp) =
    TopCard(card, "freecell_$pileId", actions, cardWidth, cardHeight)

@Composable
fun FoundationView(suit: List<Card>, cardWidth: Dp, cardHeight: Dp, foundationIndex: Int) {
    // Shows the top card, or an outline labelled A when empty; neither is tappable here.
    suit.lastOrNull()?.let { CardFace(it, cardWidth = cardWidth, cardHeight = cardHeight) } ?: EmptySlot(cardWidth, cardHeight, label = "A")
}

/** A column: face-down cards 8.dp apart, then face-up ones 22.dp apart, each draggable with the cards on it. */
@Composable
fun TableauContent(pileHeight: Dp, pile: TableauPile, cardWidth: Dp, cardHeight: Dp, pileIndex: Int, actions: SolitaireActions) {
    // The Box is pileHeight tall, so the caller decides how much room the overlapping cards get.
    Box(Modifier.size(cardWidth, pileHeight)) {
        // The outline appears only when both lists are empty, and taps on it report tableau_
        // followed by the column index.
        if (pile.faceDown.isEmpty() && pile.faceUp.isEmpty()) EmptySlot(cardWidth, cardHeight, { actions.onTapCard("tableau_$pileIndex") })
        pile.faceDown.forEachIndexed { i, card -> CardFace(card, Modifier.offset(y = 8.dp * i), cardWidth, cardHeight, faceUp = false) }
        pile.faceUp.forEachIndexed { i, card ->
            DraggableCard(card, "tableau_${pileIndex}_$i", actions, Modifier.offset(y = 8.dp * pile.faceDown.size + 22.dp * i), cardWidth, cardHeight) {
                CardFace(card, cardWidth = cardWidth, cardHeight = cardHeight)
            }
        }
    }
}

/**
 * Wraps a plain list as a pile with no face-down cards, so every card is drawn face up.
 */
@Composable
fun TableauContent(pileHeight: Dp, pile: List<Card>, cardWidth: Dp, cardHeight: Dp, pileIndex: Int, actions: SolitaireActions) =
    TableauContent(pileHeight, TableauPile(emptyList(), pile), cardWidth, cardHeight, pileIndex, actions)

@Composable
fun BoxWithConstraintsScope.KlondikeBoardContent(actions: SolitaireActions, state: KlondikeState) {
    // cardSize(7) splits the width into seven columns: 360.dp leaves (360 - 6 × 4) / 7 = 48.dp per
    // card, which is 67.2.dp tall.
    val (w, h) = cardSize(7)
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Stock, waste, a spacer and four foundations make seven slots that line up with the seven
        // columns below.
        Row(horizontalArrangement = Arrangement.spacedBy(Gap)) {
            StockView(state.stock, SolitaireActionCallback(actions, 3), w, h)
            TopCard(state.waste.lastOrNull(), "waste", actions, w, h)
            Spacer(Modifier.size(w, h))
            state.foundations.forEachIndexed { i, pile -> FoundationSlot(pile, i, actions, cardWidth = w, cardHeight = h) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(Gap)) {
            state.tableauPiles.forEachIndexed { i, pile -> TableauColumn(pile, i, actions, cardWidth = w, cardHeight = h) }
        }
    }
    // It is drawn after the Column, so it sits over the board.
    DragOverlay(actions, w, h)
}

@Composable
fun BoxWithConstraintsScope.SpiderBoardContent(actions: SolitaireActions, state: SpiderState) {
    // Ten columns make Spider's cards narrower than Klondike's at the same width.
    val (w, h) = cardSize(10)
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(Gap), verticalAlignment = Alignment.CenterVertically) {
            StockView(state.stock, SolitaireActionCallback(actions, 8), w, h)
            // The stock deals ten cards at a time, so 50 cards show as 5 deals left.
            Text("${state.stock.size / 10} deals left · ${state.completed} of 8 runs off")
        }
        Row(horizontalArrangement = Arrangement.spacedBy(Gap)) {
            state.tableauPiles.forEachIndexed { i, pile -> TableauColumn(pile, i, actions, cardWidth = w, cardHeight = h) }
        }
    }
    DragOverlay(actions, w, h)
}

@Composable
fun BoxWithConstraintsScope.FreeCellBoardContent(actions: SolitaireActions, state: FreeCellState) {
    val (w, h) = cardSize(8)
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Gap)) {
            state.freeCells.forEachIndexed { i, card -> FreeCellSlot(card, i, actions, cardWidth = w, cardHeight = h) }
            // The weighted spacer pushes the foundations to the right edge; with two free cells it
            // grows to fill the room of the missing two.
            Spacer(Modifier.weight(1f))
            state.foundations.forEachIndexed { i, pile -> FoundationSlot(pile, i, actions, cardWidth = w, cardHeight = h) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(Gap)) {
            // FreeCell columns are plain lists of cards that are all face up.
            state.tableau.forEachIndexed { i, pile -> FreeCellTableauColumn(pile, i, actions, cardWidth = w, cardHeight = h) }
        }
    }
    DragOverlay(actions, w, h)
}

/** Seven overlapping rows over the stock and waste; a picked card is outlined. */
@Composable
fun PyramidBoard(state: PyramidState, actions: SolitaireActions, modifier: Modifier) {
    BoxWithConstraints(modifier) {
        val (w, h) = cardSize(7)
        val width = maxWidth
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The area is four card heights tall: row r is offset by h / 2 × r, so row 6 starts at
            // 3h and ends at 4h.
            Box(Modifier.fillMaxWidth().height(h * 4)) {
                state.pyramid.forEachIndexed { slot, card ->
                    val row = rowOf(slot)
                    // Row r holds r + 1 cards and is centred. With a width of 360.dp, w of 48.dp
                    // and a Gap of 4.dp, row 0 starts at (360 - 48) / 2 = 156.dp, and each later
                    // card in a row moves right by w + Gap.
                    val x = (width - w * (row + 1) - Gap * row) / 2 + (w + Gap) * (slot - row * (row + 1) / 2)
                    // Removed slots are null and draw nothing; each drawn card takes taps and is
                    // outlined when its id is the selected one.
                    if (card != null) CardFace(card, Modifier.offset(x, h / 2 * row).picked(state.selected == "pyramid_$slot").clickable { actions.pyramidTapCard("pyramid_$slot") }, w, h)
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(Gap)) {
                StockView(state.stock, SolitaireActionCallback(actions, 5), w, h)
                // The waste's top card is outlined when the waste is selected; an empty waste
                // shows an outline that takes no taps.
                state.waste.lastOrNull()?.let { CardFace(it, Modifier.picked(state.selected == "waste").clickable(onClick = SolitaireActionCallback(actions, 7)), w, h) }
                    ?: EmptySlot(w, h)
            }
        }
    }
}
