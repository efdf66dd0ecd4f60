/*
 * Holds the content folder path variable, shared so that AndroidEnvironment can map it to
 * getAppContentFolder.
 */
package net.quaritor.mobicontrol.environment;

/**
 * Environment constants.
 */
public final class EnvironmentConstants {

    public static final String FOLDER_CONTENT = "%contentmgmt%";

    private EnvironmentConstants() {
    }
}
