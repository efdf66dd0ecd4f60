/*
 * Supplies one identifier string through getGsfId.
 */
package net.quaritor.mobicontrol.play;

public interface GooglePlayServicesIdentifier {
    String getGsfId();
}
