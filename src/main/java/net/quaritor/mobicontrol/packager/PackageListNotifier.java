/*
 * Turns a server package list, keyed by integer index, into download descriptors and publishes
 * them in one asynchronous PACKAGE_LIST_UPDATED message on the message bus. Entries are visited in
 * ascending index order. Only entries whose Cmd value maps to PENDING_INSTALL produce a
 * descriptor. The message is sent even when none do, and it then carries an empty list.
 */
package net.quaritor.mobicontrol.packager;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageData;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Handles messages coming from PackageList received from server and sends a list of
 * packages to download.
 */
public class PackageListNotifier {
    private static final String KEY_PKG = "Pck";

    private final PackageDownloadDescriptorFactory packageDownloadDescriptorFactory;
    private final MessageBus messageBus;

    @Inject
    public PackageListNotifier(MessageBus messageBus,
                               PackageDownloadDescriptorFactory packageDownloadDescriptorFactory) {
        this.packageDownloadDescriptorFactory = packageDownloadDescriptorFactory;
        this.messageBus = messageBus;
    }

    public void sendNotification(final Map<Integer, KeyValueString> packageList) {
        sendPackagesToDownload(createDownloadDescriptorsList(packageList));
    }

    private List<PackageDownloadDescriptor> createDownloadDescriptorsList(final Map<Integer, KeyValueString> packageList) {
        final List<PackageDownloadDescriptor> packageDownloadDescriptors = new ArrayList<>();
        final List<Integer> indexes = new ArrayList<>(packageList.keySet());
        // Sorting keeps the descriptors in index order whatever order the map iterates in.
        Collections.sort(indexes);
        for (final int index : indexes) {
            final KeyValueString pkgDescriptor = packageList.get(index);
            PackageAction action = PackageAction.fromCommandString(pkgDescriptor.getString("Cmd"));
            if (action == PackageAction.PENDING_INSTALL) {
                final String containerId = pkgDescriptor.getString("ContainerId");
                // The package key carries the entry's own index, so entry 3 is read from "Pck3".
                final String pkg = pkgDescriptor.getString(KEY_PKG + index);
                // Missing block values default to 0 for both the start block and the total block
                // count.
                final int startBlock = pkgDescriptor.getInt("StartBlock", 0);
                final int totalBlocks = pkgDescriptor.getInt("TotalBlock", 0);
                final PackageDownloadDescriptor descriptor = packageDownloadDescriptorFactory.create(pkg, startBlock, totalBlocks, containerId);
                packageDownloadDescriptors.add(descriptor);
            }
        }
        return packageDownloadDescriptors;
    }

    private void sendPackagesToDownload(final List<PackageDownloadDescriptor> packageDownloadDescriptors) {
        final MessageData messageData = new MessageData();
        // A new ArrayList is stored, so the message holds its own list rather than the one built
        // here.
        messageData.put("Packages", new ArrayList<>(packageDownloadDescriptors));
        messageBus.sendMessageAsync(new Message("net.quaritor.mobicontrol.PACKAGE_LIST_UPDATED", "", messageData));
    }
}
