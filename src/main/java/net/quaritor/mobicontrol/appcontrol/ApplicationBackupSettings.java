/*
 * Parses backup entries from a key-value string whose entries are numbered from 1: packageId1 with
 * path1, packageId2 with path2, and so on. Parsing stops at the first index whose package id is
 * missing or empty. The entries are held in a private list that callers only see through an
 * immutable copy.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * This class contains information of path and list of applications if the data needs to backed up before uninstallation
 */
public class ApplicationBackupSettings {

    private static final String PATH = "path";

    private static final String PACKAGE_ID = "packageId";

    private final List<BackupEntry> applicationList = new ArrayList<>();

    /**
     * Copies the given entries, so later changes to the caller's list don't reach this object.
     */
    ApplicationBackupSettings(final List<BackupEntry> appliationList) {
        applicationList.addAll(appliationList);
    }

    ImmutableList<BackupEntry> getBackupEntryList() {
        return ImmutableList.copyOf(applicationList);
    }

    public static ApplicationBackupSettings fromKetValueString(final KeyValueString keyValueString) {
        List<BackupEntry> applicationList = new ArrayList<>();
        int index = 1;
        Optional<BackupEntry> backupEntry;
        // The index advances only after an entry is found, and the loop ends at the first absent
        // one. For example, keys packageId1, packageId2 and packageId4 yield two entries, and
        // packageId4 is never read.
        do {
            backupEntry = createBackupEntry(keyValueString, index);
            if (backupEntry.isPresent()) {
                applicationList.add(backupEntry.get());
                index++;
            }
        } while (backupEntry.isPresent());
        return new ApplicationBackupSettings(applicationList);
    }

    private static Optional<BackupEntry> createBackupEntry(final KeyValueString keyValueString, final int index) {
        final String packageId = keyValueString.getString(
                PACKAGE_ID + index);
        if (StringUtils.isEmpty(packageId)) {
            return Optional.absent();
        }
        // Only the package id decides whether an entry exists. The path for the same index is read
        // and passed through removeSingleQuotes without any emptiness check.
        final String path = StringUtils.removeSingleQuotes(
                keyValueString.getString(PATH + index));
        return Optional.of(new BackupEntry(packageId, path));
    }
}
