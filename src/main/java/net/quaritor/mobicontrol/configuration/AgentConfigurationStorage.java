/*
 * Persists the agent's MDM API and RC configuration as key-value entries in the device preferences
 * store named by PROF_NAME. readApiConfiguration and saveApiConfiguration must agree on key names
 * and on the semicolon-separated MDM list format. Dormant MDMs can also be added or removed one at
 * a time on the same key, and the RC API name has its own key that can be saved, read or removed.
 */
package net.quaritor.mobicontrol.configuration;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Set;

import net.quaritor.mobicontrol.strings.SystemString;
import net.quaritor.mobicontrol.util.DeviceStorageProvider;
import net.quaritor.mobicontrol.util.EnumUtils;
import net.quaritor.mobicontrol.util.PrefsStorage;
import net.quaritor.mobicontrol.util.PrefsTransaction;
import net.quaritor.mobicontrol.util.func.collections.Joiner;

/*
 * All configuration data is stored in preferences.
 * */
public class AgentConfigurationStorage {

    /**
     * Renaming any key leaves values already stored under the old name unread.
     */
    static final String PLATFORM_NAME = "platform";
    static final String SIGNATURE_NAME = "signature";
    static final String RC_SIGNATURE_NAME = "rc_signature";
    static final String VENDOR_NAME = "vendor";
    static final String MDM_NAME = "activeMdms";
    static final String DORMANT_MDM_NAME = "dormantMdms";
    static final String SAMSUNG_LEGACY = "samsungLegacy";
    static final String MODEL_NAME = "model";
    static final String PROF_NAME = "app";
    private static final String RC_NAME = "rc";

    /**
     * Joins MDM names with the same separator that getMdmsFromNames splits on.
     */
    private static final Joiner MDM_JOINER = Joiner.on(";");

    private final PrefsStorage preferences;

    @Inject
    public AgentConfigurationStorage(DeviceStorageProvider deviceStorageProvider) {
        preferences = deviceStorageProvider.getStorage(PROF_NAME);
    }

    /*
     * Loads MDM configuration from persistence store, returns absent if no configuration is available
     * */
    public Optional<ApiConfiguration> readApiConfiguration() {
        final String storedMdms = preferences.getString(MDM_NAME, null);
        final String storedVendor = preferences.getString(VENDOR_NAME, null);

        // Both the active MDM list and the vendor must have been saved for a configuration to
        // count as present; if either is missing the result is absent, not a partial
        // configuration.
        if (storedMdms == null || storedVendor == null) {
            return Optional.absent();
        }

        // Remaining keys fall back to defaults when missing; an unrecognised vendor becomes
        // GENERIC, and an unknown or missing model becomes absent.
        final int platform = preferences.getInt(PLATFORM_NAME, 14);
        final boolean platformSignature = preferences.getBoolean(SIGNATURE_NAME, false);
        final String modelString = preferences.getString(MODEL_NAME, null);
        final String storedDormantMdms = preferences.getString(DORMANT_MDM_NAME, "");

        final Optional<Vendor> vendor = Vendor.forName(storedVendor);
        final Optional<DeviceModel> model = DeviceModel.forName(modelString);

        Set<Mdm> activeMdmNames = getMdmsFromNames(storedMdms);
        Set<Mdm> dormantMdms = getMdmsFromNames(storedDormantMdms);

        // When the flag was never stored, legacy support is inferred from the active MDMs instead
        // of defaulting to false.
        final boolean samsungLegacy = preferences.getBoolean(SAMSUNG_LEGACY,
                SamsungLegacyDetectionHelper.areActiveMdmsCompatibleWithSamsungLegacy(activeMdmNames));

        // The active set is passed twice, so a reloaded configuration treats exactly its active
        // MDMs as its compatible ones, and its incompatibility message is empty.
        return Optional.of(new ApiConfiguration(vendor.or(Vendor.GENERIC),
                platform, platformSignature, preferences.getBoolean(RC_SIGNATURE_NAME, false),
                samsungLegacy, model, activeMdmNames, activeMdmNames, dormantMdms, SystemString.EMPTY));
    }

    /*
     * Saves MDM configuration to persistence store.
     * */
    public void saveApiConfiguration(ApiConfiguration configuration) {
        PrefsTransaction transaction = new PrefsTransaction(false);
        transaction.addString(MDM_NAME, MDM_JOINER.join(configuration.getActiveMdmNames()));
        transaction.addString(DORMANT_MDM_NAME, MDM_JOINER.join(configuration.getDormantMdmNames()));
        transaction.addString(VENDOR_NAME, configuration.getVendor().name());
        transaction.addInteger(PLATFORM_NAME, configuration.getPlatformVersion());
        transaction.addBoolean(SIGNATURE_NAME, configuration.hasPlatformPermissions());
        transaction.addBoolean(RC_SIGNATURE_NAME, configuration.hasRcSignature());
        transaction.addBoolean(SAMSUNG_LEGACY, configuration.hasSamsungLegacy());

        Optional<DeviceModel> model = configuration.getModel();
        // The model key is written only when a model is present; this transaction removes no model
        // stored earlier.
        if (model.isPresent()) {
            transaction.addString(MODEL_NAME, model.get().name());
        }

        preferences.applyTransaction(transaction);
    }

    public Set<Mdm> getDormantMdms() {
        final String storedDormantMdms = preferences.getString(DORMANT_MDM_NAME, "");
        return getMdmsFromNames(storedDormantMdms);
    }

    /**
     * Reads, changes and rewrites the whole dormant list, so adding an MDM that is already dormant
     * still rewrites the same value.
     */
    public void setDormantMdm(Mdm mdm) {
        final Set<Mdm> dormantMdms = getDormantMdms();
        dormantMdms.add(mdm);
        setDormantMdms(dormantMdms);
    }

    public void clearDormantMdm(Mdm mdm) {
        final Set<Mdm> dormantMdms = getDormantMdms();
        dormantMdms.remove(mdm);
        setDormantMdms(dormantMdms);
    }

    /**
     * Names go through EnumUtils.getNames and the joiner, giving the same semicolon-joined format
     * the readers split.
     */
    private void setDormantMdms(Set<Mdm> dormantMdms) {
        preferences.applyTransaction(new PrefsTransaction(false)
                .addString(DORMANT_MDM_NAME, MDM_JOINER.join(EnumUtils.getNames(dormantMdms))));
    }

    public Optional<RcApi> readRcConfiguration() {
        return RcApi.forName(preferences.getString(RC_NAME, null));
    }

    public void saveRcConfiguration(RcApi rcApi) {
        preferences.applyTransaction(new PrefsTransaction(false).addString(RC_NAME, rcApi.name()));
    }

    public void clearSavedRcConfiguration() {
        preferences.applyTransaction(new PrefsTransaction(false).removeKey(RC_NAME));
    }

    /**
     * Splits on the separator MDM_JOINER uses and lets Mdm.forNames map the names; the string must
     * be non-null, which is why dormant reads default to an empty string.
     */
    private static Set<Mdm> getMdmsFromNames(String mdmNames) {
        return Mdm.forNames(mdmNames.split(";"));
    }
}
