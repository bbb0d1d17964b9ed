/*
 * Runs LaunchMain through JUnit from a plain main, printing failures and exiting 0 only on
 * success. LaunchMain starts MainActivity under Robolectric with native graphics, which
 * captureToImage needs there. It prints every text in the semantics tree depth-first, then
 * captures the root to a PNG.
 */
package com.calrivik.games.solitaire

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import java.io.File
import kotlin.system.exitProcess
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The start: runs MainActivity under Robolectric (its host here), prints the texts on its first screen and writes it to a PNG. */
object Launcher {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(LaunchMain::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

/** Not matched by surefire's default includes (*Test, Test*, *Tests, *TestCase). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchMain {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun launch() {
        // Collects a node's own texts before its children's, so the printout follows tree order.
        fun texts(node: SemanticsNode): List<String> =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
        // The unmerged tree keeps each text on its own node instead of merging it into clickable
        // parents.
        texts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach(::println)
        // The launcher.out system property sets the path; without it, target/launcher.png is used,
        // relative to the working directory.
        val out = File(System.getProperty("launcher.out", "target/launcher.png"))
        // PNG is lossless, so the quality of 100 has no effect; use closes the stream after
        // writing.
        out.outputStream().use { rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote ${out.absolutePath}")
    }
}
