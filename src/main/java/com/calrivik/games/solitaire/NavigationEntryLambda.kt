/*
 * Renders one navigation destination per instance, choosing home, game or game center from
 * classId. The stack and view model go to whichever screen is drawn, and route itself is not read.
 */
package com.calrivik.games.solitaire

import androidx.compose.runtime.Composable
import com.calrivik.games.solitaire.util.AppBackupAgent
import com.calrivik.games.solitaire.util.SolitaireViewModel
import com.calrivik.library.ui.GameCenterScreen
import com.calrivik.library.util.EntryProviderScope
import com.calrivik.library.util.NavBackStack

// classId selects the screen: 0 home, 1 game, otherwise the game center.
class NavigationEntryLambda(
    private val scope: EntryProviderScope<Any>,
    private val stack: NavBackStack,
    private val model: SolitaireViewModel,
    private val classId: Byte
) {
    /**
     * Fixes classId at 2, so this instance always takes the else branch and shows the game center,
     * whose back action pops the stack.
     */
    constructor(scope: EntryProviderScope<Any>, model: SolitaireViewModel, stack: NavBackStack) :
        this(scope, stack, model, 2)

    @Composable
    operator fun invoke(route: Route) {
        when (classId.toInt()) {
            0 -> HomeScreen(stack, model)
            1 -> {
                // The game branch takes its key from scope.obj; the cast throws unless that holds
                // a Route.Game.
                val key = scope.obj as Route.Game
                GameScreen(stack, model, key.mode)
            }
            else -> GameCenterScreen(AppBackupAgent(), model.achievementsManager, { stack.pop() })
        }
    }
}
