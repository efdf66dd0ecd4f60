package net.quaritor.mobicontrol.customdata;

import static org.junit.Assert.assertEquals;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.snapshot.SnapshotItems;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;

/**
 * A custom data definition read from an INI file gives its value to the snapshot and to the
 * %MCCustomData:name% macro.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class CustomDataFromStartTest {
    @Test
    public void definitionIsReadIntoSnapshotAndMacro() throws Exception {
        final MobiControlApplication app = (MobiControlApplication) RuntimeEnvironment.getApplication();
        final File ini = new File(app.getFilesDir(), "site.ini");
        // The file holds one section with two keys; Price is only referenced later, after the
        // Owner assertions.
        Files.write(ini.toPath(), "[Device]\nOwner=Alice\nPrice=$5 off\n".getBytes(StandardCharsets.UTF_8));
        final Injector injector = app.getInjector();
        // The path is absolute and comes from the app's files folder, so the URL points at the
        // file just written.
        injector.getInstance(SettingsStorage.class).setValue(StorageKey.forSectionAndKey("CustomData", "Owner"),
                StorageValue.fromString("ini://" + ini.getAbsolutePath() + "?SC=Device&NM=Owner"));

        final KeyValueString snapshot = new KeyValueString();
        // Every item of the annotated snapshot set is looked up, but only the one named CustomData
        // writes into the snapshot.
        for (final SnapshotItem item : injector.getInstance(
                Key.get(new TypeLiteral<Set<SnapshotItem>>() { }, SnapshotItems.class))) {
            if ("CustomData".equals(item.getName())) {
                item.add(snapshot);
            }
        }
        // The CustomData entry is itself a key-value string, so it is parsed again to read Owner.
        assertEquals("Alice", new KeyValueString(snapshot.getString("CustomData")).getString("Owner"));

        // the replacer that the macro module binds for MCCustomData
        assertEquals("owner: Alice",
                injector.getInstance(CustomDataMacroItem.class).replace("owner: %MCCustomData:Owner%"));
        // a value is inserted as it is
        injector.getInstance(SettingsStorage.class).setValue(StorageKey.forSectionAndKey("CustomData", "Price"),
                StorageValue.fromString("ini://" + ini.getAbsolutePath() + "?SC=Device&NM=Price"));
        // The value contains a dollar sign, so this checks that such characters reach the output
        // unchanged.
        assertEquals("price: $5 off",
                injector.getInstance(CustomDataMacroItem.class).replace("price: %MCCustomData:Price%"));
    }
}
