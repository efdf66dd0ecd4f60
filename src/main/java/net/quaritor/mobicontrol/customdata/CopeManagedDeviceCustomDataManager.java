/*
 * Serves custom data on a COPE managed device by passing every read to the inside agent through
 * CopeManagedDeviceProfileService, logging the same debug line before each request. Nothing is
 * cached or parsed here; each result is returned exactly as the profile service gives it.
 */
package net.quaritor.mobicontrol.customdata;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.cope.CopeManagedDeviceProfileService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CopeManagedDeviceCustomDataManager implements CustomDataManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(CopeManagedDeviceCustomDataManager.class);
    private static final String REQUEST_TO_INSIDE_AGENT = "Requesting Custom Data from inside agent";

    private final CopeManagedDeviceProfileService copeProfileService;

    @Inject
    public CopeManagedDeviceCustomDataManager(CopeManagedDeviceProfileService copeProfileService) {
        this.copeProfileService = copeProfileService;
    }

    @Override
    public CustomData readFromUri(String customDataName, String customDataUri) {
        LOGGER.debug(REQUEST_TO_INSIDE_AGENT);
        return copeProfileService.readCustomDataFromUri(customDataName, customDataUri);
    }

    @Override
    public List<CustomData> readAll() {
        LOGGER.debug(REQUEST_TO_INSIDE_AGENT);
        return copeProfileService.readAllCustomData();
    }

    @Override
    public List<CustomData> readAllWithoutReportingErrors() {
        LOGGER.debug(REQUEST_TO_INSIDE_AGENT);
        // Keeps the no-error-reporting behaviour by calling the matching non-reporting service
        // method rather than readAllCustomData.
        return copeProfileService.readAllCustomDataWithoutReportingErrors();
    }
}
