/*
 * Reacts to the end of a managed package install. It logs the outcome and runs the base class
 * result handling. On success, it makes sure the package name is in the managed installed list,
 * adding and committing it only when it is missing. Errors from the info manager are logged and
 * not rethrown, so the listener's result path always completes.
 */
package net.quaritor.mobicontrol.appcontrol;

import net.quaritor.mobicontrol.util.TimeOutFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SynchronousPremiumManagedApplicationInstallationListener extends SynchronousApplicationInstallationListener {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(SynchronousPremiumManagedApplicationInstallationListener.class);
    
    private final String packageName;
    private final ApplicationInstallationInfoManager installationInfoManager;
    
    protected SynchronousPremiumManagedApplicationInstallationListener(
                            final TimeOutFactory timeOutFactory,
                            final ApplicationInstallationInfoManager installationInfoManager,
                            final String packageName,
                            final PackageNotificationSender packageNotificationSender,
                            final PendingActionListener pendingActionListener) {
        super(timeOutFactory, packageName, packageNotificationSender, pendingActionListener);
        this.packageName = packageName;
        this.installationInfoManager = installationInfoManager;
    }
    
    @Override
    public void onApplicationInstallationFinished(final boolean status) {
        LOGGER.info("Pkg {{}} installation completed, status={}", packageName, status);
        // Both the public callback and subclasses go through handleResult, so an override of
        // handleResult changes what happens on every finish.
        handleResult(status);
    }
    
    @Override
    protected void handleResult(boolean status) {
        // The base handling runs first and for any status; the managed list is touched only
        // afterwards, and only when status is true.
        super.handleResult(status);
        
        if (status) {
            try {
                // The contains check keeps the list free of duplicates and skips the commit
                // entirely when the package is already listed.
                if (!installationInfoManager.getManagedInstalledList().contains(packageName)) {
                    // package was installed, but not in managed list
                    installationInfoManager.addToManagedInstalledList(packageName);
                    // The commit follows the add; going by the log message below, this is the step
                    // that saves the list to preferences.
                    installationInfoManager.commitManagedInstalledList();
                }
            } catch (ManagerGenericException e) {
                LOGGER.error("Error saving installed list to preferences", e);
            }                
        }
    }
    
}
