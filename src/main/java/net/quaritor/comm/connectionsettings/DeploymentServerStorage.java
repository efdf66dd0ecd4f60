/*
 * Stores deployment server addresses in the settings storage and reads them back as lists ordered
 * by priority. Each section holds keys made from a priority prefix plus a 1-based index.
 * storeServers deletes the section and rewrites it, while readServersFromStorage walks the keys
 * until it finds an empty one. getServers then shuffles the servers inside each priority group.
 * getDeploymentServers adds the backup address kept by ConnectionSettingsBackupStorage, and backup
 * and restore copy the primary addresses through a ConnectionBackupStorage bundle under the
 * DeploySvr keys.
 */
package net.quaritor.comm.connectionsettings;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.config.ConnectionBackupStorage;
import net.quaritor.mobicontrol.connectionbackup.ConnectionSettingsBackupStorage;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores and retrieve {@link DeploymentServer} values in/from storage.
 * <p/>
 * [Connection] <br>
 * DeploySvr = Primary DS <br>
 * PDS1_1 = Priority 1 (level 1) <br>
 * PDS1_2 =  Priority 1 (level 2) <br>
 * PDS2_1 =  Priority 2 (level 1) <br>
 */
public class DeploymentServerStorage {

    private static final Logger LOGGER = LoggerFactory.getLogger(DeploymentServerStorage.class);

    /**
     * readServersFromStorage reads only priorities 0 through 4. A server stored with a higher
     * priority is written but never read back.
     */
    private static final int PRIORITY_COUNT = 5;

    /**
     * getDefaultOldEnrollmentServer picks this address when debug mode is on and
     * ENROLLMENT_SERVER_ADDRESS otherwise.
     */
    private static final String ENROLLMENT_SERVER_ADDRESS_DBG = "dev-server.example:5497";
    static final String ENROLLMENT_SERVER_ADDRESS = "server.example:443";

    public static final String DEPLOY_SVR = "DeploySvr";

    /**
     * Key prefix of the servers with a priority other than {@link #MAX_PRIORITY}.
     */
    public static final String PDS = "PDS";
    /**
     * Priority = 0 is treated as highest priority server
     */
    private static final int MAX_PRIORITY = 0;

    private final SettingsStorage storage;
    private final DebugModeSettings debugSettings;
    private final ConnectionSettingsBackupStorage backupStorage;

    /**
     * This is the DeploySvr key in the PRIMARY section. Both the stored priority-0 entries and the
     * backup bundle keys derive from it through at(index).
     */
    static final StorageKey PRIMARY_DEPLOYMENT_SERVER_INDEX_KEY = StorageKey.forSectionAndKey(DeploymentServerStorageSection.PRIMARY.getName(), DEPLOY_SVR);

    public static StorageKey getPrimaryDsKeyAt(final int index) {
        return PRIMARY_DEPLOYMENT_SERVER_INDEX_KEY.at(index);
    }

    /**
     * Builds the same kind of key as storeServers writes to PRIMARY. Priority 0 yields the
     * DeploySvr prefix, and any other priority n yields the prefix "PDSn_"; at(index) then adds
     * the index.
     */
    public static StorageKey getPrioritizedDsKeyAt(final int priority, final int index) {
        return StorageKey.forSectionAndKey(
                DeploymentServerStorageSection.PRIMARY.getName(),
                getDeploymentServerPrefix(priority)).at(index);
    }

    @Inject
    public DeploymentServerStorage(final SettingsStorage storage, final DebugModeSettings debugSettings, final ConnectionSettingsBackupStorage backupStorage) {
        this.debugSettings = debugSettings;
        this.backupStorage = backupStorage;

        // Only storage is checked for null here. The debug settings and the backup storage are
        // stored as given.
        Assert.notNull(storage, "storage parameter can't be null.");
        this.storage = storage;
    }

    /**
     * Returns the PRIMARY section servers, shuffled within each priority, and appends any backup
     * address at priority 0 with its backup flag set. The BACKUP section itself is not read here.
     */
    public DeploymentServerList getDeploymentServers() {
        DeploymentServerList allServers = DeploymentServerList.empty();
        allServers.addAll(getServers(DeploymentServerStorageSection.PRIMARY));

        final Optional<String> backup = backupStorage.getBackupDs();
        if (backup.isPresent()) {
            allServers.addServer(DeploymentServer.newInstance(backup.get(), MAX_PRIORITY, true));
        }
        return allServers;
    }

    public DeploymentServerList getServers(final DeploymentServerStorageSection section) {
        // Sorting by priority first puts equal priorities next to each other, so the loop can
        // split the list into consecutive groups.
        final DeploymentServerList serversFromStorage = readServersFromStorage(section).sortByPriority();
        final DeploymentServerList serversWithSamePriority = DeploymentServerList.empty();
        final DeploymentServerList serversInput = DeploymentServerList.empty();

        // currentPriority starts at 0. If the first server has a higher priority, an empty group
        // is flushed, which adds nothing.
        int currentPriority = 0;
        for (final DeploymentServer ds: serversFromStorage) {
            // Example: sorted priorities [0, 0, 1, 2] become {0,0}, {1} and {2}. Each group is
            // shuffled on its own, so priority order is kept across groups and only the order
            // within a group is random.
            if (ds.getPriority() != currentPriority) {
                //Shuffling when priority is changed.
                currentPriority = ds.getPriority();
                serversWithSamePriority.shuffle();
                serversInput.addAll(serversWithSamePriority);
                serversWithSamePriority.clear();
            }
            serversWithSamePriority.addServer(ds);
        }

        //Finalization
        serversWithSamePriority.shuffle();
        // The last group is never followed by a change of priority, so it has to be flushed after
        // the loop.
        serversInput.addAll(serversWithSamePriority);

        return serversInput;
    }

    /**
     * Replaces the whole section, so servers that are not in the list are dropped. An empty list
     * leaves the section empty.
     */
    public void storeServers(final DeploymentServerStorageSection section, final DeploymentServerList servers) {
        //Cleaning up prev values
        storage.deleteSection(section.getName());

        int lastPriority = 0;
        // The index restarts at 1 for each priority. Example: priorities [0, 0, 1] are written
        // under the DeploySvr prefix at 1 and 2, and under "PDS1_" at 1, which matches the layout
        // that readServersFromStorage expects.
        int indexOfPriority = 1;
        for (final DeploymentServer ds: servers.sortByPriority()) {
            if (lastPriority != ds.getPriority()) {
                lastPriority = ds.getPriority();
                indexOfPriority = 1;
            }

            final String priorityPrefix = getDeploymentServerPrefix(lastPriority);

            storage.setValue(StorageKey.forSectionAndKey(
                    section.getName(),
                    priorityPrefix)
                            .at(indexOfPriority), StorageValue.fromString(ds.getAddress()));
            LOGGER.debug("server[{}]:{} ", indexOfPriority, section.getName());

            indexOfPriority++;
        }
    }

    public void clearSection(final DeploymentServerStorageSection section) {
        LOGGER.warn("Clearing DS {}", section.getName());
        storage.deleteSection(section.getName());
    }

    /**
     * Deletes both the PRIMARY and the BACKUP sections, each with a warning log.
     */
    public void clear() {
        clearSection(DeploymentServerStorageSection.PRIMARY);
        clearSection(DeploymentServerStorageSection.BACKUP);
    }

    /**
     * Returns a single priority-0 server. It uses the stored full enrolment address, or the
     * default address for the current debug mode when none is stored.
     */
    public DeploymentServerList getOldEnrollmentServers() {
        final String address = storage.getValue(DefaultConnectionSettings.FULL_ENROLMENT_IP_ADDRESS).getString().or(getDefaultOldEnrollmentServer());

        final DeploymentServerList dsList = DeploymentServerList.empty();
        dsList.addServer(DeploymentServer.newInstance(address, MAX_PRIORITY, false));
        return dsList;
    }

    public boolean hasDeploymentServers() {
        // Builds the full list, so a stored backup address alone is enough to return true.
        return !getDeploymentServers().isEmpty();
    }

    /**
     * Writes each primary server address under the DeploySvr key at consecutive indexes from 1.
     * Priorities are flattened into one sequence, and restore brings them all back as priority 0.
     */
    public void backup(final ConnectionBackupStorage backupStorage) {
        int index = 1;
        final DeploymentServerList deploymentServers = getDeploymentServers();
        for (DeploymentServer deploymentServer : deploymentServers.getPrimaryServers()) {
            String ip = deploymentServer.getAddress();
            LOGGER.debug("[SaveIntoBundle] deploymentServer {}", ip);
            backupStorage.put(PRIMARY_DEPLOYMENT_SERVER_INDEX_KEY.at(index).toKeyString(), ip);
            index++;
        }
    }

    /**
     * Stops at the first index with no key. A key with an empty value is logged and skipped, but
     * the scan moves on to the next index.
     */
    public void restore(final ConnectionBackupStorage backupStorage) {
        final DeploymentServerList dsList = DeploymentServerList.empty();

        int index = 1;
        StorageKey keyIp1 = PRIMARY_DEPLOYMENT_SERVER_INDEX_KEY.at(index);
        //Reads consecutive keys until one is missing
        while (backupStorage.containsKey(keyIp1.toKeyString())) {
            final String address = backupStorage.getString(keyIp1.toKeyString());

            if (StringUtils.isEmpty(address)) {
                LOGGER.error("Connection information is missing key [{}]", keyIp1.toString());
            } else {
                dsList.addServer(DeploymentServer.newInstance(address, MAX_PRIORITY, false));
                LOGGER.debug("[restoreFromBundle] new server is added [{}]", address);
            }

            index++;
            keyIp1 = PRIMARY_DEPLOYMENT_SERVER_INDEX_KEY.at(index);
        }

        // storeServers deletes the PRIMARY section first. If the bundle held no addresses, the
        // section ends up empty.
        storeServers(DeploymentServerStorageSection.PRIMARY, dsList);
    }

    /**
     * Example: priority 0 gives "DeploySvr" and priority 2 gives "PDS2_".
     */
    protected static String getDeploymentServerPrefix(final int priority) {
        final StringBuilder builder = new StringBuilder();
        if (priority == MAX_PRIORITY) {
            builder.append(DEPLOY_SVR);
        } else {
            builder.append(String.format("%s%d_", PDS, priority));
        }
        return builder.toString();
    }

    /**
     * Read values from storage.
     * Returns empty list on non-set values.
     *
     * @param section to search values in
     * @return DeploymentServerList, that never contains {@code null} entries
     */
    private DeploymentServerList readServersFromStorage(final DeploymentServerStorageSection section) {
        final DeploymentServerList dsList = DeploymentServerList.empty();

        for (int priority = 0; priority < PRIORITY_COUNT; priority++) {
            // The index is pre-incremented before each read, so the first key read for every
            // priority is at index 1.
            int index = 0;

            while (true) {
                final String priorityPrefix = getDeploymentServerPrefix(priority);

                final String address = storage.getValue(StorageKey.forSectionAndKey(
                        section.getName(),
                        priorityPrefix)
                        .at(++index)).getString().or("");
                if (StringUtils.isEmpty(address)) {
                    // An empty first entry ends the whole read and returns at once. Any later
                    // priorities are not examined, so priorities must be stored without gaps. An
                    // empty entry after the first only ends the current priority.
                    if (index == 1) {
                        return dsList;
                    } else {
                        break;
                    }
                } else {
                    // Entries read from a BACKUP section are marked as backup servers.
                    dsList.addServer(DeploymentServer.newInstance(address, priority, section.isBackup()));
                }
            }
        }
        return dsList;
    }

    private String getDefaultOldEnrollmentServer() {
        return debugSettings.isDebugMode() ? ENROLLMENT_SERVER_ADDRESS_DBG : ENROLLMENT_SERVER_ADDRESS;
    }


}
