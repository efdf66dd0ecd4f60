package net.quaritor.mobicontrol.reporting;

import java.util.Set;

/**
 * Submitter for pending {@link FeatureReport}.
 */
public interface FeatureReportSubmitter
{
    /**
     * Send pending reports for all types.
     */
    void sendPendingReports();

    /**
     * Remove ids that have already been sent to where they will be filtered out for
     * later sending
     *
     * @param ids IDs that have been sent
     */
    void filterAlreadySentReports(Set<String> ids);
}
