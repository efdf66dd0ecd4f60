/*
 * Implements the notify script command, of which only the kiosk target acts. notify kiosk on or
 * off marks the lockdown configuration as fully received, switches to user mode, then enables or
 * disables kiosk mode with parameters taken from the arguments. Any other target returns OK
 * without doing anything, and a feature-not-supported exception from the kiosk path becomes
 * FAILED.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.lockdown.KioskHelper;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements script command: notify 
 *
 */
public class EnableDisableLockdown implements ScriptCommand {

	private static final int ARGUMENTS_MINIMUM_LENGTH_KIOSK = 2;
	private static final int ARGUMENTS_MINIMUM_LENGTH = 1;

	private static final String KIOSK = "kiosk";

	public static final String NAME = "notify";
	private static final Logger LOGGER = LoggerFactory
			.getLogger(EnableDisableLockdown.class);
	private final KioskHelper kioskHelper;


	@Inject
	EnableDisableLockdown(final KioskHelper kioskHelper) {
		this.kioskHelper = kioskHelper;
	}

	@Override
	public ScriptResult execute(final String[] args) {

		if (args.length < ARGUMENTS_MINIMUM_LENGTH) {
			LOGGER.error("too few arguments. args count[{}] ", args.length);
			return ScriptResult.FAILED;
		}
        final String target = args[0];

		try {
			if (KIOSK.equals(target)) {
				// notify kiosk with no on/off flag fails here, before any kiosk state is touched.
				if (args.length >= ARGUMENTS_MINIMUM_LENGTH_KIOSK) {
					return processNotifyKiosk(args);
				} else {
					LOGGER.error("too few arguments. args count[{}] ", args.length);
					return ScriptResult.FAILED;
				}
			}
		} catch (final FeatureProcessorException fpe) {
			LOGGER.error("Feature is not supported" ,fpe);
			return ScriptResult.FAILED;
		}

		return ScriptResult.OK;
	}

    /** Processes kiosk commands "notify kiosk on" or "notify kiosk off"
     * @param args parameters to the script command
     * @return script result
     * @throws FeatureProcessorException
     * 	if the kiosk feature is not supported on the device
     */
    private ScriptResult processNotifyKiosk(final String[] args) throws FeatureProcessorException {
        // These two steps run before the flag is checked, so an unrecognized flag such as 'notify
        // kiosk maybe' has already marked the configuration complete and entered user mode before
        // it returns FAILED.
        kioskHelper.setLockdownConfigurationReceiveComplete();


        kioskHelper.enterUserMode();
		boolean actionSuccess = false;

        final String flag = args[1];
        // The full argument array, including the target and flag words, is handed to the parameter
        // extractor.
        final KeyValueString parameters = ReportParams.extract(args);

        if ("on".equalsIgnoreCase(flag)) {
			actionSuccess = kioskHelper.enableKioskMode(parameters);
		} else if ("off".equalsIgnoreCase(flag)) {
			actionSuccess = kioskHelper.disableKioskMode(parameters);
		} else {
			LOGGER.error("bad notify kiosk argument: {}", flag );
		}

        if (actionSuccess){
			return ScriptResult.OK;
		} else {
			return ScriptResult.FAILED;
		}
	}
}
