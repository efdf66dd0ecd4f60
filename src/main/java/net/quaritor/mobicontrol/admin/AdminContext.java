/*
 * Keeps an admin-active flag and gates actions on it; the flag is seeded from
 * DeviceAdministrationManager at construction and changed only by activateAdmin and
 * deactivateAdmin. execute runs the action while the flag is set and otherwise logs and returns
 * the action's default, holding the same lock as the flag changes.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminContext {
  private static final Logger LOGGER = LoggerFactory.getLogger(AdminContext.class);
  private boolean isMyAdminActive;
  private boolean isSilentlyActivated;

  @Inject
  public AdminContext(DeviceAdministrationManager dam) {
    isMyAdminActive = dam.isAdminActive();
    isSilentlyActivated = false;
  }

  public synchronized <V, T extends Throwable> V execute(AdminRunnableWithResult<V, T> action) throws T {
    if (isMyAdminActive) {
      return action.run();
    } else {
      LOGGER.warn("Execution of admin action '{}' requested with disabled admin. Falling back to default values.", action.describe());
      return action.getDefault();
    }
  }

  public synchronized boolean isAdminActive() {
    return isMyAdminActive;
  }

  public synchronized void activateAdmin() {
    LOGGER.info("activated.");
    isMyAdminActive = true;
  }

  public synchronized void deactivateAdmin() {
    LOGGER.info("deactivated.");
    isMyAdminActive = false;
  }

  /**
   * Unlike the admin flag, the silent-activation flag starts false and is read and written without
   * synchronization.
   */
  public boolean isSilentlyActivated() {
    return isSilentlyActivated;
  }

  public void setSilentlyActivated(boolean silentlyActivated) {
    isSilentlyActivated = silentlyActivated;
  }
}
