/*
 * Kind 0 pops the back stack's last entry; any other kind pushes the game center route.
 */
package com.calrivik.games.solitaire

import com.calrivik.library.util.NavBackStack

class NavBackStackAction(
    private val stack: NavBackStack,
    private val kind: Byte,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0.toByte() -> stack.removeLastOrNull()
            else -> stack.add(Route.GameCenter)
        }
    }
}
