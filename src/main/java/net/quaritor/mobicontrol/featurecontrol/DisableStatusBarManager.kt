package net.quaritor.mobicontrol.featurecontrol

/**
 * Disable expand status bar feature.
 */
interface DisableStatusBarManager : BooleanFeatureManager
