package net.quaritor.mobicontrol.featurecontrol

/**
 * Disable third party input mechanisms managing interface.
 */
interface AfwDisableThirdPartyInputManager : BooleanFeatureManager
