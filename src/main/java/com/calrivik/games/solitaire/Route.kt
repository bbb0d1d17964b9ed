package com.calrivik.games.solitaire

import com.calrivik.games.solitaire.data.GameMode

/**
 * Destinations on the back stack: home, a game of one mode with an optional config, and the game
 * centre.
 */
sealed class Route {
    data object Home : Route()

    /** [config] is the config that opened the game, if any. */
    data class Game(val mode: GameMode, val config: Any? = null) : Route()

    data object GameCenter : Route()
}
