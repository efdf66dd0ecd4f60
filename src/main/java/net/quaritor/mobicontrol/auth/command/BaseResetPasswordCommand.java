/*
 * Turns the arguments of the resetpassword script command into a set of flags plus an optional new
 * password, then resets the pass code. readArguments is static and shared with subclasses, which
 * act on the flags. This base execute ignores every flag: it sends the password, or "" when none
 * was given, with false as the second argument.
 */
package net.quaritor.mobicontrol.auth.command;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.auth.ResetPassCodeService;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseResetPasswordCommand implements ScriptCommand {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseResetPasswordCommand.class);

    public static final String NAME = "resetpassword";

    /**
     * Any trimmed token starting with this prefix that is not a known flag is logged and dropped.
     * Such a token is never taken as the password, so a password cannot begin with it.
     */
    private static final String FLAG_INDICATOR = "-";
    @VisibleForTesting
    static final String FLAG_BYPASS_SECURE_STARTUP = FLAG_INDICATOR + "bypass_secure_startup";
    @VisibleForTesting
    static final String FLAG_FORCE = FLAG_INDICATOR + "f";
    @VisibleForTesting
    static final String FLAG_NOTIFY = FLAG_INDICATOR + "notify";
    @VisibleForTesting
    static final String FLAG_BYPASS_LOCK_SCREEN = FLAG_INDICATOR + "bypass_lock_screen";

    final ResetPassCodeService resetPassCodeService;

    @Inject
    BaseResetPasswordCommand(final ResetPassCodeService resetPassCodeService) {
        this.resetPassCodeService = resetPassCodeService;
    }

    @Override
    public ScriptResult execute(final String[] args) {
        final ResetPasswordCommandArguments arguments = readArguments(args);

        final Optional<String> newPassword = arguments.newPassword;

        // An absent password becomes "", and false is passed whatever flags were given.
        resetPassCodeService.resetPassCode(newPassword.or(""), false);

        return ScriptResult.OK;
    }

    /**
     * Flags match case-insensitively after trimming and may appear in any order. The first
     * non-flag token, with quotes removed, becomes the password, and later ones are ignored. For
     * example, {"-F", " \"abc\" ", "xyz"} yields force=true, and the password is whatever
     * removeQuotes returns for "\"abc\"". An empty array yields all flags false and no password.
     */
    static ResetPasswordCommandArguments readArguments(final String[] args) {
        Optional<String> newPassword = Optional.absent();
        boolean bypassSecureStartup = false;
        boolean force = false;
        boolean notify = false;
        boolean disableLockScreen = false;

        for (final String arg : args) {
            // Null entries are skipped rather than trimmed.
            if (arg != null) {
                final String val = arg.trim();

                if (FLAG_BYPASS_SECURE_STARTUP.equalsIgnoreCase(val)) {
                    bypassSecureStartup = true;
                } else if (FLAG_FORCE.equalsIgnoreCase(val)) {
                    force = true;
                } else if (FLAG_NOTIFY.equalsIgnoreCase(val)) {
                    notify = true;
                } else if (FLAG_BYPASS_LOCK_SCREEN.equalsIgnoreCase(val)) {
                    disableLockScreen = true;
                } else if (val.startsWith(FLAG_INDICATOR)) {
                    LOGGER.info("Unrecognized flag {}", val);
                } else if (!newPassword.isPresent()) {
                    newPassword = Optional.fromNullable(StringUtils.removeQuotes(val));
                }
            }
        }

        LOGGER.debug("bypassSecureStartup: {}; force: {}", bypassSecureStartup, force);

        return new ResetPasswordCommandArguments(bypassSecureStartup, force, notify, newPassword, disableLockScreen);
    }

    /**
     * Immutable result of readArguments. The private constructor means it is only built there.
     */
    static final class ResetPasswordCommandArguments {
        final boolean hasFlagBypassSecureStartup;
        final boolean hasFlagForce;
        final boolean hasFlagNotify;
        final Optional<String> newPassword;
        final boolean hasFlagBypassLockScreen;

        private ResetPasswordCommandArguments(final boolean hasFlagBypassSecureStartup, final boolean hasFlagForce,
                                              final boolean hasFlagNotify, final Optional<String> newPassword,
                                              final boolean hasFlagBypassLockScreen) {
            this.hasFlagBypassSecureStartup = hasFlagBypassSecureStartup;
            this.hasFlagForce = hasFlagForce;
            this.hasFlagNotify = hasFlagNotify;
            this.newPassword = newPassword;
            this.hasFlagBypassLockScreen = hasFlagBypassLockScreen;
        }
    }
}
