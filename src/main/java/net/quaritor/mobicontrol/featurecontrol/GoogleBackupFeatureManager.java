/*
 * Marks the boolean feature manager used for the Google backup feature, adding no members.
 */
package net.quaritor.mobicontrol.featurecontrol;

public interface GoogleBackupFeatureManager extends BooleanFeatureManager {
}
