/*
 * Builds the solitaire app's Compose interface: a home screen for picking a game, a per-game setup
 * dialog, and a game screen that shows the board and its move and time counters. MainActivity
 * hosts one SolitaireViewModel, and Navigation hands it to every screen, so all screens share its
 * uiState and achievementsManager. Choosing a mode opens GameConfigDialog. Its result passes
 * through startGame, which gives it to model.selectMode and then pushes Route.Game. GameScreen
 * starts a fresh game only when the model holds a different mode, and GameBoardScreen reads the
 * counters from whichever per-mode state matches the route.
 */
package com.calrivik.games.solitaire

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.calrivik.games.solitaire.data.DrawMode
import com.calrivik.games.solitaire.data.FreeCellConfig
import com.calrivik.games.solitaire.data.GameConfig
import com.calrivik.games.solitaire.data.GameMode
import com.calrivik.games.solitaire.data.KlondikeConfig
import com.calrivik.games.solitaire.data.KlondikeDifficulty
import com.calrivik.games.solitaire.data.PyramidConfig
import com.calrivik.games.solitaire.data.SolitaireUiState
import com.calrivik.games.solitaire.data.SpiderConfig
import com.calrivik.games.solitaire.util.SolitaireActions
import com.calrivik.games.solitaire.util.SolitaireViewModel
import com.calrivik.library.ui.AchievementNotification
import com.calrivik.library.ui.BackupButtons
import com.calrivik.library.ui.DynamicTheme
import com.calrivik.library.ui.ResetButton
import com.calrivik.library.util.BackupHelper
import com.calrivik.library.util.NavBackStack
import com.calrivik.library.util.MainNavigation
import com.calrivik.library.util.rememberNavBackStack

/**
 * Sets up edge-to-edge drawing and Compose content, with DynamicTheme wrapping the navigation.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            // viewModel() is scoped to this activity, so the same instance survives recomposition
            // and configuration changes.
            val viewModel: SolitaireViewModel = viewModel()
            val repo = viewModel.achievementsManager

            DynamicTheme {
                Navigation(viewModel)
            }

            // When this handler receives a back press, it calls lookForGameHub before finish(), so
            // that call is made before the activity closes.
            BackHandler {
                repo.lookForGameHub()
                finish()
            }
        }
    }
}

/**
 * Root composable: it owns the navigation back stack and overlays the achievement notification on
 * top of the current screen.
 */
@Composable
fun Navigation(model: SolitaireViewModel) {
    val repo = model.achievementsManager

    val backStack = rememberNavBackStack(Route.Home)

    // Collected as Compose state, so a new value from the achievements manager recomposes this
    // function and shows or hides the notification.
    val newAchievement by repo.newAchievement.collectAsState()

    BackupHelper.GameHubComposeHook(repo)
    // This runs on every recomposition, so onShowGameCenter is reassigned each time with an action
    // built from the current back stack.
    repo.onShowGameCenter = NavBackStackAction(backStack, 1)

    Box(modifier = Modifier.fillMaxSize()) {
        // Each route key maps to one screen. The Game route carries its mode so GameScreen knows
        // which game to show.
        MainNavigation(backStack, modifier = Modifier) { key ->
            when (key) {
                is Route.Home -> HomeScreen(backStack, model)
                is Route.Game -> GameScreen(backStack, model, key.mode)
                is Route.GameCenter -> NavigationEntryLambda(this, model, backStack)(key)
            }
        }

        // Copied into a local val because a delegated property cannot be smart-cast to non-null
        // after the check.
        val achievement = newAchievement
        if (achievement != null) {
            // draw composable from achievement which looks like a notification with an icon and text saying unlocked
            AchievementNotification(achievement) { model.achievementsManager.dismissAchievementFromUI() }
        }
    }
}

/**
 * Lists the games the player may start, plus a settings dialog for backup and reset. Picking a
 * game opens its setup dialog before navigating.
 */
@Composable
fun HomeScreen(backStack: NavBackStack, model: SolitaireViewModel) {
    var showMenu by remember { mutableStateOf(false) }
    var showGameConfig by remember { mutableStateOf<GameMode?>(null) }
    // Kept as a MutableState object rather than a delegated var, so the same holder can go to
    // HomeContent and also be read below to show NewGameDialog.
    val newGame = remember { mutableStateOf(false) }

    // Closes any open dialog and opens the chosen game with its config
    val startGame: (GameMode, Any?) -> Unit = { mode, config ->
        showMenu = false
        showGameConfig = null
        newGame.value = false
        if (config is GameConfig) model.selectMode(mode, config)
        backStack.navigate(Route.Game(mode, config))
    }

    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.app_name)) }, actions = {
            IconButton(onClick = { showMenu = true }) { Icon(Icons.Default.Settings, null) }
        }) }
    ) { pad ->
        Column(Modifier.padding(pad).fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            Text(stringResource(R.string.select_game), style = MaterialTheme.typography.headlineMedium)
            Spacer(Modifier.height(32.dp))
            
            // A local composable: each button only records its mode in showGameConfig, which opens
            // GameConfigDialog below instead of starting the game directly.
            @Composable
            fun GameButton(mode: GameMode) {
                Button(
                    onClick = { showGameConfig = mode },
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)
                ) {
                    Text(displayName(mode))
                }
            }

            // A mode's button appears only when the achievement with that exact name is unlocked.
            // With none unlocked, no game buttons are shown.
            if (model.achievementsManager.getIsAchievementUnlocked("Klondike")) {
                GameButton(GameMode.KLONDIKE)
            }
            if (model.achievementsManager.getIsAchievementUnlocked("Spider")) {
                GameButton(GameMode.SPIDER)
            }
            if (model.achievementsManager.getIsAchievementUnlocked("FreeCell")) {
                GameButton(GameMode.FREECELL)
            }
            if (model.achievementsManager.getIsAchievementUnlocked("Pyramid")) {
                GameButton(GameMode.PYRAMID)
            }
            
            // The achievements button appears only when showGameCenterIntegration is true.
            if (model.achievementsManager.showGameCenterIntegration) {
                Spacer(Modifier.height(32.dp))
                Button(
                    onClick = { model.achievementsManager.showGameCenter() },
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)
                ) {
                    Text("Achievements & Leaderboards")
                }
            }
            // HomeContent returns a composable lambda that is invoked here with empty padding,
            // because the Scaffold padding is already applied to this Column.
            HomeContent(model, backStack, newGame)(PaddingValues())
        }
    }
    if (showMenu) {
        AlertDialog(
            onDismissRequest = { showMenu = false },
            title = { Text(stringResource(R.string.data_management)) },
            text = {
                Column {
                    BackupButtons()
                    ResetButton(model::reset)
                }
            },
            confirmButton = { TextButton({ showMenu = false }) { Text(stringResource(R.string.close)) } }
        )
    }
    // The dialog gets startGame, so picking a game there clears all the dialog flags before
    // navigating.
    if (newGame.value) NewGameDialog(startGame) { newGame.value = false }
    // Local copy for the smart cast. It also lets onResult capture the mode chosen when the dialog
    // opened.
    val gameConfig = showGameConfig
    if (gameConfig != null) {
        GameConfigDialog(gameConfig, onResult = { startGame(gameConfig, it) },
            onCancel = { showGameConfig = null })
    }
}

/**
 * Two-segment selector. The first segment is selected when isRegular is true, and tapping a
 * segment passes true for the first and false for the second. It is reused for Klondike
 * difficulty, Klondike draw mode and FreeCell.
 */
@Composable
fun DifficultyRow(isRegular: Boolean, onChange: (Boolean) -> Unit) {
    SingleChoiceSegmentedButtonRow {
        SegmentedButton(isRegular, { onChange(true) }, SegmentedButtonDefaults.itemShape(0, 2)) { Text(stringResource(R.string.regular)) }
        SegmentedButton(!isRegular, { onChange(false) }, SegmentedButtonDefaults.itemShape(1, 2)) { Text(stringResource(R.string.challenge)) }
    }
}

/**
 * Holds the option state for every mode, but shows only the controls for the given mode. The
 * config is built from the current choices only when Start is pressed.
 */
@Composable
fun GameConfigDialog(mode: GameMode, onResult: (Any?) -> Unit, onCancel: () -> Unit) {
    var drawMode by remember { mutableStateOf(DrawMode.DRAW_ONE) }
    var difficulty by remember { mutableStateOf(KlondikeDifficulty.REGULAR) }
    // Starts false, so FreeCell's dialog opens with the second (challenge) segment selected.
    var isRegular by remember { mutableStateOf(false) }
    // Spider defaults to four suits. The four buttons below can only set 1 to 4.
    var suits by remember { mutableStateOf(4) }
    AlertDialog(onCancel, confirmButton = { TextButton({
        // Returns one config type per mode. Pyramid has no options, so its config is built with no
        // arguments.
        onResult(when(mode) {
            GameMode.KLONDIKE -> KlondikeConfig(drawMode, difficulty)
            GameMode.FREECELL -> FreeCellConfig(isRegular)
            GameMode.SPIDER -> SpiderConfig(suits)
            GameMode.PYRAMID -> PyramidConfig()
        })
    }) { Text(stringResource(R.string.start)) } },
        dismissButton = {
            TextButton(onCancel) { Text(stringResource(R.string.cancel)) }
        },
        title = { Text(displayName(mode)) },
        text = { Column {
            when(mode) {
                GameMode.KLONDIKE -> {
                    // Maps the row's Boolean back to the enum: true gives REGULAR, false gives
                    // CHALLENGE.
                    DifficultyRow(difficulty == KlondikeDifficulty.REGULAR) { difficulty = if(it) KlondikeDifficulty.REGULAR else KlondikeDifficulty.CHALLENGE }
                    Spacer(Modifier.height(10.dp))
                    Text(stringResource(R.string.draw_mode))
                    // The same row type chooses draw mode: the first segment is DRAW_ONE and the
                    // second is DRAW_THREE.
                    DifficultyRow(drawMode == DrawMode.DRAW_ONE) { drawMode = if (it) DrawMode.DRAW_ONE else DrawMode.DRAW_THREE }
                }
                GameMode.FREECELL -> {
                    DifficultyRow(isRegular) { isRegular = it }
                }
                GameMode.SPIDER -> {
                    Text(stringResource(R.string.suits_count))
                    // itemShape(index, 4) gives each of the four segments its place in the row, so
                    // the outer corners are rounded correctly.
                    SingleChoiceSegmentedButtonRow {
                        SegmentedButton(suits == 1, { suits = 1 }, SegmentedButtonDefaults.itemShape(0, 4)) { Text(stringResource(R.string.one_suit)) }
                        SegmentedButton(suits == 2, { suits = 2 }, SegmentedButtonDefaults.itemShape(1, 4)) { Text(stringResource(R.string.two_suits)) }
                        SegmentedButton(suits == 3, { suits = 3 }, SegmentedButtonDefaults.itemShape(2, 4)) { Text(stringResource(R.string.three_suits)) }
                        SegmentedButton(suits == 4, { suits = 4 }, SegmentedButtonDefaults.itemShape(3, 4)) { Text(stringResource(R.string.four_suits)) }
                    }
                }
                // Pyramid shows no options, only the title and buttons.
                GameMode.PYRAMID -> {
                }
            }
        } }
    )
}

/**
 * Connects a Game route to the view model and draws the board with a new-game action built from
 * the back stack.
 */
@Composable
fun GameScreen(backStack: NavBackStack, model: SolitaireViewModel, mode: GameMode) {
    val state by model.uiState.collectAsState()

    // Keyed on the route's mode, so this runs once per mode. It starts a new game only if the
    // model holds a different mode; returning to the same mode keeps the game already in progress.
    LaunchedEffect(mode) {
        if (state.gameMode != mode) {
            model.startNewGame(mode)
        }
    }

    // Runs on first composition and again whenever the model's game mode changes, clearing any
    // move left from the previous game.
    LaunchedEffect(state.gameMode) {
        model.clearMove()
    }

    GameBoardScreen(state, mode, model, NavBackStackAction(backStack, 0))
}

@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun GameBoardScreen(state: SolitaireUiState, mode: GameMode, actions: SolitaireActions, onNewGame: () -> Unit) {
    // Each branch gives null when that mode's state is null, so the fallbacks below show an unwon
    // board with 0 moves and 00:00.
    val info = when (mode) {
        GameMode.KLONDIKE -> state.klondike?.let { Triple(it.isWon, it.moveCount, it.elapsedSeconds) }
        GameMode.SPIDER -> state.spider?.let { Triple(it.isWon, it.moveCount, it.elapsedSeconds) }
        GameMode.FREECELL -> state.freeCell?.let { Triple(it.isWon, it.moveCount, it.elapsedSeconds) }
        GameMode.PYRAMID -> state.pyramid?.let { Triple(it.isWon, it.moveCount, it.elapsedSeconds) }
    }
    val isWon = info?.first ?: false
    val moveCount = info?.second ?: 0
    val time = info?.third ?: 0
    val name = displayName(mode)
    // Splits seconds into minutes and seconds, each at least two digits: 125 gives "02:05".
    // Minutes do not roll over into hours, so 3600 gives "60:00".
    val timeStr = "%02d:%02d".format(time / 60, time % 60)
    
    Scaffold(topBar = {
        TopAppBar(title = { Text("$moveCount moves | $timeStr") }, subtitle = {Text(name)}, titleHorizontalAlignment = Alignment.CenterHorizontally)
    }) { pad ->
        Column(Modifier.padding(pad).fillMaxSize()) { 
            // weight(1f) lets the board take all the height left over after the New Game button
            // below it.
            Box(Modifier.weight(1f)) { BoardContent(isWon, moveCount, time, actions, onNewGame, state, mode)(PaddingValues()) }
            Button(onNewGame, Modifier.fillMaxWidth()) { Text(stringResource(R.string.new_game)) } 
        } }
}

/**
 * Maps each mode to its localized name. It is a composable because stringResource needs a
 * composition.
 */
@Composable
fun displayName(mode: GameMode): String = when (mode) {
    GameMode.KLONDIKE -> stringResource(R.string.klondike)
    GameMode.SPIDER -> stringResource(R.string.spider)
    GameMode.FREECELL -> stringResource(R.string.freecell)
    GameMode.PYRAMID -> stringResource(R.string.pyramid)
}
