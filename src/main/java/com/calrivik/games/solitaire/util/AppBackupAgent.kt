/*
 * Hands Android's backup service the preferences file named after the package, the one
 * StatsRepository writes, through a single helper keyed "prefs".
 */
package com.calrivik.games.solitaire.util

import android.app.backup.BackupAgentHelper
import android.app.backup.SharedPreferencesBackupHelper

/** Backs up the app's preferences (stats and achievements) through Android's backup service. */
class AppBackupAgent : BackupAgentHelper() {
    override fun onCreate() {
        addHelper("prefs", SharedPreferencesBackupHelper(this, packageName))
    }
}
