package net.quaritor.vpn.host

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds (the app works on real background threads too). */
fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** The view tree as text: class, id, visibility and text of each view that is shown. */
fun viewTree(view: View, indent: String = ""): String {
    if (view.visibility == View.GONE) return ""
    val id = if (view.id != View.NO_ID) runCatching { " #" + view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
    val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
    val hidden = if (view.visibility == View.INVISIBLE) " (invisible)" else ""
    val sb = StringBuilder("$indent${view.javaClass.simpleName}$id$text$hidden\n")
    if (view is ViewGroup) for (i in 0 until view.childCount) sb.append(viewTree(view.getChildAt(i), "$indent  "))
    return sb.toString()
}
