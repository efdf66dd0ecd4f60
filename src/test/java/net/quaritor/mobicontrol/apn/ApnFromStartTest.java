/*
 * Drives the APN commands from the agent's start. One APN entry is written into the "APN" section
 * of the settings storage, and then "apply apn" and "apply apn wipe" run through the script
 * executor. The carriers provider from AndroidApnStorageProviderTest is registered under
 * "telephony" and inspected directly. Because the rows and the preferred id may change only after
 * execute returns, each check polls with waitFor.
 */
package net.quaritor.mobicontrol.apn;

import static org.junit.Assert.assertEquals;
import static net.quaritor.mobicontrol.AgentTestSupport.waitFor;

import android.provider.Telephony;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.AgentTestSupport;
import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.script.ScriptExecutor;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/**
 * "apply apn" creates the stored APN on the device's telephony provider and makes it the preferred one;
 * "apply apn wipe" deletes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class ApnFromStartTest {
    @Test
    public void applyCreatesPreferredApnAndWipeDeletesIt() throws Exception {
        final AndroidApnStorageProviderTest.Carriers carriers =
                Robolectric.setupContentProvider(AndroidApnStorageProviderTest.Carriers.class, "telephony");
        final MobiControlApplication app = (MobiControlApplication) RuntimeEnvironment.getApplication();
        final Injector injector = app.getInjector();
        // The processor's tasks run only while the agent is the device's admin.
        AgentTestSupport.becomeDeviceOwner(app);
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        // Every entry key ends in its index 0, and "count" is 1, to match that single set of keys.
        put(settings, "count", "1");
        put(settings, "AccessPointName0", "corp.apn");
        put(settings, "DisplayName0", "Corp");
        put(settings, "CountryCode0", "302");
        put(settings, "NetworkCode0", "720");
        put(settings, "IsDefault0", "1");
        // The id is a string in braces; it has nothing to do with the numeric row id that the
        // provider assigns.
        put(settings, "id0", "{guid-1}");
        final ScriptExecutor executor = injector.getInstance(ScriptExecutor.class);

        assertEquals(ScriptResult.OK, executor.execute("apply apn"));
        // The test polls rather than asserting at once, since the insert can land after execute
        // has returned OK.
        waitFor(() -> carriers.rows.size() == 1);
        // There is exactly one row at this point, so its key is the id of the new APN.
        final long id = carriers.rows.keySet().iterator().next();
        assertEquals("corp.apn", carriers.rows.get(id).getAsString(Telephony.Carriers.APN));
        // The preferred id is set by a separate update, so it is awaited on its own after the
        // insert.
        waitFor(() -> carriers.preferred == id);

        // The wipe variant has to remove the row created above, leaving the table empty.
        assertEquals(ScriptResult.OK, executor.execute("apply apn wipe"));
        waitFor(carriers.rows::isEmpty);
    }

    /**
     * Writes a string value under the "APN" section with the given key.
     */
    private static void put(final SettingsStorage settings, final String key, final String value) {
        settings.setValue(StorageKey.forSectionAndKey("APN", key), StorageValue.fromString(value));
    }
}
