/*
 * Builds the pending action that requests uninstalling a package, carrying the package name in its
 * message data under "package". The action's id comes from createId, which callers can also use
 * alone to derive the same id from just the package name. The class only has static helpers, and
 * its constructor is private.
 */
package net.quaritor.mobicontrol.appcontrol;

import net.quaritor.mobicontrol.messagebus.MessageData;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Helper methods to create appcontrol related {@link PendingAction}-s.
 */
final class AppcontrolPendingActions {
    private AppcontrolPendingActions() {
        // hidden constructor
    }

    /**
     * The title and description come from the string retriever. The id is set after construction,
     * so any two actions built for the same package get equal ids.
     */
    static PendingAction createUninstallAction(final StringRetriever stringRetriever, final String packageName) {
        Assert.hasLength(packageName, "packageName parameter can't be null or empty.");
        final MessageData messageData = new MessageData();
        messageData.putString("package", packageName);
        final PendingAction pendingUninstallationAction = new PendingAction(
                PendingActionType.APPLICATION_UNINSTALL,
                stringRetriever.getSystemString(SystemString.PENDING_APPLICATION_UNINSTALLATION_REQUIRED),
                stringRetriever.getSystemString(SystemString.PENDING_APPLICATION_UNINSTALLATION_REQUIRED_DESCRIPTION),
                messageData);
        pendingUninstallationAction.setId(createId(packageName));
        return pendingUninstallationAction;
    }

    /**
     * Prefixes the name, so "com.example.app" gives "uninstall.com.example.app". A null or empty
     * name fails the assertion before anything is concatenated.
     */
    static String createId(final String packageName) {
        Assert.hasLength(packageName, "packageName parameter can't be null or empty.");
        return "uninstall." + packageName;
    }
}
