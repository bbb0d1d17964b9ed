/*
 * Draws the home screen from a view model, a navigation back stack and a shared Boolean state: a
 * Resume button while a game is active, a New Game button, and a row of one stats card per game
 * mode. Resume pushes a Route.Game for the mode in the collected UI state onto the back stack. New
 * Game only sets the shared state to true and leaves the next step to whatever observes it. Stats
 * come from the view model's stats repository on each recomposition.
 */
package com.calrivik.games.solitaire

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.calrivik.games.solitaire.data.GameMode
import com.calrivik.games.solitaire.util.SolitaireViewModel
import com.calrivik.library.ui.Button
import com.calrivik.library.ui.Card
import com.calrivik.library.util.NavBackStack

class HomeContent(
    private val model: SolitaireViewModel,
    private val stack: NavBackStack,
    private val state: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
        paddingValues: PaddingValues
    ) {
        // The caller's padding is applied first, so the 16.dp margin sits inside it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Collecting the state makes this column recompose on changes, and the resume click
            // reads the value when clicked, so it opens the current mode.
            val uiState = model.uiState.collectAsState()
            // Resume is offered only while a game is active.
            if (model.hasActiveGame()) {
                // The route gets the default null config, so the game is opened by mode alone.
                Button(
                    onClick = { stack.add(Route.Game(uiState.value.gameMode)) },
                    modifier = Modifier.fillMaxWidth(),
                    content = { Text("Resume Game") }
                )
            }
            Button(
                onClick = { state.value = true },
                modifier = Modifier.fillMaxWidth(),
                content = { Text("New Game") }
            )
            // Each card takes weight 1f, so the four modes share the width equally: on a
            // 360.dp-wide row, three 8.dp gaps leave 336.dp, which gives 84.dp per card.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // There is one card per GameMode entry, in declaration order.
                for (mode in GameMode.entries) {
                    // Stats are read again on every recomposition of this row.
                    val modeStats = model.statsRepository.getModeStats(mode)
                    val name = displayName(mode)
                    val colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surface
                    )
                    // The card shows the mode's name over the text form of its stats object.
                    Card(
                        modifier = Modifier.weight(1f),
                        colors = colors,
                        content = {
                            Text(name)
                            Text(modeStats.toString())
                        }
                    )
                }
            }
        }
    }
}
