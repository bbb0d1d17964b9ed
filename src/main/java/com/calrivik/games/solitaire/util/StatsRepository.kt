/*
 * Counts games played and won per mode as integers in the package-named preferences file, under
 * keys built from "played_" or "won_" and the mode. Every write bumps a Compose state, so whatever
 * reads getModeStats is redrawn.
 */
package com.calrivik.games.solitaire.util

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import com.calrivik.games.solitaire.data.GameMode

data class ModeStats(val played: Int, val won: Int) {
    override fun toString() = "Won $won of $played"
}

/** Games played and won per mode, kept in the app's preferences (the file that backup copies). */
class StatsRepository(context: Context) {
    private val prefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    /** Read with the stats, so what shows them is drawn again when they change. */
    private var version by mutableIntStateOf(0)

    /**
     * Reading version first makes a composable that asks for the stats observe the counter.
     */
    fun getModeStats(mode: GameMode) = version.let { ModeStats(prefs.getInt("played_$mode", 0), prefs.getInt("won_$mode", 0)) }

    fun recordPlayed(mode: GameMode) = add("played_$mode")

    fun recordWon(mode: GameMode) = add("won_$mode")

    private fun add(key: String) {
        // A missing key counts from 0; apply writes to disk in the background.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply()
        version++
    }

    fun clear() {
        prefs.edit().apply { GameMode.entries.forEach { remove("played_$it"); remove("won_$it") } }.apply()
        version++
    }
}
