/*
 * Holds the short and long restriction messages, each with a getter and a setter.
 */
package net.quaritor.mobicontrol.featurecontrol;

public interface RestrictionMessageFeatureManager {

    String getShortMessage();

    void setShortMessage(String message);

    String getLongMessage();

    void setLongMessage(String message);
}
