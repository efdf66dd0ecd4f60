/*
 * Apply command handler registered under the name "Wallpaper". It leaves all work to its parent
 * class, which gets the ReportingFeatureProcessor that Guice binds under the @Wallpaper qualifier.
 */
package net.quaritor.mobicontrol.wallpaper;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.processor.ReportingFeatureProcessor;
import net.quaritor.mobicontrol.script.command.ReportingFeatureProcessorApplyCommandHandler;

public class WallpaperApplyCommandHandler extends ReportingFeatureProcessorApplyCommandHandler {
    public static final String NAME = "Wallpaper";

    @Inject
    public WallpaperApplyCommandHandler(@Wallpaper ReportingFeatureProcessor processor) {
        super(processor);
    }
}
