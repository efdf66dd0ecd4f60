/*
 * Applies advanced settings through AdvancedSettingsProcessor.apply. The script arguments are not
 * read, and the command returns OK once apply returns.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.advsettings.AdvancedSettingsProcessor;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;

public class SetAdvancedSettingsCommand implements ScriptCommand {

	public static final String NAME = "__setadvsetting";

	private final AdvancedSettingsProcessor processor;

	@Inject
	public SetAdvancedSettingsCommand(final AdvancedSettingsProcessor processor) {
		this.processor = processor;
	}

	@Override
	public ScriptResult execute(final String[] args) {
		processor.apply();
		return ScriptResult.OK;
	}

}
