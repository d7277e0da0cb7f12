// Stands in for an Android device: starts the app's MainActivity under Robolectric (and the provider stand-in in
// the same process) and takes typed commands on standard input; activities the app starts (the player) come up
// on top. Not a surefire test (the name does not end in Test). Start it as the README says ("Running it here").
package stubs

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Commands, one a line (# starts a comment; {provider} is replaced by the provider's address):
 *   show                     the top activity's texts, fields and buttons
 *   tap TEXT | long-tap TEXT the first node whose text or content description is TEXT
 *   type LABEL TEXT          types into the field labelled LABEL ("quote" a label of several words)
 *   back | wait MS           back button | advance the clock by MS (players, timers)
 *   shot FILE.png | quit     screenshot (needs -Drobolectric.graphicsMode=NATIVE, x86_64 Linux only) | stop
 * Native graphics crash the JVM once ExoPlayer starts here, so they are off unless asked for.
 * -Ddevice.provider=PORT (default 0, a free port; "none": no provider), -Ddevice.qualifiers=w960dp-h540dp-land.
 */
@RunWith(RobolectricTestRunner::class)
class Device {
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val rule = createEmptyComposeRule(Dispatchers.Main) // effects resume on the main thread, as on a device
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val stack = ArrayList<Pair<ActivityScenario<Activity>, Activity>>()
    private val top get() = stack.last().second
    private fun Context.activity() = generateSequence(this) { (it as? ContextWrapper)?.baseContext }.filterIsInstance<Activity>().firstOrNull()
    private val inTop get() = top.let { t -> SemanticsMatcher("in top activity") { (it.root as? View)?.context?.activity() === t } }

    private fun first(m: SemanticsMatcher): SemanticsNodeInteraction {
        if (rule.onAllNodes(m and inTop).fetchSemanticsNodes().isEmpty()) // not composed yet: scroll the lists to it
            rule.onAllNodes(hasScrollToNodeAction() and inTop).let { l -> l.fetchSemanticsNodes().indices.forEach { runCatching { l[it].performScrollToNode(m) } } }
        return rule.onAllNodes(m and inTop).apply { check(fetchSemanticsNodes().isNotEmpty()) { "no node: ${m.description}" } }.onFirst()
    }

    /** Scrolls the node into view and runs its click (or long click) action, else touches it. */
    private fun SemanticsNodeInteraction.tap(long: Boolean) {
        runCatching { performScrollTo() }
        val a = if (long) SemanticsActions.OnLongClick else SemanticsActions.OnClick
        if (a in fetchSemanticsNode().config) performSemanticsAction(a) else performTouchInput { if (long) longClick() else click() }
    }

    private fun launch(intent: Intent) {
        val s = ActivityScenario.launch<Activity>(intent)
        lateinit var a: Activity; s.onActivity { a = it }
        stack += s to a
        println("ACTIVITY ${a.javaClass.simpleName}")
    }

    /** Brings up activities the app started and drops those that finished. */
    private fun sync() {
        rule.waitForIdle()
        while (true) launch(shadowOf(app).nextStartedActivity ?: break)
        while (stack.size > 1 && top.isFinishing) { stack.removeAt(stack.size - 1).first.close(); println("ACTIVITY ${top.javaClass.simpleName}") }
        rule.waitForIdle()
    }

    private fun dump(n: SemanticsNode, depth: Int) {
        val c = n.config
        val parts = listOfNotNull(
            c.getOrNull(SemanticsProperties.Role)?.toString(),
            c.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { "\"$it\"" },
            c.getOrNull(SemanticsProperties.EditableText)?.let { "value=\"$it\"" },
            c.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ") { "desc=\"$it\"" },
            "[tap]".takeIf { SemanticsActions.OnClick in c }, "[type]".takeIf { SemanticsActions.SetText in c })
        if (parts.isNotEmpty()) println("  ".repeat(depth) + parts.joinToString(" "))
        n.children.forEach { dump(it, if (parts.isEmpty()) depth else depth + 1) }
    }

    private fun shot(path: String) {
        val window = top.window
        val bmp = Bitmap.createBitmap(window.decorView.width, window.decorView.height, Bitmap.Config.ARGB_8888)
        var result = -1
        PixelCopy.request(window, bmp, { result = it }, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        check(result == PixelCopy.SUCCESS) { "PixelCopy result $result" }
        File(path).apply { absoluteFile.parentFile?.mkdirs() }.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("SHOT $path ${bmp.width}x${bmp.height}")
    }

    @Test
    fun run() {
        System.getProperty("device.qualifiers")?.let { RuntimeEnvironment.setQualifiers(it) }
        val provider = System.getProperty("device.provider", "0").takeIf { it != "none" }?.let { Provider(it.toInt()) }
        provider?.let { println("PROVIDER ${it.url} user ${it.user} password ${it.pass}") }
        launch(Intent(app, Class.forName("com.talrenia.app.MainActivity")))
        sync()
        val input = System.`in`.bufferedReader()
        while (true) {
            val line = (input.readLine() ?: break).trim().replace("{provider}", provider?.url ?: "")
            if (line.isEmpty() || line.startsWith("#")) continue
            println("> $line")
            val cmd = line.substringBefore(' '); val arg = line.substringAfter(' ', "")
            try {
                when (cmd) {
                    "show" -> rule.onAllNodes(isRoot() and inTop).fetchSemanticsNodes().forEach { dump(it, 0) }
                    "tap", "long-tap" -> first(hasText(arg) or hasContentDescription(arg)).tap(cmd == "long-tap")
                    "type" -> {
                        val quoted = arg.startsWith('"')
                        val label = if (quoted) arg.substring(1).substringBefore('"') else arg.substringBefore(' ')
                        val text = (if (quoted) arg.substring(1).substringAfter('"') else arg.substringAfter(' ', "")).trim()
                        first(hasSetTextAction() and (hasText(label, substring = true) or hasContentDescription(label))).performTextInput(text)
                    }
                    "shot" -> shot(arg.ifEmpty { "device.png" })
                    "back" -> (top as? androidx.activity.ComponentActivity)?.onBackPressedDispatcher?.onBackPressed() ?: top.finish()
                    "wait" -> repeat(((arg.toLongOrNull() ?: 1000) / 50).toInt()) { // fake clocks (looper, Compose); real time for loader threads
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); rule.mainClock.advanceTimeBy(50); Thread.sleep(10) }
                    "quit" -> break
                    else -> println("ERR unknown command: $cmd")
                }
                sync()
            } catch (e: Throwable) { println("ERR ${e.javaClass.simpleName}: ${e.message?.lineSequence()?.firstOrNull()}") }
        }
        stack.reversed().forEach { it.first.close() }
        provider?.stop()
        println("BYE")
    }
}
