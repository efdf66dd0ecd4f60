/*
 * Reloads root certificate authorities by having RootCertificateManager import the certificates
 * held in settings storage. Arguments are ignored, and the command returns OK once the import call
 * returns.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.ssl.RootCertificateManager;

public class ReloadRootCaCommand implements ScriptCommand {

	public static final String NAME = "__reloadrootca";

	private final RootCertificateManager rootCertificateManager;

	@Inject
	public ReloadRootCaCommand(final RootCertificateManager rootCertificateManager) {
		this.rootCertificateManager = rootCertificateManager;
	}

	@Override
	public ScriptResult execute(final String[] arguments) {
		rootCertificateManager.importCertificatesFromSettingsStorage();
		return ScriptResult.OK;
	}

}
