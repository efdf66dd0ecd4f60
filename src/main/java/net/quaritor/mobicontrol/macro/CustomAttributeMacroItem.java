/*
 * Replaces every %CustomAttr:name% token in a string with the stored value of that attribute from
 * CustomAttributeStorage; a missing or empty value becomes an empty string. Unlike the MacroItem
 * subclasses, it implements MacroItemReplacer directly and scans the text itself with a regex.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.labels.CustomAttributeStorage;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * The class is responsible for replacing the attribute macro
 */
public class CustomAttributeMacroItem implements MacroItemReplacer {

    private static final String CUSTOM_ATTRIBUTE_TEMPLATE = "%%CustomAttr:%s%%"; //$NON-NLS-1$
    /**
     * format turns %% into a single %, giving %CustomAttr:([^%]*)%; for "a%CustomAttr:site%b",
     * group 1 is "site" and the result is "a" + value + "b".
     */
    private static final String CUSTOM_ATTRIBUTE_PATTERN = String.format(CUSTOM_ATTRIBUTE_TEMPLATE, "([^%]*)");
    private static final Pattern REPLACE_CUSTOM_ATTRIBUTE_MATCHER = Pattern.compile(CUSTOM_ATTRIBUTE_PATTERN);

    private final CustomAttributeStorage customAttributeStorage;

    @Inject
    public CustomAttributeMacroItem(CustomAttributeStorage customAttributeStorage) {
        this.customAttributeStorage = customAttributeStorage;
    }

    @Override
    public String getIdentifier() {
        return "CustomAttr";
    }

    @Override
    public String replace(String value) {
        Assert.notNull(value, "Input value should not be null");
        Matcher customAttributeMatcher = REPLACE_CUSTOM_ATTRIBUTE_MATCHER.matcher(value);
        StringBuffer result = new StringBuffer();
        while (customAttributeMatcher.find()) {
            // The pattern has exactly one group, so this inner loop runs once per match.
            for (int i = 0, count = customAttributeMatcher.groupCount(); i < count; i++) {
                String attributeName = customAttributeMatcher.group(i + 1);
                String attributeValue = customAttributeStorage.getValue(attributeName);
                if (StringUtils.isEmpty(attributeValue)) {
                    attributeValue = "";
                }
                // quoteReplacement escapes $ and \ so the stored value is inserted literally
                // rather than read as group references.
                customAttributeMatcher.appendReplacement(result, Matcher.quoteReplacement(attributeValue));
            }
        }
        // Copies the text after the last match; with no matches the input comes back unchanged.
        customAttributeMatcher.appendTail(result);
        return result.toString();
    }
}
