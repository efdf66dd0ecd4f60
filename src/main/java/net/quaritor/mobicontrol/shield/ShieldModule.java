package net.quaritor.mobicontrol.shield;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.shield.scan.AntivirusScanScheduleProcessor;

/**
 * The antivirus scan schedule, which runs only while an antivirus licence is stored.
 */
@AfWReady
@Id("shield")
public class ShieldModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(AntivirusScanScheduleProcessor.class);
    }
}
