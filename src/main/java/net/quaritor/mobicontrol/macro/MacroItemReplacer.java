package net.quaritor.mobicontrol.macro;

/**
 * Interface for data structures that have an Macro identifier that can be used in macro expressions.
 */
public interface MacroItemReplacer {

    /**
     * Get an identifier for this replacer.
     * @return identifier that can be used for this replacer.
     */
    String getIdentifier();

    /**
     * Run macro on a string and replace whatever macro that are appropriate for this replacer.
     * @param input string to query for replacement expression.
     * @return string with substituted macro.
     */
    String replace(String input);
}
