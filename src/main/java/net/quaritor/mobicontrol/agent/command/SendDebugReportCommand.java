/*
 * Script command named sendreport that ignores its arguments. It asks the injected AppDebugReport
 * to dump and upload a debug report, logs that the report went to the FTP server, and returns OK.
 */
package net.quaritor.mobicontrol.agent.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.debug.AppDebugReport;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendDebugReportCommand implements ScriptCommand {
    public final static String NAME = "sendreport";

    private static final Logger LOGGER = LoggerFactory.getLogger(SendDebugReportCommand.class);
    private final AppDebugReport appDebugReport;

    @Inject
    public SendDebugReportCommand(final AppDebugReport appDebugReport) {
        this.appDebugReport = appDebugReport;
    }

    @Override
    public ScriptResult execute(final String[] args) {
        appDebugReport.dumpAndSendToSotiFtp();

        // This line and the OK result are reached only if the dump-and-send call returns without
        // throwing.
        LOGGER.info(" Debug Report was sent to the FTP server");
        return ScriptResult.OK;
    }
}
