package net.quaritor.mobicontrol.reporting;

import com.google.inject.Inject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.quaritor.mobicontrol.installconfig.InstallationStatus;
import net.quaritor.mobicontrol.installconfig.InstallationStatusNotifier;
import net.quaritor.mobicontrol.installconfig.InstallationType;
import net.quaritor.mobicontrol.processor.DefaultPayloadIdSource;
import net.quaritor.mobicontrol.processor.FeatureProcessorRecoveryException;
import net.quaritor.mobicontrol.util.func.collections.Iter;
import net.quaritor.mobicontrol.util.func.functions.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service for incoming payload feature reports.
 */
public class FeatureReportService {
    private static final Logger LOGGER = LoggerFactory.getLogger(FeatureReportService.class);

    private final FeatureReportStorage storage;
    private final PayloadTypeMapper payloadTypeMapper;
    private final FeatureReportSubmitter featureReportSubmitter;
    private final InstallationStatusNotifier installationStatusNotifier;

    /**
     * @param storage                    Payload status storage
     * @param payloadTypeMapper          Payload type mapping
     * @param installationStatusNotifier Installation status notifier
     * @param featureReportSubmitter     Feature report submitter
     */
    @Inject
    public FeatureReportService(final FeatureReportStorage storage,
                                final PayloadTypeMapper payloadTypeMapper,
                                final FeatureReportSubmitter featureReportSubmitter,
                                final InstallationStatusNotifier installationStatusNotifier) {
        this.storage = storage;
        this.payloadTypeMapper = payloadTypeMapper;
        this.featureReportSubmitter = featureReportSubmitter;
        this.installationStatusNotifier = installationStatusNotifier;
    }


    /**
     * Report immediate status. It doesn't go through {@link net.quaritor.mobicontrol.processor.SingleEntryProcessor}
     * processing and will be sent out immediately.
     * It performs necessary validation of given data, stores in DB and triggers immediate reporting.
     * For some payloads when there is no feature configuration applied by the default processor, this command should be used.
     * Installation status does not need to be reported for features without featured configuration.
     *
     * @param report Payload status report
     */
    public void reportImmediately(final FeatureReport report) {
        reportImmediately(report, false);
    }

    /**
     * Same as {@link #reportImmediately(FeatureReport)}, except notify of installation status
     *
     * @param report                        Payload status report
     * @param updateInstallationTimeAndSend Should update installation time table and trigger server sending
     */
    public void reportImmediately(final FeatureReport report, final boolean updateInstallationTimeAndSend) {
        LOGGER.info("Reporting status immediately {} sendInstallationStatus={}", report, updateInstallationTimeAndSend);

        // Store first so the notification below uses the payload id resolved from storage when the
        // incoming report had none.
        final FeatureReport updatedReport = addOrUpdateReport(report);

        if (updateInstallationTimeAndSend) {
            // Only SUCCESS counts as installed; FAILURE, UNDEFINED and REAPPLYING are all reported
            // as not successful.
            installationStatusNotifier.send(
                    InstallationType.PAYLOAD,
                    updatedReport.getPayloadId(),
                    FeatureConfigurationStatus.SUCCESS.equals(updatedReport.getStatus()));
        }
        sendPendingReports();
    }

    /**
     * Report the pending installation state. It doesn't go through {@link net.quaritor.mobicontrol.processor.SingleEntryProcessor}
     * processing and will be sent out immediately.
     * It performs necessary validation of given data, stores in DB
     * For some payloads when there may be a pending activation, this command should be used.
     *
     * @param report Payload status report
     */
    public void updatePendingInstallStatus(final FeatureReport report) {
        LOGGER.info("Reporting pending installation status {}", report);
        // The status is stored as given; the installation notifier is told PENDING_USER_ACTION
        // whatever that status is.
        FeatureReport updatedReport = addOrUpdateReport(report);
        installationStatusNotifier.send(InstallationType.PAYLOAD, updatedReport.getPayloadId(), InstallationStatus.PENDING_USER_ACTION);
    }

    /**
     * Report outcome of a {@link net.quaritor.mobicontrol.processor.FeatureProcessor} action.
     *
     * @param report Report to be updated/added
     * @return Updated FeatureReport
     */
    public FeatureReport addOrUpdateReport(final FeatureReport report) {
        // Missing param, command, type id and payload id are filled in before the lookup, because
        // storage finds rows by command, param and container id.
        final FeatureReport updatedReport = updateFeatureReport(report);
        final String id = storage.getOrAddReport(updatedReport);
        // A newly added row starts with report status PENDING. This step makes it READY_TO_SEND
        // unless the feature status is UNDEFINED.
        storage.updateStatusById(id, updatedReport.getStatus());
        return updatedReport;
    }

    /**
     * @param type                   Payload type
     * @param paramsAndContainersIds collection of payload parameters and containers to exclude from removal collection.
     *                               If collection is empty, all stored reports will be removed.
     */
    public void removePendingFeatureReportsOfTypeExceptThoseGiven(PayloadType type, final Set<ParamAndContainer> paramsAndContainersIds) {
        LOGGER.info("type={}, reportsToKeep={}", type, paramsAndContainersIds);

        final String payloadCmd = payloadTypeMapper.getTypeCommand(type);
        // There is no status filter, so reports of every status are candidates for removal, not
        // only pending ones.
        List<FeatureReportDescriptor> sentReportDescriptors = storage.getMatching(payloadCmd, null, null, null, null);

        // Keep rows whose (param, containerId) pair is in the given set. The pair is compared
        // through ParamAndContainer equality, so null fields match only null.
        Set<String> keepIds = Iter.of(sentReportDescriptors)
                .filter(new Predicate<FeatureReportDescriptor>() {
                    @Override
                    public Boolean f(final FeatureReportDescriptor d) {
                        return Boolean.valueOf(matchesKeptReport(d));
                    }

                    private Boolean matchesKeptReport(final FeatureReportDescriptor d) {
                        return paramsAndContainersIds.contains(new ParamAndContainer(d.getParam(), d.getContainerId()));
                    }})
                .map(FeatureReportDescriptor::getId)
                .toSet();

        // A separate HashSet, so that removeAll and the submitter can both modify it.
        Set<String> deleteIds = new HashSet<>(Iter.of(sentReportDescriptors).map(FeatureReportDescriptor::getId).toSet());

        deleteIds.removeAll(keepIds);
        // The submitter receives this same set and nothing is returned. Any id it removes here is
        // kept in storage.
        featureReportSubmitter.filterAlreadySentReports(deleteIds);

        LOGGER.debug("trimming {} IDs", deleteIds.size());
        storage.deleteByIds(deleteIds);
    }

    /**
     * @see FeatureReportSubmitter#sendPendingReports()
     */
    public void sendPendingReports() {
        featureReportSubmitter.sendPendingReports();
    }


    /**
     * Clean payload reports of a type
     *
     * @param type         Payload type
     * @param param        Parameter
     * @param containerId Container id
     */
    public void cleanReports(final PayloadType type, final String param, String containerId) {
        final String payloadCmd = payloadTypeMapper.getTypeCommand(type);
        // A null param or containerId applies no filter on that column. For example, a null param
        // deletes every report of the type in that container.
        List<FeatureReportDescriptor> descriptors = storage.getMatching(payloadCmd, param, null, null, containerId);
        storage.deleteByIds(Iter.of(descriptors).map(FeatureReportDescriptor::getId));
    }

    /**
     * Return pending reports of a type
     *
     * @param type Payload type
     * @return true if pending reports exist
     */
    public boolean hasPendingReportsOfType(final PayloadType type) {
        final String payloadCmd = payloadTypeMapper.getTypeCommand(type);
        // Filters on report status (PENDING = 0), not on feature configuration status.
        return !storage.getMatching(payloadCmd, null, null, FeatureReportStatus.PENDING.getCode(), null).isEmpty();
    }

    /**
     * Return reapplying reports of a type
     *
     * @param type Payload type
     * @return true if reapplying reports exist
     */
    public boolean hasReapplyingReportsOfType(final PayloadType type) {
        final String payloadCmd = payloadTypeMapper.getTypeCommand(type);
        // Filters on feature status REAPPLYING (-2) with any report status.
        return !storage.getMatching(payloadCmd, null, FeatureConfigurationStatus.REAPPLYING.getCode(), null, null).isEmpty();
    }

    /**
     * Delete all pending reports of type from db
     *
     * @param type Payload type
     */
    public void purgePendingReports(final PayloadType type) {
        LOGGER.info("Cleaning up pending reports of type: {}", type);
        final int result = storage.purgePendingReports(payloadTypeMapper.getTypeCommand(type));
        LOGGER.debug("Number of records deleted: {}", result);
    }

    /**
     * Executes a provided {@link FeatureTask} object. Updates the reporting object based
     * on the outcome of the {@link FeatureTask#run()} method invoked.
     * @param report report object to populate and send
     * @param task ReportingTask to run
     */
    synchronized public void exec(FeatureReport report, FeatureTask task) {
        FeatureConfigurationStatus status = FeatureConfigurationStatus.UNDEFINED;
        boolean transactionFailed = false;
        try {
            LOGGER.info("Starting task for {}", report);
            task.run();
            status = FeatureConfigurationStatus.SUCCESS;
        } catch (FeatureProcessorRecoveryException re) {
            // Status stays UNDEFINED. The notifier is told the install did not succeed, and the
            // stored report is left untouched.
            transactionFailed = true;
            LOGGER.error("Recovery Exception thrown when running task for {}", report, re);
        } catch (Exception e) {
            // Any other exception becomes FAILURE and is not rethrown.
            status = FeatureConfigurationStatus.FAILURE;
        } finally {
            installationStatusNotifier.send(InstallationType.PAYLOAD, report.getPayloadId(), status == FeatureConfigurationStatus.SUCCESS);
            if (transactionFailed) {
                // Returning from finally skips all storage updates and the send for this report.
                return;
            }
            // The first call assigns a UUID param when the report has none. The second call must
            // use the same param to update that row instead of adding another.
            final String id = addOrUpdateReport(report).getParam();
            // reuse the stored param, otherwise the record will not be found in the db
            final FeatureReport updatedReport = FeatureReport.builder(report)
                    .withParam(id)
                    .withStatus(status)
                    .build();
            LOGGER.info("Status is {} for {}", status, updatedReport);
            addOrUpdateReport(updatedReport);
            sendPendingReports();
        }
    }

    /**
     * Directly insert descriptor handling to db and send.
     * Will throw a NullPointerException if a descriptor is missing a status.
     * Should only be used by COPE or other apps that may not ever receive a status notification from MC.
     *
     * @param descriptors array of descriptors to add or insert
     */
    public void directInsertReportsAndSend(FeatureReportDescriptor[] descriptors) {
        LOGGER.debug("Status for {} reports being updated", descriptors.length);
        for (FeatureReportDescriptor descriptor : descriptors) {
            // Descriptors whose status is UNDEFINED, including stored codes fromCode did not
            // recognise, are skipped with an error. The others are written with insert-or-replace,
            // so an existing id is overwritten.
            if (descriptor.getFeatureStatus() == FeatureConfigurationStatus.UNDEFINED) {
                LOGGER.error("Reports from COPE and other apps need to have a status to be directly inserted into db! {}", descriptor.getPayloadCommand());
                continue;
            }
            storage.store(descriptor);
        }
        sendPendingReports();
    }

    /**
     * Wraps generation of a {@link FeatureReport} in a logger.
     *
     * @param report  report object to update
     * @return Updated FeatureReport
     */
    private FeatureReport updateFeatureReport(FeatureReport report) {
        LOGGER.info("Original report {}", report);
        // Each call with a null param generates a new UUID, so repeated calls with the same report
        // create separate rows.
        final String param = report.getParam() == null ? UUID.randomUUID().toString() : report.getParam();
        final String payloadCmd = report.getPayloadCommand() == null ? payloadTypeMapper.getTypeCommand(report.getPayloadType()) : report.getPayloadCommand();
        // A type id of -1 means unset and is resolved from the payload type.
        final int payloadTypeId = report.getPayloadTypeId() == -1 ? payloadTypeMapper.getTypeId(report.getPayloadType()) : report.getPayloadTypeId();
        final String payloadId = report.getPayloadId() == null ?
                storage.getPayloadId(payloadCmd, report.getParam(), report.getContainerId()) : report.getPayloadId();

        final FeatureReport updatedReport = FeatureReport.builder(report)
                .withPayloadCommand(payloadCmd)
                .withPayloadIdSource(new DefaultPayloadIdSource(payloadTypeId, payloadId))
                .withParam(param)
                .build();
        LOGGER.info("Updated report {}", updatedReport);
        return updatedReport;
    }


    /**
     * Key for matching stored reports by param and container id. Either field may be null.
     */
    public static final class ParamAndContainer {
        public final String param;
        public final String containerId;

        public ParamAndContainer(final String param, final String containerId) {
            this.param = param;
            this.containerId = containerId;
        }

        @Override
        public boolean equals(final Object object) {
            if (!(object instanceof ParamAndContainer)) {
                return false;
            }
            final ParamAndContainer other = (ParamAndContainer) object;
            // Null-safe: two nulls are equal, and null never equals a non-null value.
            final boolean areParamsEqual = (param == null && other.param == null) || (param != null && param.equals(other.param));
            final boolean areContainerIdsEqual = (containerId == null && other.containerId == null) || (containerId != null && containerId.equals(other.containerId));
            return areParamsEqual && areContainerIdsEqual;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 23;
            result = prime * result + (param == null ? 0 : param.hashCode());
            result = prime * result + (containerId == null ? 0 : containerId.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "ParamAndContainer {param='" + param + "'; containerId='" + containerId + "'}";
        }
    }
}
