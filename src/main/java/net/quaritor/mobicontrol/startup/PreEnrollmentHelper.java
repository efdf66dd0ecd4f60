/*
 * Two checks consulted before enrollment: whether an activity is required and whether provisioning
 * is incomplete.
 */
package net.quaritor.mobicontrol.startup;

public interface PreEnrollmentHelper {

    boolean isActivityRequired();

    boolean isProvisioningIncomplete();

}
