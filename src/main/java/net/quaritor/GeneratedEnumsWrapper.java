/*
 * Holds a single string constant naming a setting for blocking app installs from unknown sources.
 */
package net.quaritor;

public final class GeneratedEnumsWrapper {
  private GeneratedEnumsWrapper() {}

  public static final String DISABLE_INSTALLATION_FROM_UNKNOWN_SOURCES_GLOBALLY = "DisableInstallationFromUnknownSourcesGlobally";
}
