package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import java.util.Map;
import java.util.Set;

/**
 * This class understands MC-defined properties and does not know anything about system macros
 */
public class MacroReplacer {
    private final Map<String, MacroItemReplacer> itemsMacroIdentifierMap;

    @Inject
    public MacroReplacer(@MacroItems
    final Set<MacroItemReplacer> macroItems) {
        // Duplicate identifiers, compared ignoring case, fail injection.
        itemsMacroIdentifierMap = MacroUtils.initMacroIdentifierMap(macroItems);
    }

    /**
     * Returns the input unchanged when none of its macro names match an item.
     */
    public String process(final String input) {
        return MacroUtils.processMacro(input, itemsMacroIdentifierMap);
    }
}
