/*
 * Records a quarantined file: its original path, its threat information through the base class,
 * and its size in bytes taken once when the object is built.
 */
package net.quaritor.mobicontrol.shield.quarantine;

import java.io.File;

import net.quaritor.mobicontrol.shield.antivirus.ThreatInfo;

public class QuarantinedFile extends BaseQuarantinedItem {

    private final String originalFilePath;
    private final long fileSize;

    public QuarantinedFile(final String originalFilePath, ThreatInfo threatInfo) {
        super(threatInfo);
        this.originalFilePath = originalFilePath;
        File file = new File(originalFilePath);
        // The size is a snapshot: a missing file gives 0, and later changes to the file are not
        // reflected.
        this.fileSize = file.exists() ? file.length() : 0;
    }

    public String getOriginalFilePath() {
        return originalFilePath;
    }

    public long getFileSize() {
        return fileSize;
    }
}
