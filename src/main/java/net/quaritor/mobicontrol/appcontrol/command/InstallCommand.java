/*
 * Runs the "install" script command. While CommandManager has "install" paused, the parameters are
 * saved for a later resume and OK is returned without installing. Otherwise the first parameter is
 * unquoted, resolved to a real path and granted install permission. If the file name contains the
 * APP_FILE_NAME_PREFIX system string, the package is announced: a journal event carries a version
 * taken from the path, then a dialog or notification is shown. Any other file is installed to
 * internal memory through ApplicationInstallationService.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.appcontrol.StorageType;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.environment.FilePermissionsManager;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.lockdown.LockdownProcessor;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements installation.
 * In case we install MobiControl, the new version is announced and the user is asked to install it.
 * For all other applications we use the regular installation.
 **/
public class InstallCommand implements ScriptCommand {

    private static final Logger LOGGER = LoggerFactory.getLogger(InstallCommand.class);

    private static final int ARGUMENTS_MINIMUM_LENGTH = 1;
    /**
     * formatVersion returns "" for any digit run shorter than this length.
     */
    private static final int VERSIONTEXT_MAXIMUM_LENGTH = 3;

    public static final String NAME = "install";

    private final InstallCommandDialogsCreator installCommandDialogsCreator;
    private final ApplicationInstallationService applicationService;
    private final EventJournal journal;
    private final FilePermissionsManager filePermissionsManager;
    private final Environment environment;
    private final LockdownProcessor lockdownProcessor;
    private final AdminModeManager adminModeManager;
    private final CommandManager commandManager;
    private final StringRetriever stringRetriever;

    /**
     * Create install command service.
     *
     * @param applicationService
     *            application installation service
     * @param journal
     *            used to post events
     */
    @Inject
    public InstallCommand(final InstallCommandDialogsCreator installCommandDialogsCreator, final ApplicationInstallationService applicationService,
                          final LockdownProcessor lockdownProcessor, final EventJournal journal, final FilePermissionsManager filePermissionsManager,
                          final Environment environment, final AdminModeManager adminModeManager, final CommandManager commandManager, final StringRetriever stringRetriever) {
        this.installCommandDialogsCreator = installCommandDialogsCreator;
        this.applicationService = applicationService;
        this.journal = journal;
        this.filePermissionsManager = filePermissionsManager;
        this.environment = environment;
        this.lockdownProcessor = lockdownProcessor;
        this.adminModeManager = adminModeManager;
        this.commandManager = commandManager;
        this.stringRetriever = stringRetriever;
    }

    /**
     * Takes the first run of digits anywhere in the given text. installMobiControl passes the
     * whole path, so digits in a directory name win. For "/sdcard/app1350.apk", the run "1350"
     * becomes "13.50".
     */
    private static String getVersionFromFile(final String fileNameParam) {
        String fileName = fileNameParam.toLowerCase();
        Matcher matcher = Pattern.compile("\\d+").matcher(fileName);

        if (matcher.find()) {
            return formatVersion(matcher.group());
        }

        return "";
    }

    private static String formatVersion(final String versionText) {
        if (versionText.length() >= VERSIONTEXT_MAXIMUM_LENGTH) {
            // add dot in the middle
            return new StringBuilder(versionText).insert(versionText.length() / 2, ".").toString();
        }

        // A run of one or two digits, such as "12", yields "".
        return "";
    }

    @Override
    public ScriptResult execute(final String[] parameters) {

        // The pause check comes before argument validation, so even an empty parameter array is
        // stored. CommandManager.resume later replays it with "install" prepended.
        if(commandManager.isPaused(NAME)){
            commandManager.storeArguments(NAME, parameters);
            return ScriptResult.OK;
        }

        try {
            if (parameters.length < ARGUMENTS_MINIMUM_LENGTH) {
                LOGGER.error("app name for install hasn't been recognized");
                return ScriptResult.FAILED;
            }

            // Extract apk path
            final String apkPath = environment.getRealPath(StringUtils.removeQuotes(parameters[0]));
            // Permission is granted on the resolved path before the file is inspected or
            // installed.
            filePermissionsManager.grantPermissionForApkInstall(apkPath);
            LOGGER.debug("apkPath={}", apkPath);

            final File file = new File(apkPath);
            // The English locale keeps lower-casing independent of the device's default locale.
            final String fileNameLowerCase = file.getName().toLowerCase(Locale.ENGLISH);
            final boolean isMobiControl = fileNameLowerCase.contains(stringRetriever.getSystemString(SystemString.APP_FILE_NAME_PREFIX));

            if (isMobiControl) {
                // OK here means the dialog or notification was shown, not that the installation
                // finished.
                installMobiControl(apkPath);
                return ScriptResult.OK;

            } else if (applicationService.installApplication(apkPath, StorageType.INTERNAL_MEMORY)) {
                return ScriptResult.OK;
            }
        } catch (final IOException | ApplicationServiceException e) {
            // Either exception ends the command as FAILED after logging, whichever step threw it.
            LOGGER.error("installMobiControl failed", e);
            return ScriptResult.FAILED;
        }

        return ScriptResult.FAILED;
    }

    private void installMobiControl(final String apkPath) {
        final String version = getVersionFromFile(apkPath);
        final String message = stringRetriever.getSystemString(SystemString.EVENTLOG_NEW_VERSION_AVAILABLE, version);
        LOGGER.debug("message={}", message);

        getJournal().infoEvent(message);

        // In lockdown without admin mode, the require-installation dialog is shown; in every other
        // case a notification carrying the same message is shown.
        if (lockdownProcessor.isLockdownEnabled() && !adminModeManager.isAdminMode()) {
            LOGGER.info("agent upgrade: as the device in the lockdown mode, displaying the additional pop-up dialog..");
            installCommandDialogsCreator.displayRequireInstallationDialog(apkPath);
        } else {
            LOGGER.info("should show the notification message");
            installCommandDialogsCreator.showNotificationMessage(message, apkPath);
        }
    }

    /**
     * Protected and overridable, so a subclass can supply another journal; installMobiControl
     * posts through this getter, not the field.
     */
    protected EventJournal getJournal() {
        return journal;
    }
}
