// Stand-in for the maker's library com.calrivik.library (not to be had here): its achievements manager.
package com.calrivik.library.util

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Keeps the unlocked achievements of [achievements] in the app's preferences; the game center is the in-app screen. */
class AchievementsManager(context: Context, val achievements: List<String>) {
    private val prefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    private val unlocked = mutableStateListOf<String>()
    private val newOne = MutableStateFlow<String?>(null)

    /** The achievement just unlocked, until the notification is dismissed. */
    val newAchievement: StateFlow<String?> = newOne
    val showGameCenterIntegration = true
    /** Opens the game center; the app sets where. */
    var onShowGameCenter: () -> Unit = {}

    init { reload() }

    /** Reads the unlocks again, as after a restore. */
    fun reload() {
        unlocked.clear()
        unlocked.addAll(achievements.filter { prefs.getBoolean("achievement_$it", false) })
    }

    fun unlock(name: String) {
        if (name in unlocked) return
        prefs.edit().putBoolean("achievement_$name", true).apply()
        unlocked.add(name)
        newOne.value = name
    }

    fun getIsAchievementUnlocked(name: String) = name in unlocked

    fun dismissAchievementFromUI() { newOne.value = null }

    fun showGameCenter() = onShowGameCenter()

    /** Plain stand-in: the maker's hub app is not here, so there is nothing to look for. */
    fun lookForGameHub() = Unit
}
