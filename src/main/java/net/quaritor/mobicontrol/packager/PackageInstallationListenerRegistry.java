/*
 * Maps package descriptor ids to the listener waiting on that package's installation. Every method
 * is synchronized on the registry, on top of the concurrent map. Adding a listener for an id that
 * already has one replaces it, and removal searches by listener identity rather than by id.
 */
package net.quaritor.mobicontrol.packager;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Iterator;
import java.util.Map;

import net.quaritor.mobicontrol.packager.pcg.PackageInstallationListener;

/**
 * Registry for {@link PackageInstallationListener}.
 */
public class PackageInstallationListenerRegistry {
  private final Map<Long, PackageInstallationListener> listeners = new ConcurrentHashMap<>();

  public synchronized PackageInstallationListener getListenerForPackageDescriptor(final PackageDescriptor packageDescriptor) {
    return this.listeners.get(packageDescriptor.getId());
  }

  public synchronized void addListenerForPackageDescriptor(final PackageInstallationListener packageInstallationListener,
                                                           final PackageDescriptor packageDescriptor) {
    this.listeners.put(packageDescriptor.getId(), packageInstallationListener);
  }

  /**
   * Matches by reference and stops after the first hit, so if the same listener is registered
   * under several ids, one call removes only one entry.
   */
  public synchronized void removeListener(final PackageInstallationListener packageInstallationListener) {
    Iterator<PackageInstallationListener> iterator = this.listeners.values().iterator();
    while (iterator.hasNext()) {
      PackageInstallationListener listener = iterator.next();
      if (listener == packageInstallationListener) {
        iterator.remove();
        break;
      }
    }
  }
}
