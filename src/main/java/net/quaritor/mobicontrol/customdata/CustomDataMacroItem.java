/*
 * Expands %MCCustomData:name% macros in a string with custom data values. replace reads all
 * entries fresh from CustomDataManager on each call and substitutes them one after another, so a
 * macro whose name has no entry stays in the text unchanged.
 */
package net.quaritor.mobicontrol.customdata;

import com.google.inject.Inject;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.macro.MacroItemReplacer;

/**
 * Substitutes all custom data macros with respective values from {@link CustomDataManager}.
 * <p>
 *     Macro smart item searches for patterns in the string, wrapped into <strong>%MCCustomData:valueName%</strong>.
 * </p>
 */
public class CustomDataMacroItem implements MacroItemReplacer {

    public static final String TAG_BEGIN = "%MCCustomData:";
    private static final String CASE_INSENSITIVE = "(?i)";
    private static final String TAG_END = "%";

    private final CustomDataManager customDataManager;

    @Inject
    public CustomDataMacroItem(final CustomDataManager customDataManager) {
        this.customDataManager = customDataManager;
    }

    @Override
    public String getIdentifier() {
        return "MCCustomData";
    }

    @Override
    public String replace(final String contentWithMacroItem) {
        String substitutedContent = contentWithMacroItem;
        List<CustomData> customData = customDataManager.readAll();

        for (final CustomData item : customData) {
            // The tag is quoted so names containing regex characters match literally, the (?i)
            // prefix makes tag and name case-insensitive, and quoteReplacement keeps '$' and '\'
            // in values literal; e.g. "%mccustomdata:Site%" becomes "HQ" for the entry Site=HQ.
            substitutedContent =
                substitutedContent.replaceAll(
                    CASE_INSENSITIVE + Pattern.quote(TAG_BEGIN + item.getName() + TAG_END),
                    Matcher.quoteReplacement(item.getValue())
                );
        }

        return substitutedContent;
    }
}
