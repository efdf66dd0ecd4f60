/*
 * Withdraws an application's access to a key pair. The script arguments are parsed into a package
 * id, serial number and issuer and passed to AppKeyPairManager.revokeKeyPair, whose boolean
 * becomes OK or FAILED. A malformed argument array or a SecurityException is logged and returns
 * FAILED; other exceptions propagate.
 */
package net.quaritor.mobicontrol.script.command;

import java.util.Arrays;

import javax.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.AppKeyPairManager;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptCommandException;
import net.quaritor.mobicontrol.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Script command that revokes access certificate.
 */
public class RevokeKeyPairFromAppCommand implements ScriptCommand {

	public static final String NAME = "revokekeypairfromapp";

	private static final Logger LOGGER = LoggerFactory.getLogger(RevokeKeyPairFromAppCommand.class);

	private final AppKeyPairManager manager;

	@Inject
	RevokeKeyPairFromAppCommand(final AppKeyPairManager manager) {
		this.manager = manager;
	}

	@Override
	public ScriptResult execute(final String[] arguments) throws ScriptCommandException {
		try {
			final AppKeyPairCommandArguments args = new AppKeyPairCommandArguments(arguments);
			boolean result = manager.revokeKeyPair(args.getPackageId(), args.getSerialNumber(), args.getIssuer());
			// A false result from the manager maps to FAILED without logging here, unlike the two
			// caught exceptions.
			return result ? ScriptResult.OK : ScriptResult.FAILED;
		} catch (AppKeyPairCommandArgumentsException e) {
			LOGGER.error("Incorrect command format. Received: {}", Arrays.toString(arguments), e);
		} catch (SecurityException e) {
			LOGGER.error("Failed to revoke cert access. ", e);
		}

		return ScriptResult.FAILED;
	}

}
