/*
 * Supplies the FeatureProcessor qualified by @Geofence to the shared apply-command handler base
 * class through Guice constructor injection, under the name "geofence".
 */
package net.quaritor.mobicontrol.geofence;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

public class ApplyGeofenceHandler extends FeatureProcessorApplyCommandHandler {
    public static final String NAME = "geofence";

    @Inject
    public ApplyGeofenceHandler(@Geofence final FeatureProcessor featureProcessor) {
        super(featureProcessor);
    }
}
