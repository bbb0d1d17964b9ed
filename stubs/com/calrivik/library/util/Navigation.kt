// Stand-in for the maker's library com.calrivik.library (not to be had here): its navigation.
package com.calrivik.library.util

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/** The keys on screen, the last one shown. */
class NavBackStack(vararg keys: Any) : MutableList<Any> by mutableStateListOf(*keys) {
    fun navigate(key: Any) = add(key)

    fun pop() = removeLastOrNull()
}

@Composable
fun rememberNavBackStack(vararg keys: Any) = remember { NavBackStack(*keys) }

/** [obj] is the key being drawn. */
class EntryProviderScope<T>(val obj: T)

/** Draws the last key; system back pops while more than one is stacked. */
@Composable
fun MainNavigation(backStack: NavBackStack, modifier: Modifier = Modifier, content: @Composable EntryProviderScope<Any>.(Any) -> Unit) {
    // Composed only while there is somewhere to go back to, so it is the newest back handler then.
    if (backStack.size > 1) BackHandler { backStack.pop() }
    val top = backStack.last()
    Box(modifier) { key(top) { EntryProviderScope(top).content(top) } }
}
