/*
 * Turns a byte kind into one SolitaireActions call as a no-argument callback: 3 and 4 both draw
 * from stock, 5 and 6 both deal the pyramid stock, and any unlisted kind deals Spider stock.
 */
package com.calrivik.games.solitaire

import com.calrivik.games.solitaire.util.SolitaireActions

class SolitaireActionCallback(
    private val actions: SolitaireActions,
    private val kind: Byte,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0.toByte() -> actions.undo()
            1.toByte() -> actions.klondikeAutoComplete()
            2.toByte() -> actions.restart()
            3.toByte() -> actions.drawFromStock()
            4.toByte() -> actions.drawFromStock()
            5.toByte() -> actions.pyramidDealStock()
            6.toByte() -> actions.pyramidDealStock()
            7.toByte() -> actions.pyramidTapCard("waste")
            else -> actions.dealSpiderStock()
        }
    }
}
