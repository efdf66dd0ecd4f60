/*
 * Turns a full server list entry into a descriptor with the factory, saves it and reads it back by
 * name and container id, checking that each key lands in its field. The snapshot then serializes
 * the installed packages, and the buffer is read back as count, name and external version.
 */
package net.quaritor.mobicontrol.packager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.MobiControlApplication;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.snapshot.Snapshot;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The server's package list entries become descriptors that the packages table keeps, and the
 * snapshot lists the installed ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobiControlApplication.class)
public class PackagerFromStartTest {
    private Injector injector;

    @Before
    public void start() {
        injector = ((MobiControlApplication) RuntimeEnvironment.getApplication()).getInjector();
    }

    @Test
    public void listEntryIsStoredAndReadBackWithAllItsFields() throws Exception {
        final PackageDescriptorFactory factory = injector.getInstance(PackageDescriptorFactory.class);
        final PackageDescriptorStorage storage = injector.getInstance(PackageDescriptorStorage.class);
        final Environment environment = injector.getInstance(Environment.class);
        // Quoted values such as IntVer="1.2" are expected back without their quotes, and
        // ContainerId=5 becomes part of the lookup key.
        final KeyValueString entry = new KeyValueString("Pck1=tools;Cmd=D;ContainerId=5;PkgId=77;IntVer=\"1.2\";"
                + "ExtVer=\"3.0\";UseUTC=1;NoUninstall=1;Backup=1;WindowUTC=1;LastEntry=4;DepPkg1=base;DepIntVer1=\"1.0\"");

        // The third argument comes back as the install order, 3.
        final PackageDescriptor descriptor = factory.fromKeyString("tools", entry, 3, environment);
        // The status is set before saving; the snapshot read at the end expects this descriptor
        // among the installed packages.
        descriptor.setInstallationStatus(PackageInstallationStatus.OK);
        storage.saveOrUpdate(descriptor);

        final PackageDescriptor stored = storage.findByNameAndContainerId("tools", "5").get();
        assertEquals(descriptor.getId(), stored.getId());
        // Cmd=D is stored as the DOWNLOADED action.
        assertEquals(PackageAction.DOWNLOADED, stored.getAction());
        assertEquals("77", stored.getPackageId());
        assertEquals("1.2", stored.getPackageInfoVersion());
        assertEquals("3.0", stored.getPackageVersion());
        assertEquals(1, stored.getUseUTC());
        assertEquals(3, stored.getInstallOrder());
        // LastEntry=4 comes back as the extra data.
        assertEquals(4, stored.getExtraData());
        assertTrue(stored.noUninstall());
        assertTrue(stored.isBackup());
        assertTrue(stored.isContentDownloaded());
        assertTrue(stored.isWindowUtc());
        assertEquals("base", stored.getDependencies().get(0).getPackageName());
        // The location is derived from the package name through the environment rather than read
        // from the entry.
        assertEquals(environment.getPackageDownloadPath("tools"), stored.getPackageLocation());
        // The same name under another container is a separate record, so nothing is found under
        // "0".
        assertFalse(storage.findByNameAndContainerId("tools", "0").isPresent());

        final SotiDataBuffer buffer = new SotiDataBuffer();
        injector.getInstance(Snapshot.class).serializeInstalledPackages(buffer);
        // Rewound to the start before reading; the expected layout is the count (1), then "tools",
        // then its external version "3.0".
        buffer.setPosition(0);
        assertEquals(1, buffer.readInt());
        assertEquals("tools", buffer.readString());
        assertEquals("3.0", buffer.readString());
    }
}
