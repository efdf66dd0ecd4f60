package net.quaritor.mobicontrol.appcontrol;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.util.ApplicationInfoAccessor;
import net.quaritor.mobicontrol.util.DeviceStorageProvider;
import net.quaritor.mobicontrol.util.PrefsStorage;
import net.quaritor.mobicontrol.util.PrefsTransaction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @see NeverBlockListManager
 */
@Subscriber
public class BaseNeverBlockListManager implements NeverBlockListManager {

    private static final String STORAGE_KEY = "NeverBlockList";
    /**
     * The literal "android" package, which is always on the list. The agent's own package is added
     * separately from ApplicationInfoAccessor.
     */
    private static final String AGENT_PACKAGE = "android";
    private static final ImmutableSet<String> COMMON_NEVER_BLOCK_LIST_ITEMS = ImmutableSet.of(AGENT_PACKAGE);
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseNeverBlockListManager.class);

    private final PrefsStorage prefsStorage;
    private final ApplicationInfoAccessor applicationInfoAccessor;
    private final Set<String> osNeverBlockListItems;
    private final Set<String> vendorNeverBlockListItems;

    /**
     * Creates the base never block list manager
     *
     * @param aia                      provides the agent's own package name
     * @param deviceStorageProvider    class to retrieve user originated never block list items
     * @param osNeverBlockListItems    OS related items
     * @param vendorNeverBlockListItems vendor related items
     */
    @Inject
    public BaseNeverBlockListManager(final ApplicationInfoAccessor aia,
                                     final DeviceStorageProvider deviceStorageProvider,
                                     @Named("os never block list")
                                     final Set<String> osNeverBlockListItems,
                                     @Named("vendor never block list")
                                     final Set<String> vendorNeverBlockListItems) {
        // The storage is fetched once, at construction. User entries live in it as keys.
        this.prefsStorage = deviceStorageProvider.getStorage(STORAGE_KEY);
        this.applicationInfoAccessor = aia;
        this.osNeverBlockListItems = osNeverBlockListItems;
        this.vendorNeverBlockListItems = vendorNeverBlockListItems;
    }

    @Override
    public synchronized ImmutableSet<String> getNeverBlockList() {
        // Built fresh on each call as the union of the agent package, "android", the OS and vendor
        // items, and the user entries. A package in several sources appears once.
        final Set<String> neverBlockList = new HashSet<>();
        neverBlockList.add(applicationInfoAccessor.getPackageName());

        neverBlockList.addAll(COMMON_NEVER_BLOCK_LIST_ITEMS);

        // OS and vendor specific items
        neverBlockList.addAll(osNeverBlockListItems);
        neverBlockList.addAll(vendorNeverBlockListItems);

        // User configured packages
        neverBlockList.addAll(getUserNeverBlockList());

        LOGGER.debug("add Never Block List");
        if (LOGGER.isDebugEnabled()) {
            for (final String item : neverBlockList) {
                LOGGER.debug("Never block: {}", item);
            }
        }
        // An immutable copy, so callers can't change it. Later additions show only in the next
        // call.
        return ImmutableSet.copyOf(neverBlockList);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void addUserNeverBlockList(final String packagename) {
        // The package name is the key. getUserNeverBlockList reads keys only, so the stored true
        // is never read.
        final PrefsTransaction prefsTransaction = new PrefsTransaction(false);
        prefsTransaction.addBoolean(packagename, true);
        prefsStorage.applyTransaction(prefsTransaction);
    }

    /**
     * {@inheritDoc}
     */
    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    @Override
    public synchronized void clearUserNeverBlockList() {
        // Also runs on the net.quaritor.mobicontrol.agentWipe message. The transaction holds no
        // entries; its true flag is what this method relies on to drop the user packages. Built-in
        // items are not stored here and stay in effect.
        final PrefsTransaction prefsTransaction = new PrefsTransaction(true);
        prefsStorage.applyTransaction(prefsTransaction);
    }

    private synchronized Set<String> getUserNeverBlockList() {
        // Every key in this storage counts as a user package, whatever its value.
        return prefsStorage.getAllKeys();
    }
}
