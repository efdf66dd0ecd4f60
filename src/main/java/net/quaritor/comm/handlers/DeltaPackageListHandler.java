/*
 * Parses a delta package list and feeds each package to the package processor. The master list
 * buffer is read in sequence: a leading entry is skipped, then one key-value string per package is
 * read, then the remaining strings are merged into install order patterns. Install orders are
 * numbered across containers and each package gets a descriptor with its order. Listeners are
 * notified with the raw package map before the packages are processed. A request is answered even
 * when reading the buffer throws IOException.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import java.util.concurrent.ConcurrentHashMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import net.quaritor.comm.CommDeltaPackageListMsg;
import net.quaritor.comm.CommException;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.packager.PackageDescriptor;
import net.quaritor.mobicontrol.packager.PackageDescriptorFactory;
import net.quaritor.mobicontrol.packager.PackageListNotifier;
import net.quaritor.mobicontrol.packager.SotiPackageProcessor;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeltaPackageListHandler extends MessageHandlerBase<CommDeltaPackageListMsg> {
    /**
     * Prefix of the identifier key in each package entry; package 3's entry holds its identifier
     * under "Pck3".
     */
    private static final String KEY_PKG = "Pck";
    private static final String KEY_PACKAGE_ORDER = "InstallOrder";

    private static final Logger LOGGER = LoggerFactory.getLogger(DeltaPackageListHandler.class);

    private final SotiPackageProcessor packageProcessor;
    private final Environment environment;
    private final PackageListNotifier packageListNotifier;
    private final PackageDescriptorFactory packageDescriptorFactory;

    @Inject
    public DeltaPackageListHandler(MessageBus messageBus,
                                   SotiPackageProcessor sotiPackageProcessor,
                                   Environment environment,
                                   PackageListNotifier packageListNotifier,
                                   PackageDescriptorFactory packageDescriptorFactory) {
        super(messageBus);
        this.environment = environment;
        this.packageProcessor = sotiPackageProcessor;
        this.packageListNotifier = packageListNotifier;
        this.packageDescriptorFactory = packageDescriptorFactory;
    }


    /**
     * Consumes every string left in the buffer and merges each into one KeyValueString, so it must
     * run after readPackageData has taken the package entries. An already empty buffer yields an
     * empty result.
     */
    private static KeyValueString readInstallOrderData(SotiDataBuffer buffer) throws IOException {
        KeyValueString serializedInstallOrderPattern = new KeyValueString();

        while(buffer.available() > 0) {
            String installOrderPatterns = buffer.readString();
            serializedInstallOrderPattern.append(new KeyValueString(installOrderPatterns));
        }

        return serializedInstallOrderPattern;
    }

    /**
     * Skips one leading string, then reads exactly packagesCount strings keyed 1 to packagesCount.
     * These 1-based keys are what createPackageDescriptorList appends to Pck. A count of 0 still
     * skips the first entry and returns an empty map.
     */
    private static Map<Integer, KeyValueString> readPackageData(int packagesCount, SotiDataBuffer buffer) throws IOException {
        buffer.readString(); //skipping the leading entry of the master list
        Map<Integer, KeyValueString> packageMap = new HashMap<Integer, KeyValueString>();
        for (int i = 1; i <= packagesCount; i++) {
            KeyValueString keyValueString = new KeyValueString(buffer.readString());
            packageMap.put(i, keyValueString);
        }
        return packageMap;
    }

    /**
     * Collects each package's ContainerId once, in the order first seen among the given values;
     * three packages in containers 0, 5 and 0 give [0, 5].
     */
    private static Collection<String> buildUniqueContainerList(Collection<KeyValueString> packageKeyValueStringMap) {
        Collection<String> uniqueContainerIds = new LinkedHashSet<String>();
        for (KeyValueString string : packageKeyValueStringMap) {
            uniqueContainerIds.add(string.getString("ContainerId"));
        }
        return uniqueContainerIds;
    }

    /**
     * globalInstallOrder is not reset per container, so numbering runs across containers.
     * Containers 0 and 5 with InstallOrder=a,b and InstallOrder_5=c give a→0, b→1 and c→2. A
     * package listed twice keeps its later number, so a,b,a gives a→2 and b→1.
     */
    private static Map<String, Map<String, Integer>> buildContainerInstallOrderMap(Iterable<String> containers, KeyValueString serializedInstallOrderPattern) {
        Map<String, Map<String, Integer>> containerInstallOrderMap = new ConcurrentHashMap<String, Map<String, Integer>>();
        int globalInstallOrder = 0;
        for (String containerId : containers) {
            // The default container "0" uses the plain key, others get the container ID as suffix
            String keyName = "0".equals(containerId) ? KEY_PACKAGE_ORDER : KEY_PACKAGE_ORDER + "_" + containerId;
            Map<String, Integer> packageInstallOrderMap = new ConcurrentHashMap<String, Integer>();
            List<String> numberOfPackages = StringUtils.split(serializedInstallOrderPattern.getString(keyName), ",");
            for (String installPackages : numberOfPackages) {
                packageInstallOrderMap.put(installPackages, globalInstallOrder);
                globalInstallOrder++;
            }

            containerInstallOrderMap.put(containerId, packageInstallOrderMap);
        }

        return containerInstallOrderMap;
    }

    @Override
    public void handle(CommDeltaPackageListMsg message) throws CommException {

        try {
            SotiDataBuffer masterListMsg = message.getMasterList();

            // Package data must be read before install order data because both come from the same
            // sequential buffer.
            Map<Integer, KeyValueString> packageKeyValueStringMap = readPackageData(message.getPackagesCount(), masterListMsg);
            KeyValueString serializedInstallOrderPattern = readInstallOrderData(masterListMsg);

            List<PackageDescriptor> packageDescriptorList = createPackageDescriptorList(packageKeyValueStringMap, serializedInstallOrderPattern);

            // Listeners get the raw package map before any package is processed. A parse
            // IOException skips both steps and is only logged.
            packageListNotifier.sendNotification(packageKeyValueStringMap);
            processPackages(packageDescriptorList);
        } catch (IOException e) {
            LOGGER.error("Invalid DELTA_PACKAGE_LIST_MSG", e);
        }

        // This is reached after an IOException too, so the sender is answered whatever the parse
        // outcome.
        if (message.isRequest()) {
            sendResponse(message);
        }
    }

    /**
     * Processes descriptors in list order, which follows the package map's iteration rather than
     * install order; the order travels inside each descriptor.
     */
    private void processPackages(List<PackageDescriptor> packageDescriptorList) {
        for (PackageDescriptor packageDescriptor : packageDescriptorList) {
            packageProcessor.processPackage(packageDescriptor);
            LOGGER.debug("package: {}", packageDescriptor);
        }
    }

    private List<PackageDescriptor> createPackageDescriptorList(Map<Integer, KeyValueString> packageKeyValueStringMap, KeyValueString serializedInstallOrderPattern) {
        // Map of container ID to the install order of each of its packages
        Collection<String> uniqueContainers = buildUniqueContainerList(packageKeyValueStringMap.values());
        Map<String, Map<String, Integer>> containerInstallOrderMap = buildContainerInstallOrderMap(uniqueContainers, serializedInstallOrderPattern);

        List<PackageDescriptor> packageDescriptorList = new ArrayList<PackageDescriptor>();
        for (Map.Entry<Integer, KeyValueString> entry : packageKeyValueStringMap.entrySet()) {
            KeyValueString value = entry.getValue();
            String containerId = value.getString("ContainerId");
            String identifier = value.getString(KEY_PKG + entry.getKey());
            Map<String, Integer> packageInstallOrderMap = containerInstallOrderMap.get(containerId);

            int installOrder;
            // A package with no entry in its container's pattern, or whose container has no
            // pattern map, gets order 0 and a warning. It then ties with whichever package was
            // numbered 0.
            if (packageInstallOrderMap != null && packageInstallOrderMap.containsKey(identifier)) {
                installOrder = packageInstallOrderMap.get(identifier);
            } else {
                installOrder = 0;
                LOGGER.warn("Missing installation order information for container ID {} and package {}", containerId, identifier);
            }

            packageDescriptorList.add(packageDescriptorFactory.fromKeyString(identifier, value, installOrder, environment));
        }

        return packageDescriptorList;
    }
}
