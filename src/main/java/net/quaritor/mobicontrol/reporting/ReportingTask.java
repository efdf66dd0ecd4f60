package net.quaritor.mobicontrol.reporting;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * One unit of reporting work, which reports failures as MobiControlException.
 */
public interface ReportingTask {

    /**
     * Executes the reporting task
     * @throws net.quaritor.mobicontrol.MobiControlException
     */
    void run() throws MobiControlException;

}
