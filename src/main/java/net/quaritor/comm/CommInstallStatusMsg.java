/*
 * Gathers per-package status records, cleared-app results and clear-passcode results as key-value
 * strings in one list, then sends them with a device id. Each add method builds a KeyValueString
 * and stores its text form. setLastEntryForClearedApps reopens the most recent entry and adds
 * LastEntry=true, so it must follow the add calls it marks. serialize writes an ID key-value
 * string and then every entry inside one nested buffer; deserialize reads the first string as the
 * device id and then reads strings until none are left.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.packager.PackageStatusReport;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Install status class.
 */
public class CommInstallStatusMsg extends CommMsgBase {
    /**
     * Result codes written as the ClrAppStatus and ClrPasscodeStatus values.
     */
    private static final int RESULT_FAILURE = 0;
    private static final int RESULT_SUCCESS = 1;

    private String deviceId;
    private final List<String> packages;

    @Inject
    public CommInstallStatusMsg(final int msgType) {
        super(msgType);
        setRequest();
        packages = new ArrayList<String>();
    }

    @Inject
    public CommInstallStatusMsg(final String deviceId) {
        // Uses message type 26 and then records the device id that serialize sends.
        this(26);
        this.deviceId = deviceId;
    }

    public void addPackage(final PackageStatusReport report) {
        final KeyValueString kv = new KeyValueString();
        kv.addString("Pck", report.getName());
        kv.addString("PkgId", report.getPackageId());
        kv.addInt("Status", report.getDsStatus());
        kv.addLong("LogTime", report.getLogTime());
        String containerId = report.getContainerId();
        // ContainerId and Cmd are added only when non-empty, so the receiver sees them absent
        // rather than blank.
        if (!StringUtils.isEmpty(containerId)) {
            kv.addString("ContainerId", containerId);
        }

        kv.addInt("IsScheduled", report.getScheduledFlag());
        String command = report.getCommand();
        if (!StringUtils.isEmpty(command)) {
            kv.addString("Cmd", command);
        }

        // LastEntry is included only for non-zero extra data; extra data of 0 leaves the key out
        // entirely.
        if (report.getExtraData() != 0) {
            kv.addInt("LastEntry", report.getExtraData());
        }
        packages.add(kv.toString());
    }

    public void addSuccessfullyClearedApp(final String appName) {
        addClearedApp(appName, RESULT_SUCCESS);
    }

    public void addFailedToClearApp(final String appName) {
        addClearedApp(appName, RESULT_FAILURE);
    }

    private void addClearedApp(final String appName, final int result) {
        final KeyValueString kv = new KeyValueString();
        kv.addString("ClrAppName", appName);
        kv.addInt("ClrAppStatus", result);
        packages.add(kv.toString());
    }

    public void setLastEntryForClearedApps() {
        // Precondition: at least one entry. On an empty list lastIndex is -1 and get throws.
        final int lastIndex = packages.size() - 1;
        final KeyValueString keyValueString = new KeyValueString(packages.get(lastIndex));
        keyValueString.addBoolean("LastEntry", true);
        packages.set(lastIndex, keyValueString.toString());
    }

    public void setClearPasscodeStatusSuccess() {
        addClearPasscodeStatus(RESULT_SUCCESS);
    }

    public void setClearPasscodeStatusFailure() {
        addClearPasscodeStatus(RESULT_FAILURE);
    }

    private void addClearPasscodeStatus(final int result) {
        final KeyValueString keyValueString = new KeyValueString();
        keyValueString.addInt("ClrPasscodeStatus", result);
        packages.add(keyValueString.toString());
    }

    @Override
    protected boolean serialize(final SotiDataBuffer buffer) throws IOException {
        final KeyValueString kv = new KeyValueString();
        kv.addString("ID", deviceId);
        buffer.writeString(kv.toString());

        final SotiDataBuffer pkgBuf = new SotiDataBuffer();
        for (String pkg : packages) {
            pkgBuf.writeString(pkg);
        }
        // Rewound after the writes, so its position is back at the start when it is handed to
        // writeBuffer.
        pkgBuf.rewind();
        buffer.writeBuffer(pkgBuf);
        return true;
    }

    @Override
    protected boolean deserialize(final SotiDataBuffer buffer) throws IOException {
        // The first string is stored as read, without parsing it as a key-value string.
        deviceId = buffer.readString();

        packages.clear();
        // Every remaining string becomes an entry, and the loop stops once available() reports
        // nothing left.
        while (buffer.available() > 0) {
            String pkg = buffer.readString();
            packages.add(pkg);
        }

        return true;
    }

    @Override
    public String toString() {
        return "[pack]CommInstallStatusMsg{" +
                "packages=" + packages +
                '}';
    }
}
