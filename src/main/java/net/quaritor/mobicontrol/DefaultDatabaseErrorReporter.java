/*
 * Sends a database-failure event to the server through the message bus, at most once per reporting
 * interval. The interval check, the send and the timestamp update all run under one lock, so
 * concurrent callers cannot both pass the check. The interval defaults to five minutes and can be
 * changed by subclasses.
 */
package net.quaritor.mobicontrol;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.ds.message.DsMessageMaker;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.sql.DatabaseErrorReporter;
import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;

import org.joda.time.DateTime;

@Singleton
public class DefaultDatabaseErrorReporter implements DatabaseErrorReporter {

    /**
     * 5 * 60 * 1000 = 300000 ms, which is five minutes.
     */
    private static final int DEFAULT_MILLIS_BETWEEN_REPORTS = 5 * 60 * 1000;

    private int millisBetweenReports = DEFAULT_MILLIS_BETWEEN_REPORTS;
    /**
     * Absent until the first report, so the first call always sends.
     */
    private Optional<DateTime> mostRecentReport = Optional.absent();
    private final Object locker = new Object();

    private final DsMessageMaker dsMessageMaker;
    private final StringRetriever stringRetriever;
    private final MessageBus messageBus;

    @Inject
    public DefaultDatabaseErrorReporter(final DsMessageMaker dsMessageMaker, final StringRetriever stringRetriever, final MessageBus messageBus) {
        this.dsMessageMaker = dsMessageMaker;
        this.stringRetriever = stringRetriever;
        this.messageBus = messageBus;
    }

    @Override
    public void reportDatabaseErrorToServer() {
        synchronized (locker) {
            // If a report was sent at minute 0, a call at minute 3 is skipped and a call at 5:01
            // is sent. A call at exactly 5:00 is skipped, because isBefore is strict.
            if (!mostRecentReport.isPresent() || mostRecentReport.get().isBefore(DateTime.now().minusMillis(millisBetweenReports))) {
                String message = stringRetriever.getSystemString(SystemString.EVENTLOG_DATABASE_OPERATION_FAILED);
                messageBus.sendMessageSilently(dsMessageMaker.make(message, McEvent.DEVICE_ERROR, LogLevel.ERROR));
                // The time is recorded after the send, so the interval is measured from when the
                // report went out.
                mostRecentReport = Optional.of(DateTime.now());
            }
        }
    }

    /**
     * Takes the same lock, so a change never lands in the middle of a check.
     */
    protected void setMillisBetweenReports(final int millisBetweenReports) {
        synchronized (locker) {
            this.millisBetweenReports = millisBetweenReports;
        }
    }
}
