/*
 * Boolean on/off contract for the network lockdown restriction.
 */
package net.quaritor.mobicontrol.featurecontrol

interface NetworkLockdownRestrictionManager : BooleanFeatureManager
