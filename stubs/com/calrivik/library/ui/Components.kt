// Stand-in for the maker's library com.calrivik.library (not to be had here): its Material 3 components.
package com.calrivik.library.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.CardColors
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.material3.Button as M3Button
import androidx.compose.material3.Card as M3Card
import androidx.compose.material3.SegmentedButton as M3SegmentedButton
import androidx.compose.material3.SingleChoiceSegmentedButtonRow as M3SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text as M3Text

@Composable
fun Button(onClick: () -> Unit, modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) =
    M3Button(onClick, modifier, content = content)

@Composable
fun Card(modifier: Modifier = Modifier, colors: CardColors = CardDefaults.cardColors(), content: @Composable ColumnScope.() -> Unit) =
    M3Card(modifier, colors = colors, content = content)

@Composable
fun Text(text: String, modifier: Modifier = Modifier, style: TextStyle = LocalTextStyle.current) = M3Text(text, modifier, style = style)

@Composable
fun SingleChoiceSegmentedButtonRow(modifier: Modifier = Modifier, content: @Composable SingleChoiceSegmentedButtonRowScope.() -> Unit) =
    M3SingleChoiceSegmentedButtonRow(modifier, content = content)

/** A segment of [scope]'s row; without [checkIcon] and [icon] it shows its label alone. */
@Composable
fun SegmentedButton(
    scope: SingleChoiceSegmentedButtonRowScope, selected: Boolean, onClick: () -> Unit, shape: Shape,
    modifier: Modifier? = null, checkIcon: Boolean = true, icon: (@Composable () -> Unit)? = null, label: @Composable () -> Unit,
) = with(scope) {
    M3SegmentedButton(
        selected, onClick, shape, modifier ?: Modifier,
        icon = icon ?: if (checkIcon) ({ SegmentedButtonDefaults.Icon(selected) }) else ({}), label = label,
    )
}
