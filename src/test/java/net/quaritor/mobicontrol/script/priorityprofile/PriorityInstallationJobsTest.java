/*
 * A Robolectric test that drives the _priority_installation command through the ScriptExecutor,
 * using records that earlier scripts stored with record_start and record_end. A stub toggle router
 * turns on the record toggle so that those blocks are stored; one record holds a mkdir script and
 * another holds a JSON array of entries naming it. Starting a configuration runs the named record
 * asynchronously. Only one configuration may be active until stop is called. A second
 * configuration whose entries have blockedBy lists is then started and stopped.
 */
package net.quaritor.mobicontrol.script.priorityprofile;

import static org.junit.Assert.assertEquals;

import net.quaritor.mobicontrol.AgentTestSupport;
import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.script.ScriptExecutor;
import net.quaritor.mobicontrol.script.ScriptParser;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.toggle.ToggleDatabaseStorage;
import net.quaritor.mobicontrol.toggle.ToggleRouter;
import net.quaritor.mobicontrol.toggle.ToggleStorageController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Set;

/**
 * _priority_installation start/stop from a server script, on configurations and payloads recorded by earlier scripts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class PriorityInstallationJobsTest {

    @Test
    public void priorityInstallationRunsTheRecordedPayloadUntilStopped() throws Exception {
        // The executor comes from the application's injector, so it shares its stores with the
        // agent.
        final ScriptExecutor executor = ((MobiControlApplication) RuntimeEnvironment.getApplication()).getInjector()
                .getInstance(ScriptExecutor.class);
        // record blocks are parsed under this toggle (set once the start has set its own)
        ToggleRouter.setToggleRouter(new ToggleRouter(new ToggleStorageController() {
            // Only findAllToggles matters: listing the record toggle's ID turns it on, and the
            // other methods are no-ops.
            public void setToggleDatabaseStorage(final ToggleDatabaseStorage storage) { }
            public Set<String> findAllToggles() { return Set.of(ScriptParser.MC_199183_TOGGLE_ID); }
            public boolean updateToggleStores() { return false; }
            public void setToggleSilently(final String toggleName) { }
        }));
        final File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "priority");
        assertEquals(ScriptResult.OK, executor.execute("record_start p1\nmkdir " + dir + "\nrecord_end p1\n"
                + "record_start cfg\n[{\"id\": \"p1\", \"payloadId\": \"pay1\", \"priority\": 1}]\nrecord_end cfg\n"));

        // Start reads the configuration from the record called cfg.
        assertEquals(ScriptResult.OK, executor.execute("_priority_installation start cfg"));
        // The payload runs after start returns, so the test polls until the folder appears.
        AgentTestSupport.waitFor(dir::isDirectory);
        // one configuration at a time, until it is stopped
        assertEquals(ScriptResult.FAILED, executor.execute("_priority_installation start cfg"));
        // Stop ends the active configuration, so a later start is accepted again.
        assertEquals(ScriptResult.OK, executor.execute("_priority_installation stop"));
        // A configuration record that was never stored makes start fail.
        assertEquals(ScriptResult.FAILED, executor.execute("_priority_installation start nosuchrecord"));
        // two entries blocked by the same third one make no cycle
        assertEquals(ScriptResult.OK, executor.execute("record_start p1\nmkdir " + dir + "\nrecord_end p1\n"
                + "record_start p2\nmkdir " + dir + "\nrecord_end p2\n"
                + "record_start p3\nmkdir " + dir + "\nrecord_end p3\n"
                + "record_start shared\n[{\"id\": \"p1\", \"payloadId\": \"pay1\", \"priority\": 1, \"blockedBy\": [2, 1]},"
                + " {\"id\": \"p2\", \"payloadId\": \"pay2\", \"priority\": 1, \"blockedBy\": [2]},"
                + " {\"id\": \"p3\", \"payloadId\": \"pay3\", \"priority\": 1}]\nrecord_end shared\n"));
        assertEquals(ScriptResult.OK, executor.execute("_priority_installation start shared"));
        assertEquals(ScriptResult.OK, executor.execute("_priority_installation stop"));
    }
}
