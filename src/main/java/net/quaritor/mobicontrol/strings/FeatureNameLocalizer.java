package net.quaritor.mobicontrol.strings;

/**
 * Turns the internal name of a feature into its display name in the current locale.
 */
public interface FeatureNameLocalizer {

    String localize(String featureName);
}
