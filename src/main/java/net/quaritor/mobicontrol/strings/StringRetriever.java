package net.quaritor.mobicontrol.strings;

/**
 * Resolves agent texts to the current locale.
 */
public interface StringRetriever {

    /**
     * The localized text of the string, with the arguments filled into its format placeholders.
     */
    String getSystemString(SystemString string, Object... args);
}
