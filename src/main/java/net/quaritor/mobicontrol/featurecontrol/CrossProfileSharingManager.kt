package net.quaritor.mobicontrol.featurecontrol

/**
 * Cross profile copy-paste.
 */
interface CrossProfileSharingManager : BooleanFeatureManager
