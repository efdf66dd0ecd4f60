/*
 * Turns a kiosk profile into page HTML: the template text, read from the profile's file or built
 * from its menu items, is stored in a volatile field and then passed through the macro replacer.
 * The custom-data keys and the macro queries all scan that stored raw text, before replacement, so
 * they still see the macro names themselves rather than their values.
 */
package net.quaritor.mobicontrol.lockdown.template

import net.quaritor.mobicontrol.lockdown.LockdownProfile
import net.quaritor.mobicontrol.macro.MacroReplacer
import net.quaritor.mobicontrol.macro.MacroUtils
import org.slf4j.LoggerFactory
import java.io.File
import java.util.Locale
import java.util.regex.Pattern
import javax.inject.Inject

/**
 * Builds the kiosk page from the profile's template file: its macros are replaced, and without a template the
 * page is a list of the profile's menu items. The macro checks look at the last template read. No refresh
 * message is sent from here: the processor refreshes the kiosk page itself.
 */
class DefaultMenuMarkupBuilder @Inject constructor(
    private val macroReplacer: MacroReplacer
) : MenuMarkupBuilder {

    @Volatile
    private var template: String = ""

    override val customDataKeys: List<String>
        get() {
            val matcher = CUSTOM_DATA.matcher(template)
            val keys = mutableListOf<String>()
            while (matcher.find()) {
                // Group 1 of each match is lowercased with the English locale; duplicates are kept
                // in match order.
                keys.add(matcher.group(1).lowercase(Locale.ENGLISH))
            }
            return keys
        }

    override fun buildFromFile(profile: LockdownProfile, sendLockdownRefreshMessage: Boolean): String {
        val file = File(profile.path)
        // A path that is not a regular file, whether missing or a folder, falls back to the menu
        // list.
        template = if (file.isFile) file.readText() else menuList(profile)
        val html = macroReplacer.process(template)
        LOGGER.debug("built page of profile {} from {}", profile.id, if (file.isFile) file else "its menu items")
        return html
    }

    override fun isDeviceMacroExists(): Boolean = containsAny(DEVICE_MACROS)

    override fun isSimStateMacroExists(): Boolean = containsAny(SIM_MACROS)

    override fun isNetworkMacroExists(): Boolean = containsAny(NETWORK_MACROS)

    override fun isDeviceLocationMacroExists(): Boolean = containsAny(LOCATION_MACROS)

    private fun containsAny(macros: List<String>): Boolean {
        // Lowercasing with the English locale makes the search case-insensitive whatever the
        // device language: %Battery% in a template matches battery.
        val lower = template.lowercase(Locale.ENGLISH)
        return macros.any { lower.contains("%$it%") }
    }

    private fun menuList(profile: LockdownProfile): String {
        if (profile.menuItemsList.isEmpty()) {
            // No items to list: the builder's shared error page is used as the template.
            return MenuMarkupBuilder.ERROR_HTML
        }
        val items = profile.menuItemsList.joinToString("") {
            "<li><a href=\"${escape(it.uri)}\">${escape(it.displayName)}</a></li>"
        }
        return "<html><body><ul>$items</ul></body></html>"
    }

    private fun escape(text: String?): String = (text ?: "")
        .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    companion object {
        private val LOGGER = LoggerFactory.getLogger(DefaultMenuMarkupBuilder::class.java)
        private val CUSTOM_DATA = Pattern.compile(MacroUtils.CUSTOM_DATA_MACRO_PATTERN_STRING, Pattern.CASE_INSENSITIVE)
        private val DEVICE_MACROS = listOf("devicename", "personalized_device_name", "battery")
        private val SIM_MACROS = listOf("iccid", "imsi", "phonenumber", "cell_provider")
        private val NETWORK_MACROS = listOf("hostname")
        private val LOCATION_MACROS = listOf("mcdevicelocation")
    }
}
