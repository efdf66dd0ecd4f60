/*
 * Keeps the device's APNs in line with the stored APN configuration as an asynchronous reporting
 * feature processor driven by message-bus events. Startup and preferred-APN-change events call
 * applyAsync when any APN is stored, and the wipe event calls wipeAsync. apply reconciles in a
 * fixed order: it drops mappings whose device APN is gone, deletes device APNs whose guid left the
 * configuration, skips settings already on the device, then validates and creates the rest.
 * Storage holds per-slot device ids plus an id-to-guid mapping, written after each successful
 * create and cleared on wipe.
 */
package net.quaritor.mobicontrol.apn;

import com.google.inject.Inject;

import java.util.Iterator;
import java.util.List;

import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.processor.AsyncReportingFeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.processor.ReportingFeatureTaskExecutor;
import net.quaritor.mobicontrol.reporting.PayloadType;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class ApnProcessor extends AsyncReportingFeatureProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApnProcessor.class);

    private final ApnSettingsManager apnManager;
    private final ApnSettingsStorage storage;
    private final ApnSettingsValidator apnSettingsValidator;
    private final PreferApnSettingsChangeObserver apnSettingsChangeObserver;

    /**
     * Only storage and apnManager are checked for null; the validator and observer are kept as
     * given.
     */
    @Inject
    public ApnProcessor(ApnSettingsManager apnManager, ApnSettingsStorage storage,
                        ExecutionPipeline pipeline, ApnSettingsValidator apnSettingsValidator,
                        PreferApnSettingsChangeObserver apnSettingsChangeObserver,
                        ReportingFeatureTaskExecutor reportingFeatureTaskExecutor) {
        super(storage, reportingFeatureTaskExecutor, pipeline);

        Assert.notNull(storage, "storage parameter can't be null.");
        Assert.notNull(apnManager, "apnManager parameter can't be null");

        this.apnManager = apnManager;
        this.storage = storage;
        this.apnSettingsValidator = apnSettingsValidator;
        this.apnSettingsChangeObserver = apnSettingsChangeObserver;
    }

    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void onAgentWipe() {
        wipeAsync();
    }

    /**
     * Runs for both a preferred-APN change and post-startup; with no stored APNs nothing is
     * applied, so the change observer is not registered again either.
     */
    @Subscribe(
            {
                    @To("net.quaritor.mobicontrol.settings.preferapn.change"),
                    @To("net.quaritor.mobicontrol.lifecycle.post_startup")
            })
    public void applyAndRegisterApnChangeObserver() {

        if (!storage.getAllApns().isEmpty()) {
            LOGGER.debug("applying apn");
            applyAsync();
        }
    }

    @Override
    protected PayloadType getPayloadType() {
        return PayloadType.APN;
    }

    @Override
    public void apply() throws FeatureProcessorException {
        // The observer stays unregistered for the whole reconciliation and is registered again
        // only if every step finishes; a thrown FeatureProcessorException leaves it unregistered.
        apnSettingsChangeObserver.unregisterApnChangeObserver();

        List<ApnSettings> apnSettingses = storage.getAllApns();
        List<KeyValueString.Pair> mappings = storage.getMappings();
        // Order matters: stale mappings are removed from this list through its iterator first, so
        // the next step does not try to delete APNs that no longer exist on the device.
        removeMappingForNotExistingMdmAccounts(mappings.iterator());
        removeNotPresentInNewConfigApn(apnSettingses, mappings);
        doNotUpdateAlreadyExisting(apnSettingses);
        validateAndApplySettings(apnSettingses);

        apnSettingsChangeObserver.registerApnChangeObserver();
    }

    @Override
    public void rollback() {
        /* do nothing */
    }


    @Override
    public void wipe() {
        apnSettingsChangeObserver.unregisterApnChangeObserver();

        // Walks storage slots by index; an id of zero or below marks a slot with no created APN
        // and is skipped. A failed delete is logged and the loop goes on, and storage is cleared
        // regardless.
        int count = storage.size();
        for (int index = 0; index < count; ++index) {
            int apnId = storage.getId(index);
            if (apnId <= 0) {
                continue;
            }
            try {
                apnManager.deleteApn(apnId);
            } catch (ApnSettingsException e) {
                LOGGER.error("Unable to delete APN: {}", apnId, e);
            }
        }

        storage.clearAll();
    }

    private void removeMappingForNotExistingMdmAccounts(Iterator<KeyValueString.Pair> iterator) {
        while (iterator.hasNext()) {
            KeyValueString.Pair pair = iterator.next();
            // Mapping keys hold the device APN id as text, as written by applyApnSettings.
            long id = Long.valueOf(pair.getKey());
            if (!apnManager.isApnConfigured(id)) {
                iterator.remove();
                storage.removeMapping(id);
            }
        }
    }

    private void removeNotPresentInNewConfigApn(List<ApnSettings> apnSettingses, List<KeyValueString.Pair> mappings) {
        for (KeyValueString.Pair pair : mappings) {
            String mappingGuid = pair.getValue();
            boolean found = false;
            for (ApnSettings profile : apnSettingses) {
                // A mapping with a null guid never matches, so its APN is deleted.
                if (mappingGuid != null && mappingGuid.equals(profile.getGuid())) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                long id = Long.valueOf(pair.getKey());
                try {
                    apnManager.deleteApn(id);
                } catch (ApnSettingsException e) {
                    LOGGER.warn("Unable to remove existing APN: {}", id, e);
                }
                // The mapping is dropped even when the delete failed.
                storage.removeMapping(id);
            }
        }
    }

    private void doNotUpdateAlreadyExisting(List<ApnSettings> apnSettings) {
        Iterator<ApnSettings> iterator = apnSettings.iterator();
        while (iterator.hasNext()) {
            ApnSettings settings = iterator.next();

            long mdmId = settings.getMdmId();
            // An mdmId of -1, the ApnSettings default, means no device id is known, so such
            // settings always go on to be created.
            if (mdmId != -1 && apnManager.isApnConfigured(mdmId)) {
                LOGGER.debug("Removing APN {} as it is already created", settings.getApnName());
                iterator.remove();
            }
        }
    }

    private void validateAndApplySettings(List<ApnSettings> apnSettingses) throws FeatureProcessorException {
        for (ApnSettings settings : apnSettingses) {
            LOGGER.debug("Validating '{}' APN settings", settings.getApnName());
            // The first invalid or failing setting ends the loop; APNs created for earlier
            // settings in this pass stay on the device with their mappings.
            apnSettingsValidator.validateSettings(settings);

            LOGGER.debug("Creating '{}' APN settings", settings.getApnName());
            try {
                applyApnSettings(settings);
            } catch (ApnSettingsException e) {
                throw new FeatureProcessorException("apn", e);
            }
        }
    }

    private void applyApnSettings(ApnSettings settings) throws ApnSettingsException {
        long added = apnManager.createApnSettings(settings);
        // A non-positive id from the manager counts as failure. On success, for example id 42 for
        // settings at index 3 with guid g, storage slot 3 gets 42 and the mapping 42 to g is
        // added.
        if (added <= 0) {
            LOGGER.error("Adding APN returned error code: {} Settings that failed to apply: {}", added, settings.toString());
            throw new ApnSettingsException("Failed to create APN: " + settings.getApnName());
        }

        storage.setId(settings.getIndex(), (int) added);
        storage.addMapping(added, settings.getGuid());
    }


}
