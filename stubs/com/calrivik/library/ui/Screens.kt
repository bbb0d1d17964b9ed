// Stand-in for the maker's library com.calrivik.library (not to be had here): its theme and shared screens.
package com.calrivik.library.ui

import android.app.backup.BackupAgentHelper
import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.calrivik.library.util.AchievementsManager
import com.calrivik.library.util.BackupHelper

/** Material 3 with the platform's dynamic colours where it has them. */
@Composable
fun DynamicTheme(content: @Composable () -> Unit) {
    val dark = isSystemInDarkTheme()
    val context = LocalContext.current
    val colors = when {
        Build.VERSION.SDK_INT >= 31 -> if (dark) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        dark -> darkColorScheme()
        else -> lightColorScheme()
    }
    MaterialTheme(colorScheme = colors) { Surface(Modifier.fillMaxSize(), content = content) }
}

/** The unlocked achievement at the top of the screen; a tap dismisses it. */
@Composable
fun AchievementNotification(achievement: String, onDismiss: () -> Unit) {
    Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.TopCenter) {
        Surface(onDismiss, color = MaterialTheme.colorScheme.primaryContainer, shadowElevation = 6.dp, shape = MaterialTheme.shapes.medium) {
            Text("Achievement unlocked: $achievement", Modifier.padding(16.dp))
        }
    }
}

@Composable
fun BackupButtons() {
    val context = LocalContext.current
    var status by remember { mutableStateOf("") }
    Row {
        TextButton({ BackupHelper.backup(context); status = "Backed up" }) { Text("Back up") }
        TextButton({ status = if (BackupHelper.restore(context)) "Restored" else "No backup" }) { Text("Restore") }
    }
    if (status.isNotEmpty()) Text(status)
}

/** Asks first, then runs [onReset]. */
@Composable
fun ResetButton(onReset: () -> Unit) {
    var asking by remember { mutableStateOf(false) }
    TextButton({ asking = true }) { Text("Reset") }
    if (asking) AlertDialog(
        { asking = false },
        confirmButton = { TextButton({ asking = false; onReset() }) { Text("Reset all") } },
        dismissButton = { TextButton({ asking = false }) { Text("Cancel") } },
        text = { Text("Clear the game in progress and all stats?") },
    )
}

/** The in-app game center: every achievement, unlocked or not. The maker's screen also takes the app's backup agent. */
@Composable
fun GameCenterScreen(backupAgent: BackupAgentHelper, manager: AchievementsManager, onBack: () -> Unit) {
    Column(Modifier.fillMaxSize().padding(24.dp)) {
        Text("Achievements", style = MaterialTheme.typography.headlineMedium)
        manager.achievements.forEach {
            Text("$it: " + if (manager.getIsAchievementUnlocked(it)) "Unlocked" else "Locked", Modifier.padding(vertical = 8.dp))
        }
        TextButton(onBack) { Text("Back") }
    }
}
