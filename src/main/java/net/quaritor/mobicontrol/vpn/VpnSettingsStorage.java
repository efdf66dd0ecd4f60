/*
 * Reads the stored VPN payload. The account count comes straight from storage, while profiles and
 * their names are read by index through the injected reader. A pending flag is kept in a separate
 * agent section, which is never part of the server's payload. Clearing removes the payload section
 * through the base class and then the agent section, so a cleared payload also drops any pending
 * apply.
 */
package net.quaritor.mobicontrol.vpn;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.BasePayloadStorage;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.vpn.reader.VpnProfileReader;
import net.quaritor.mobicontrol.vpn.reader.VpnSettingsReaderException;

/**
 * The VPN payload as the server stored it in the "VPN" section (indexed keys, "Count" accounts), plus the
 * agent's own flag for an apply that waits for the key store.
 */
public class VpnSettingsStorage extends BasePayloadStorage {
    static final String SECTION_VPN = "VPN";
    static final String AGENT_SECTION_VPN = "VPN-Agent";
    static final StorageKey KEY_COUNT = StorageKey.forSectionAndKey(SECTION_VPN, "Count");
    static final StorageKey KEY_PENDING = StorageKey.forSectionAndKey(AGENT_SECTION_VPN, "Pending");

    private final VpnProfileReader profileReader;

    @Inject
    public VpnSettingsStorage(final SettingsStorage storage, final VpnProfileReader profileReader) {
        super(SECTION_VPN, storage);
        this.profileReader = profileReader;
    }

    public int getAccountCount() {
        // With no Count stored the result is 0.
        return storage.getValue(KEY_COUNT).getInteger().or(0);
    }

    public VpnProfile read(final int index) throws VpnSettingsStorageException {
        // Reader failures are rethrown as this storage's exception with the same message, and the
        // reader exception is kept as the cause.
        try {
            return profileReader.read(index);
        } catch (VpnSettingsReaderException e) {
            throw new VpnSettingsStorageException(e.getMessage(), e);
        }
    }

    public String readProfileName(final int index) {
        return profileReader.readProfileName(index);
    }

    public boolean hasPendingVpnSettings() {
        // A flag that was never written counts as not pending.
        return storage.getValue(KEY_PENDING).getBoolean().or(false);
    }

    public void updatePendingVpnSettings(final boolean pending) {
        storage.setValue(KEY_PENDING, StorageValue.fromBoolean(pending));
    }

    @Override
    public void clearAll() {
        super.clearAll();
        // The base class was given only the VPN section, so the agent section has to be deleted
        // here as well.
        storage.deleteSection(AGENT_SECTION_VPN);
    }
}
