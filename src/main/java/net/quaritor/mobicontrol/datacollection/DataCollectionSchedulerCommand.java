/*
 * Script command that reloads every collection schedule by restarting the DataCollectionEngine.
 */
package net.quaritor.mobicontrol.datacollection;

import javax.inject.Inject;

import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;

public class DataCollectionSchedulerCommand implements ScriptCommand {
    /**
     * Command name as matched by the script runner.
     */
    public final static String NAME = "__reloadcollectionschedules";
    private final DataCollectionEngine dataCollectionEngine;

    @Inject
    public DataCollectionSchedulerCommand(final DataCollectionEngine dataCollectionEngine) {
        this.dataCollectionEngine = dataCollectionEngine;
    }

    @Override
    public ScriptResult execute(final String[] strings) {
        dataCollectionEngine.restart();
        return ScriptResult.OK;
    }
}
