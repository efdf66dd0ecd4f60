/*
 * Extends the base command so that it honours the parsed flags. The notify flag starts status
 * reporting before any work is done. An empty or absent password goes through an unlock path that
 * refuses encrypted devices unless forced. A non-empty password resets the pass code and then
 * locks the screen unless the lock-screen bypass flag is set.
 */
package net.quaritor.mobicontrol.auth.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.auth.ResetPassCodeService;
import net.quaritor.mobicontrol.auth.ResetPasswordStatusReporter;
import net.quaritor.mobicontrol.device.DeviceManager;
import net.quaritor.mobicontrol.device.DeviceManagerException;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The AGENT resetPassword script command.
 */
public class ResetPasswordCommand extends BaseResetPasswordCommand {

    private static final Logger LOGGER = LoggerFactory.getLogger(ResetPasswordCommand.class);

    public static final String UNLOCK_NAME = "unlock";

    private final DeviceManager deviceManager;

    private final ResetPasswordStatusReporter statusReporter;

    private final ResetPasswordCommandHelper helper;

    @Inject
    ResetPasswordCommand(final DeviceManager deviceManager,
                         final ResetPassCodeService resetPassCodeService,
                         final ResetPasswordCommandHelper helper,
                         final ResetPasswordStatusReporter statusReporter) {
        super(resetPassCodeService);

        this.deviceManager = deviceManager;
        this.statusReporter = statusReporter;
        this.helper = helper;

    }

    @Override
    public ScriptResult execute(final String[] args) {
        final ResetPasswordCommandArguments arguments = readArguments(args);

        String newPassword = arguments.newPassword.or("");

        // Listening starts before either branch, so a failure reported in resetPasswordToEmpty
        // goes to an active listener.
        if (arguments.hasFlagNotify) {
            statusReporter.listenForResetPasswordStatus();
        }

        // An absent password was already mapped to "", so both cases take the unlock path.
        if (StringUtils.isEmpty(newPassword)) {
            return resetPasswordToEmpty(arguments);
        }

        return resetPassword(newPassword, arguments);
    }

    public ScriptResult resetPasswordToEmpty(final ResetPasswordCommandArguments arguments) {
        // Without -f, an encrypted device blocks the unlock. A failure is reported only when
        // notify was requested, and the pass code is left untouched.
        if (!arguments.hasFlagForce && helper.isDeviceEncrypted()) {
            LOGGER.warn("Password unlock is not allowed while the device is encrypted!");
            helper.sendUnlockNotAllowedMessage();

            if (arguments.hasFlagNotify) {
                statusReporter.reportFailure();
            }

            return ScriptResult.FAILED;
        }

        // Unlike the base class, the bypass-secure-startup flag is passed through here.
        internalResetPassword("", arguments);
        helper.logDeviceUnlocked();
        return ScriptResult.OK;
    }

    private ScriptResult resetPassword(final String newPassword, final ResetPasswordCommandArguments arguments) {
        internalResetPassword(newPassword, arguments);
        // Runs only after the reset call returns. A lock failure is logged, and the command still
        // returns OK.
        attemptToLockScreen(arguments.hasFlagBypassLockScreen);
        return ScriptResult.OK;
    }

    public void internalResetPassword(final String newPassword, final ResetPasswordCommandArguments arguments) {
        // The caller's bypass-secure-startup flag is passed as the second argument.
        resetPassCodeService.resetPassCode(newPassword, arguments.hasFlagBypassSecureStartup);

        LOGGER.info("reset password executed successfully");
    }

    private void attemptToLockScreen(boolean hasFlagBypassLockScreen) {
        if (!hasFlagBypassLockScreen) {
            try {
                deviceManager.lockScreen();
            } catch (final DeviceManagerException e) {
                LOGGER.error("Failed to lock screen", e);
            }
        }
    }

}
