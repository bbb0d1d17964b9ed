// Stand-in for the maker's library com.calrivik.library (not to be had here): backup of the app's preferences.
package com.calrivik.library.util

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import org.json.JSONObject
import java.io.File

/** Copies the app's preferences (the file named after its package) to a file in its own files, and back. */
object BackupHelper {
    private var manager: AchievementsManager? = null

    /** Hands over the achievements manager that a restore reloads. */
    @Composable
    fun GameHubComposeHook(manager: AchievementsManager) {
        SideEffect { this.manager = manager }
    }

    private fun prefs(context: Context) = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    private fun file(context: Context) = File(context.filesDir, "backup.json")

    fun backup(context: Context) = file(context).writeText(JSONObject(prefs(context).all).toString())

    /** False when there is no backup to read. */
    fun restore(context: Context): Boolean {
        val file = file(context).takeIf { it.exists() } ?: return false
        val json = JSONObject(file.readText())
        prefs(context).edit().apply {
            clear()
            json.keys().forEach { key ->
                when (val value = json.get(key)) {
                    is Boolean -> putBoolean(key, value)
                    is Int -> putInt(key, value)
                    else -> putString(key, value.toString())
                }
            }
        }.commit()
        manager?.reload()
        return true
    }
}
